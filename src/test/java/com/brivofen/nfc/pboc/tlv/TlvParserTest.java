/*
 * Feeds hand-built hex bytes to the TLV and AFL parsers and checks the nodes they return, or that
 * truncated input throws TlvException.
 */
package com.brivofen.nfc.pboc.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.common.core.error.TlvException;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class TlvParserTest {

	private static TlvParser parser(String hex) {
		return new TlvParser(new ByteArrayInputStream(TlvUtils.hexToBytes(hex)));
	}

	@Test
	public void constructedTagsHoldTheirChildrenAndPaddingIsSkipped() throws Exception {
		// The single 6F node holds A5 second, and A5 holds 5F2D second; the trailing zero bytes
		// are padding and add no node.
		Vector nodes = parser("6F0E8402A001A5088801015F2D027A680000").parseAll();
		assertEquals(1, nodes.size());
		TlvNode fci = (TlvNode) nodes.get(0);
		TlvNode a5 = (TlvNode) fci.getChildren().get(1);
		assertEquals("A5", a5.getTag());
		assertEquals("5F2D", ((TlvNode) a5.getChildren().get(1)).getTag());
		assertTrue(TlvUtils.containsTag(fci, new ArrayList(Arrays.asList("5F2D"))));
		assertFalse(TlvUtils.containsTag(fci, new ArrayList(Arrays.asList("5A"))));
		TlvStore.storeTree(fci);
		assertArrayEquals(TlvUtils.hexToBytes("7A68"), TlvStore.get("5F2D"));
	}

	@Test
	public void dolEntriesCarryTagsAndLengths() throws Exception {
		// DOL entries carry a tag and a length but no value: 9F02 asks for 6 bytes, 9C for 1.
		Vector dol = parser("9F66049F02065F2A029C01").parseDol();
		assertEquals(4, dol.size());
		assertEquals("9F02", ((TlvNode) dol.get(1)).getTag());
		assertEquals(6, ((TlvNode) dol.get(1)).getLength());
		assertEquals(1, ((TlvNode) dol.get(3)).getLength());
	}

	@Test
	public void longLengthsParseAndBrokenDataIsRefused() throws Exception {
		// Length byte 81 means one length byte follows, here 03, so the value is the three bytes
		// 123456.
		assertArrayEquals(TlvUtils.hexToBytes("123456"), parser("5A8103123456").parse().getValue());
		// Refused: a length running past the end of the data, padding with no tag, and a two-byte
		// tag cut short.
		for (String broken : new String[] { "5A0512", "0000", "9F" }) {
			try {
				parser(broken).parse();
				fail(broken);
			} catch (TlvException expected) {
			}
		}
	}

	@Test
	public void aflEntriesGiveFileAndRecordRange() throws Exception {
		// Each entry is four bytes; the second entry's first byte 10, shifted right three bits,
		// gives SFI 2, followed by records 3 to 3.
		ArrayList entries = new AflParser(TlvUtils.hexToBytes("0801020010030300")).parse();
		AflEntry second = (AflEntry) entries.get(1);
		assertEquals(2, second.getSfi());
		assertEquals(3, second.getFirstRecord());
		assertEquals(3, second.getLastRecord());
		try {
			new AflParser(TlvUtils.hexToBytes("080102")).parse();
			fail();
		} catch (TlvException expected) {
		}
	}
}

/*
 * Reads a whole AFL byte array into a list of AflEntry objects, four bytes at a time.
 */
package com.brivofen.nfc.pboc.tlv;

import com.common.core.error.TlvException;

import java.util.ArrayList;

/**
 * Splits an Application File Locator into its entries: byte 1 holds the SFI in its top five bits,
 * bytes 2 and 3 the first and last record, byte 4 the records for offline authentication.
 */
public class AflParser {
	private final byte[] afl;

	public AflParser(byte[] afl) {
		this.afl = afl;
	}

	public ArrayList parse() throws TlvException {
		// A partial entry fails the whole parse; an empty array passes and yields an empty list.
		if (afl.length % 4 != 0) {
			throw new TlvException("AFL length is not a multiple of 4");
		}
		ArrayList entries = new ArrayList();
		for (int i = 0; i < afl.length; i += 4) {
			// For 08 01 03 00 this gives SFI 1 (0x08 shifted right by 3) and records 1 to 3; the
			// fourth byte is not kept.
			entries.add(new AflEntry((afl[i] & 0xFF) >> 3, afl[i + 1] & 0xFF, afl[i + 2] & 0xFF));
		}
		return entries;
	}
}

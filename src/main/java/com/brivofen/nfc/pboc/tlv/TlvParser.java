/*
 * Reads BER-TLV objects one at a time from a stream that the caller owns and this parser never
 * closes. parse and parseAll read full objects through next, which reads tag, length and value and
 * recurses into constructed values with a fresh parser. parseDol reads tags and lengths only.
 * Running out of bytes in the middle of an object becomes a TlvException.
 */
package com.brivofen.nfc.pboc.tlv;

import com.common.core.error.TlvException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * BER-TLV reader over a stream. 00 and FF padding between objects is skipped. A constructed tag
 * (bit 0x20 of its first byte) gets its value parsed again as its children.
 */
public class TlvParser {

	private final InputStream input;

	public TlvParser(InputStream input) {
		this.input = input;
	}

	/**
	 * The next TLV object.
	 */
	public TlvNode parse() throws TlvException {
		TlvNode node = next();
		if (null == node) {
			throw new TlvException("TLV data is empty");
		}
		return node;
	}

	/**
	 * Every TLV object up to the end of the stream.
	 */
	public Vector parseAll() throws TlvException {
		Vector nodes = new Vector();
		// An empty or padding-only stream yields an empty Vector rather than an error.
		for (TlvNode node = next(); null != node; node = next()) {
			nodes.addElement(node);
		}
		return nodes;
	}

	/**
	 * A data object list: tags with their lengths and no values, as in a PDOL.
	 */
	public Vector parseDol() throws TlvException {
		Vector nodes = new Vector();
		try {
			for (String tag = readTag(); null != tag; tag = readTag()) {
				// For PDOL bytes 9F 66 04 9F 02 06 this adds 9F66 with length 4, then 9F02 with
				// length 6.
				nodes.addElement(new TlvNode(tag, readLength()));
			}
		} catch (IOException e) {
			throw new TlvException("DOL data is truncated");
		}
		return nodes;
	}

	private TlvNode next() throws TlvException {
		try {
			String tag = readTag();
			if (null == tag) {
				return null;
			}
			long length = readLength();
			byte[] value = new byte[(int) length];
			for (int i = 0; i < value.length; i++) {
				value[i] = TlvUtils.readByte(input);
			}
			TlvNode node = new TlvNode(tag, length, value);
			if (node.constructed) {
				// Children are parsed from the value on its own stream, so nested objects never
				// read past their parent; the parent keeps the full value as well.
				Vector children = new TlvParser(new ByteArrayInputStream(value)).parseAll();
				for (int i = 0; i < children.size(); i++) {
					node.addChild((TlvNode) children.elementAt(i));
				}
			}
			return node;
		} catch (IOException e) {
			throw new TlvException("TLV data is truncated");
		}
	}

	/**
	 * Upper-case hex of the tag's bytes, or null at the end of the stream.
	 */
	private String readTag() throws IOException {
		int first;
		do {
			first = input.read();
		} while (first == 0x00 || first == 0xFF);
		if (first < 0) {
			return null;
		}
		StringBuffer tag = new StringBuffer(TlvUtils.byteToHex((byte) first));
		if (TlvUtils.hasLowTagBits((byte) first)) {
			byte next;
			do {
				// Further tag bytes follow while each one has its high bit set, so 9F 02 reads 9F,
				// then 02, and stops with tag 9F02.
				next = TlvUtils.readByte(input);
				tag.append(TlvUtils.byteToHex(next));
			} while (TlvUtils.hasHighBit(next));
		}
		return tag.toString();
	}

	private long readLength() throws IOException, TlvException {
		byte first = TlvUtils.readByte(input);
		if (!TlvUtils.hasHighBit(first)) {
			// Short form: the high bit is clear, so the byte itself is the length, from 0 to 127.
			return first;
		}
		// Long form: the low seven bits count the length bytes that follow, so 81 90 means one
		// byte, 0x90 = 144.
		byte[] bytes = new byte[first & 0x7F];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = TlvUtils.readByte(input);
		}
		long length = TlvUtils.readTlvLength(bytes);
		// Values are held in int-sized arrays, so longer lengths are refused.
		if (length > Integer.MAX_VALUE) {
			throw new TlvException("TLV Length is overflow");
		}
		return length;
	}
}

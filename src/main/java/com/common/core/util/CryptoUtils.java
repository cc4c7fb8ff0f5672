/*
 * Draws random hex keys from one shared SecureRandom and turns hex keys back into bytes, both
 * through TlvUtils' hex conversion.
 */
package com.common.core.util;

import com.brivofen.nfc.pboc.tlv.TlvUtils;

import java.security.SecureRandom;

public final class CryptoUtils {
	private static final SecureRandom random = new SecureRandom();

	/**
	 * length random hex digits, upper case: randomKey(32) is a 16-byte key.
	 */
	public static String randomKey(int length) {
		// Odd lengths round up one byte and the spare digit is cut off: randomKey(5) draws 3
		// bytes, gets 6 hex digits and keeps 5.
		byte[] bytes = new byte[(length + 1) / 2];
		random.nextBytes(bytes);
		return TlvUtils.bytesToHex(bytes).substring(0, length);
	}

	/**
	 * The raw bytes of a hex key, as they are wrapped for the server.
	 */
	public static byte[] encodeKey(String key) {
		return TlvUtils.hexToBytes(key);
	}
}

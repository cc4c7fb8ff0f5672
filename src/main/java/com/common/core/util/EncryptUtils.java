/*
 * Encrypts text with AES under a hex key and returns the ciphertext as hex.
 */
package com.common.core.util;

import com.brivofen.nfc.pboc.tlv.TlvUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtils {

	/**
	 * AES-128 (ECB, PKCS#5) of the UTF-8 text under a key of 32 hex characters; upper-case hex.
	 */
	public static String encrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's byte length picks the AES variant, 16 bytes giving AES-128; a length AES does
		// not take makes init throw InvalidKeyException.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TlvUtils.hexToBytes(key), "AES"));
		return TlvUtils.bytesToHex(cipher.doFinal(data.getBytes("UTF-8")));
	}
}

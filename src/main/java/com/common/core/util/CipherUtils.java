/*
 * Encrypts small byte arrays for the server with RSA and PKCS#1 v1.5 padding, rebuilding the key
 * and the cipher on every call.
 */
package com.common.core.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class CipherUtils {

	/**
	 * Wraps data with the server's RSA public key (Base64 of its X.509 encoding); the result is
	 * Base64, which only the server's private key opens.
	 */
	public static String encrypt(String serverKey, byte[] data) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(serverKey, Base64.NO_WRAP)));
		// PKCS#1 padding takes 11 bytes, so a 2048-bit key carries at most 245 bytes of data per
		// call.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}

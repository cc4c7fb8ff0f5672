/*
 * Process-wide static settings read by the SDK; PayFlow.startServer sets serverUrl and serverKey,
 * and any change is seen by every later request.
 */
package com.brivofen.nfc.pay;

/**
 * Settings of the payment server the SDK talks to.
 */
public class NfcConfig {
	/** Base address of the payment server, ending in "/". */
	public static String serverUrl;
	/** The server's RSA public key (Base64 of X.509) that wraps the work key. */
	public static String serverKey;
	public static String projectId = "nfcstd";
	/** The host's mode flag of the current request. */
	public static boolean mode = true;

	/**
	 * Has the same effect as assigning mode directly.
	 */
	public static void setMode(boolean mode) {
		NfcConfig.mode = mode;
	}
}

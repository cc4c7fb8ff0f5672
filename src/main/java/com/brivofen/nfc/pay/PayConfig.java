package com.brivofen.nfc.pay;

/**
 * State of the current payment, and the merchant key that the host sets.
 */
public class PayConfig {
	/** Set by BrivoFen: true sends the order to the stream endpoint. */
	public static boolean requestOption = false;
	/** The merchant's key agreed with the payment server, 32 hex characters. */
	public static String merchantKey;
	/** Random key sent wrapped as twk; the order and the payment packet are encrypted with it. */
	public static String workKey;
	/** Session token from the verify reply, sent with the order and the payment. */
	public static String token;
	/** Session key derived from the server's wk: encrypts the PIN and the card fields. */
	public static String encryptKey;
	/** Key of the payment packet's outer layer. */
	public static String packKey;
}

/*
 * Checked, message only; TlvParser and AflParser throw it on bad input.
 */
package com.common.core.error;

/**
 * BER-TLV data that cannot be parsed.
 */
public class TlvException extends Exception {
	public TlvException(String message) {
		super(message);
	}
}

/*
 * Checked; the code passed in is what getMessage returns.
 */
package com.common.core.error;

/**
 * A server reply that cannot be parsed; the message is the failure code ("103").
 */
public class ResponseParseException extends Exception {
	public ResponseParseException(String code) {
		super(code);
	}
}

/*
 * A CardException subclass, so a catch of CardException also handles it.
 */
package com.common.core.error;

/**
 * An APDU that the card answered with an error status word.
 */
public class IcCommandException extends CardException {
	public IcCommandException(String message) {
		super(message);
	}
}

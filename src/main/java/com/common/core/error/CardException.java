/*
 * Checked, carrying only a message; IcCommandException narrows it to status-word failures.
 */
package com.common.core.error;

/**
 * A card that answers wrongly, or is no PBOC card.
 */
public class CardException extends Exception {
	public CardException(String message) {
		super(message);
	}
}

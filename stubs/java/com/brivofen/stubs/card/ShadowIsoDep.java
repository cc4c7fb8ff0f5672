/*
 * Routes each IsoDep's APDUs to the simulated card behind its tag, throwing TagLostException once
 * that card has left.
 */
package com.brivofen.stubs.card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/**
 * Stand-in for the phone's IsoDep channel (a Robolectric shadow): every APDU goes to the
 * SimulatedPbocCard whose tap made the tag.
 */
@Implements(IsoDep.class)
public class ShadowIsoDep extends ShadowBasicTagTechnology {
	private SimulatedPbocCard card;
	private boolean connected;

	@Implementation
	protected void __constructor__(Tag tag) {
		card = SimulatedPbocCard.forTag(tag);
	}

	@Implementation
	protected void connect() throws IOException {
		if (card == null || !card.inField()) {
			throw new TagLostException("Tag was lost.");
		}
		connected = true;
	}

	@Implementation
	protected boolean isConnected() {
		return connected && card.inField();
	}

	@Implementation
	protected void close() {
		connected = false;
	}

	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		if (!isConnected()) {
			throw new TagLostException("Tag was lost.");
		}
		return card.transceive(data);
	}
}

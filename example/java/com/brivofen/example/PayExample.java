/*
 * Runs one payment end to end as a Robolectric JUnit test. It reads the run's settings from system
 * properties, starts the payment server, turns NFC on and builds the order JSON. It then opens an
 * activity or fragment host that asks BrivoFen to pay, lets PayFlow.walk drive every SDK screen
 * with a simulated card, and prints the server paths that were hit.
 */
package com.brivofen.example;

import android.app.Activity;

import com.brivofen.stubs.card.SimulatedPbocCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a host pays through the SDK's screens under Robolectric, against the stand-in payment
 * server and card. Settings: -Damount (fen), -Dpin, -Dcard (the card's number; the server knows
 * 6222021234567890123 with PIN 123456), -DrequestOption=true, -Dhost=fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
	public static final String CARD = "6222021234567890123";
	public static final String CARD_PIN = "123456";

	@Test
	public void pay() throws Exception {
		// Amount is in fen, so the default 1500 asks for 15.00 yuan; a non-numeric -Damount throws
		// NumberFormatException here.
		long amount = Long.parseLong(System.getProperty("amount", "1500"));
		String pin = System.getProperty("pin", CARD_PIN);
		String cardNo = System.getProperty("card", CARD);
		boolean requestOption = Boolean.parseBoolean(System.getProperty("requestOption", "false"));
		PayFlow.startServer();
		// The server is always given only the default card and PIN; -Dcard and -Dpin change just
		// what is tapped and typed.
		PayFlow.server.addCard(CARD, CARD_PIN);
		PayFlow.nfc(true, true);
		String order = PayFlow.order(amount);
		System.out.println("host asks to pay: " + order + (requestOption ? " (requestOption)" : ""));
		Activity host;
		// Any -Dhost other than fragment, or none at all, uses the plain activity host.
		if ("fragment".equals(System.getProperty("host"))) {
			HostFragmentActivity fragmentHost = Robolectric.setupActivity(HostFragmentActivity.class);
			fragmentHost.fragment.pay(order, requestOption);
			host = fragmentHost;
		} else {
			HostActivity activityHost = Robolectric.setupActivity(HostActivity.class);
			activityHost.pay(order, requestOption);
			host = activityHost;
		}
		PayFlow.walk(host, new SimulatedPbocCard(cardNo, "301231", "01"), pin);
		System.out.println("server endpoints: " + PayFlow.server.paths);
	}
}

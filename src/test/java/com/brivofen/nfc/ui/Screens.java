/*
 * The static host and start fields are set by start and read later by hostResult and the tests, so
 * each start replaces the previous payment's screens, and results can be handed back only after a
 * start. Waits poll through PayFlow.waitFor because the screens answer asynchronously.
 */
package com.brivofen.nfc.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brivofen.example.HostActivity;
import com.brivofen.example.PayExample;
import com.brivofen.example.PayFlow;
import com.brivofen.stubs.card.SimulatedPbocCard;
import com.common.core.http.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps the screen tests share: the stand-ins, a payment taken to the card screen, dialogs.
 */
class Screens {
	static HostActivity host;
	static ActivityController<PayStartActivity> start;

	static void setUp() throws Exception {
		PayFlow.startServer();
		PayFlow.server.addCard(PayExample.CARD, PayExample.CARD_PIN);
		// Registers the test card and its PIN, then undoes any delay or timeout change a previous
		// test may have left.
		PayFlow.server.delayAnswers(0);
		ApiClient.timeoutMillis = 20000;
		PayFlow.nfc(true, true);
		// Clears the host's static result so that an earlier test's outcome cannot pass for this
		// one's.
		HostActivity.result = null;
	}

	static SimulatedPbocCard card() {
		return new SimulatedPbocCard(PayExample.CARD, "301231", "01");
	}

	/** The host asks to pay the order; the start screen opens. */
	static ActivityController<PayStartActivity> start(String order, boolean requestOption) throws Exception {
		host = Robolectric.setupActivity(HostActivity.class);
		host.pay(order, requestOption);
		start = PayFlow.next(host);
		return start;
	}

	/** A payment of amount fen from the host to the card screen. */
	static ActivityController<SwiperCardActivity> cardScreen(long amount, boolean requestOption) throws Exception {
		start(PayFlow.order(amount), requestOption);
		// The start screen opens the card screen asynchronously, so this waits until an activity
		// for result is pending before taking it.
		PayFlow.waitFor(() -> shadowOf(start.get()).peekNextStartedActivityForResult() != null);
		return PayFlow.next(start.get());
	}

	/** The card screen after a tap of card, with the PIN dialog open. */
	static SwiperCardActivity tapped(ActivityController<SwiperCardActivity> cardScreen, SimulatedPbocCard card)
			throws Exception {
		PayFlow.tap(cardScreen, card);
		// The null check covers the time before the screen has made its dialog.
		PayFlow.waitFor(() -> cardScreen.get().pinDialog != null && cardScreen.get().pinDialog.isShowing());
		return cardScreen.get();
	}

	/** Waits for a dialog and returns its text. */
	static String dialogText() throws Exception {
		PayFlow.waitFor(() -> PayFlow.dialog() != null);
		return PayFlow.text(PayFlow.dialog());
	}

	static void press(String label) {
		PayFlow.click(PayFlow.dialog().getWindow().getDecorView(), label);
	}

	/** Hands each finished screen's result to the one below it, down to the host: its "result". */
	static String hostResult(Activity... screensTopDown) {
		for (int i = 0; i < screensTopDown.length; i++) {
			// Each screen's result goes to the next screen in the list and the last one's goes to
			// the host, so screens must be passed topmost first.
			PayFlow.handBack(screensTopDown[i], i + 1 < screensTopDown.length ? screensTopDown[i + 1] : host);
		}
		return HostActivity.result.getString("result");
	}
}

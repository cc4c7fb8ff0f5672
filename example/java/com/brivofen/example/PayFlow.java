/*
 * Acts as the person and the phone around the SDK's screens in a Robolectric test. startServer and
 * nfc prepare shared state: the static PaymentServer, NfcConfig and PayConfig, and the shadow NFC
 * adapter. walk then follows a payment screen by screen. It uses next to open each screen its
 * caller started for a result, tap and typePin to act, and waitFor to let the main looper run
 * until the UI reaches the expected point. handBack returns each result from the innermost screen
 * out to the host.
 */
package com.brivofen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivofen.nfc.pay.NfcConfig;
import com.brivofen.nfc.pay.PayConfig;
import com.brivofen.nfc.ui.widget.MessageDialog;
import com.brivofen.nfc.ui.widget.PasswordDialog;
import com.brivofen.stubs.card.SimulatedPbocCard;
import com.brivofen.stubs.server.PaymentServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Does what a person and the phone do around the SDK's screens under Robolectric: starts the
 * stand-in payment server, switches NFC, opens each screen that is started for a result, taps a
 * stand-in card, types on the PIN keypad and hands each result back to its caller.
 */
public class PayFlow {
	public static final String MERCHANT = "M100001";
	public static final String MERCHANT_NAME = "示例商户";
	public static final String MERCHANT_KEY = "3F6A9C0E1B7D2A584C91E0F3A7B6D215";
	/**
	 * Shared across calls and tests in one JVM; it stays null until startServer first runs.
	 */
	public static PaymentServer server;

	/** Starts the payment server once and points the SDK's settings at it. */
	public static void startServer() throws Exception {
		// The server is created only once, so it keeps its merchant and cards; the SDK settings
		// below are rewritten on every call.
		if (server == null) {
			server = new PaymentServer();
			server.addMerchant(MERCHANT, MERCHANT_NAME, MERCHANT_KEY);
		}
		NfcConfig.serverUrl = server.url();
		NfcConfig.serverKey = server.publicKey();
		PayConfig.merchantKey = MERCHANT_KEY;
	}

	public static String order(long amount) throws Exception {
		// nanoTime makes each outOrderId differ between calls; for amount 1500 the text reads like
		// {"merchantCode":"M100001","outOrderId":"T…","totalAmount":1500,"goodsName":"测试商品"}.
		return new JSONObject().put("merchantCode", MERCHANT).put("outOrderId", "T" + System.nanoTime())
				.put("totalAmount", amount).put("goodsName", "测试商品").toString();
	}

	/** The phone's NFC: present or not, on or off. */
	public static void nfc(boolean present, boolean on) {
		ShadowNfcAdapter.setNfcHardwareExists(present);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_NFC, present);
		// With no hardware there is no adapter to switch, so on is ignored in that case.
		if (present) {
			shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
		}
	}

	/** Runs the main thread until the condition holds, for at most 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, while idleFor advances Robolectric's clock by 100 ms
		// each round; callbacks that background threads post to the main looper, such as
		// ApiClient's, run only during these idles.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short real sleep gives background threads, such as request threads, time to
			// finish before the next check.
			Thread.sleep(10);
		}
	}

	/** Opens the screen that caller started for a result. */
	public static <T extends Activity> ActivityController<T> next(Activity caller) throws Exception {
		// This takes and removes the caller's next pending start-for-result, so each started
		// screen is opened once; the caller must have started one.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		@SuppressWarnings("unchecked")
		Class<T> screen = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
		// Building from the started intent gives the screen the caller's extras; setup runs it
		// through create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(screen, started.intent).setup();
		System.out.println("screen: " + screen.getSimpleName());
		return controller;
	}

	/** Hands the result of a finished screen to the screen that started it. */
	public static void handBack(Activity screen, Activity caller) {
		// The screen's own intent tells the caller which of its requests this result answers; the
		// code and data are whatever the screen set, so call this only after the screen has set
		// its result.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** A tap of the card on the card screen, as the NFC dispatch delivers it. */
	public static void tap(ActivityController<?> cardScreen, SimulatedPbocCard card) {
		// Delivered through newIntent, as NFC dispatch does for a screen already showing, rather
		// than by starting a new screen.
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_TAG, card.tap());
		cardScreen.newIntent(intent);
	}

	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so waits on dialog() see only what is on screen now.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** All text shown in a dialog. */
	public static String text(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), sb);
		// Visible TextViews are joined in tree order, each followed by a space; for a title and a
		// message the result is title, space, message, with the trailing space trimmed.
		return sb.toString().trim();
	}

	/**
	 * Depth-first: a TextView's own visibility is checked, and the children of any ViewGroup are
	 * visited after it.
	 */
	private static void collect(View view, StringBuilder sb) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Clicks the shown view whose text is label, in a dialog or on a screen. */
	public static void click(View root, String label) {
		// A missing label fails the test at once instead of clicking nothing.
		View view = find(root, label);
		if (view == null) {
			throw new AssertionError("no " + label);
		}
		view.performClick();
	}

	/**
	 * Returns the first visible TextView, Buttons included, whose text equals label exactly,
	 * searching depth-first; returns null when none matches.
	 */
	public static View find(View view, String label) {
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
				&& view.getVisibility() == View.VISIBLE) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Follows a payment that host has just asked for, through every SDK screen, as a person would:
	 * taps the card, types the PIN, confirms, presses 完成 (or 取消支付 when the payment is
	 * refused, 确定 on a start-screen error), and hands each result back down to the host.
	 */
	public static void walk(Activity host, SimulatedPbocCard card, String pin) throws Exception {
		// The start screen that BrivoFen launched from host.
		final ActivityController<Activity> start = next(host);
		// The start screen either opens the card screen or shows an error dialog; whichever comes
		// first decides the branch below.
		waitFor(() -> shadowOf(start.get()).peekNextStartedActivityForResult() != null || dialog() != null);
		if (dialog() != null) {
			System.out.println("dialog: " + text(dialog()));
			click(dialog().getWindow().getDecorView(), "确定");
		} else {
			final ActivityController<Activity> cardScreen = next(start.get());
			tap(cardScreen, card);
			// The PIN dialog appears only after the card has been read, so waiting here also
			// covers the read.
			waitFor(() -> dialog() instanceof PasswordDialog);
			Dialog pinDialog = dialog();
			System.out.println("PIN dialog: " + text(pinDialog));
			typePin(pinDialog, pin);
			click(pinDialog.getWindow().getDecorView(), "确定");
			// After the PIN is confirmed, the card screen either opens the result screen or shows
			// a message dialog for a refused payment.
			waitFor(() -> shadowOf(cardScreen.get()).peekNextStartedActivityForResult() != null
					|| dialog() instanceof MessageDialog);
			if (dialog() instanceof MessageDialog) {
				System.out.println("dialog: " + text(dialog()));
				click(dialog().getWindow().getDecorView(), "取消支付");
			} else {
				Activity result = next(cardScreen.get()).get();
				View root = result.getWindow().getDecorView();
				StringBuilder shown = new StringBuilder();
				collect(root, shown);
				System.out.println("shows: " + shown);
				click(root, "完成");
				// The result screen's reply reaches the card screen before the card screen's own
				// result is handed on below, so each caller has its child's reply first.
				handBack(result, cardScreen.get());
			}
			// Runs on both the refused path and the paid path.
			handBack(cardScreen.get(), start.get());
		}
		// Runs on every path, so the host's onActivityResult always gets the start screen's
		// result.
		handBack(start.get(), host);
	}

	/** Types the digits on the PIN dialog's keypad. */
	public static void typePin(Dialog pinDialog, String pin) {
		// One key click per character, so 123456 clicks 1 through 6; a character with no visible
		// key fails the test with "no" and that character.
		for (char digit : pin.toCharArray()) {
			click(pinDialog.getWindow().getDecorView(), String.valueOf(digit));
		}
	}
}

/*
 * Runs payments end to end against the test PaymentServer: a host activity or fragment asks to
 * pay, PayFlow.walk taps the simulated card and enters the PIN, and the host's static result is
 * checked. Other tests stop at the card screen to cover the stream order endpoint, a refused PIN
 * with a retry, and failures of the pay request.
 */
package com.brivofen.nfc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivofen.example.HostActivity;
import com.brivofen.example.HostFragmentActivity;
import com.brivofen.example.PayExample;
import com.brivofen.example.PayFlow;
import com.brivofen.nfc.pay.NfcConfig;
import com.brivofen.nfc.ui.widget.MessageDialog;
import com.brivofen.stubs.server.PaymentServer;
import com.common.core.http.ApiClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Before
	public void setUp() throws Exception {
		Screens.setUp();
	}

	@Test
	public void paysFromAHostActivity() throws Exception {
		HostActivity host = Robolectric.setupActivity(HostActivity.class);
		String order = PayFlow.order(1500);
		host.pay(order, false);
		PayFlow.walk(host, Screens.card(), PayExample.CARD_PIN);

		// HostActivity keeps the last result code and result JSON in static fields, which
		// Screens.setUp clears before each test.
		assertEquals(25, HostActivity.resultCode);
		assertEquals("success", HostActivity.result.getString("result"));
		JSONObject data = new JSONObject(HostActivity.result.getString("data"));
		assertEquals(PayFlow.MERCHANT, data.getString("merchantCode"));
		assertEquals(new JSONObject(order).getString("outOrderId"), data.getString("outOrderId"));
		assertEquals(1500, data.getLong("totalAmount"));
		assertEquals("SALE", data.getString("transType"));
		// Values the server makes are checked by form only: an IC prefix and a 14-digit time.
		assertTrue(data.getString("instructCode").startsWith("IC"));
		assertTrue(data.getString("transTime").matches("\\d{14}"));
		List<String> paths = PayFlow.server.paths;
		// The server's path list keeps earlier requests, so only the last three are compared, in
		// order: verify, create the order, pay.
		assertEquals("[verify/verify.do, order/createOrder.do, pos/pay.do]",
				paths.subList(paths.size() - 3, paths.size()).toString());
	}

	@Test
	public void paysFromAHostFragment() throws Exception {
		HostFragmentActivity host = Robolectric.setupActivity(HostFragmentActivity.class);
		// The fragment route ends in the same static host result, carrying its own 800 fen.
		host.fragment.pay(PayFlow.order(800), false);
		PayFlow.walk(host, Screens.card(), PayExample.CARD_PIN);

		assertEquals(25, HostActivity.resultCode);
		assertEquals("success", HostActivity.result.getString("result"));
		assertEquals(800, new JSONObject(HostActivity.result.getString("data")).getLong("totalAmount"));
	}

	@Test
	public void requestOptionOrdersThroughTheStreamEndpoint() throws Exception {
		// With requestOption true the order goes through the stream endpoint, and the reply's
		// merchant name, order id and member id reach the card screen's payParams.
		SwiperCardActivity cardScreen = Screens.cardScreen(300, true).get();

		List<String> paths = PayFlow.server.paths;
		assertEquals("order/stream/createOrder.do", paths.get(paths.size() - 1));
		assertEquals(PayFlow.MERCHANT_NAME, cardScreen.payParams.getString("merchantName"));
		assertTrue(cardScreen.payParams.getString("orderId").startsWith("OD"));
		assertTrue(cardScreen.payParams.getString("memberId").startsWith("M"));
	}

	@Test
	public void aRefusedPaymentOffersARetry() throws Exception {
		ActivityController<SwiperCardActivity> controller = Screens.cardScreen(1500, false);
		SwiperCardActivity cardScreen = Screens.tapped(controller, Screens.card());
		PayFlow.typePin(cardScreen.pinDialog, "654321");
		PayFlow.click(cardScreen.pinDialog.getWindow().getDecorView(), "确定");
		// The card was registered with PayExample.CARD_PIN, so 654321 is refused; the dialog shows
		// the message with code 55 in brackets and offers cancel or pay again.
		PayFlow.waitFor(() -> PayFlow.dialog() instanceof MessageDialog);
		assertEquals("密码错误【55】 取消支付 重新支付", PayFlow.text(PayFlow.dialog()));

		Screens.press("重新支付");
		// Paying again returns the screen to waiting for a card; a second wrong PIN followed by
		// 取消支付 ends the payment as fail.
		assertTrue(cardScreen.cardReadEnabled);
		assertEquals("请将银行卡置于手机NFC感应区", cardScreen.statusText.getText().toString());

		Screens.tapped(controller, Screens.card());
		PayFlow.typePin(cardScreen.pinDialog, "111111");
		PayFlow.click(cardScreen.pinDialog.getWindow().getDecorView(), "确定");
		PayFlow.waitFor(() -> PayFlow.dialog() instanceof MessageDialog);
		Screens.press("取消支付");
		// The card screen's result goes to the start screen, then the start screen's result goes
		// to the host.
		assertEquals("fail", Screens.hostResult(cardScreen, Screens.start.get()));
	}

	@Test
	public void payStepNetworkFailuresToast() throws Exception {
		// Three failures of the pay request on the same open PIN dialog, each ending in a toast,
		// with the changed setting put back after each.
		SwiperCardActivity cardScreen = Screens.tapped(Screens.cardScreen(1500, false), Screens.card());
		PayFlow.typePin(cardScreen.pinDialog, PayExample.CARD_PIN);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		PayFlow.click(cardScreen.pinDialog.getWindow().getDecorView(), "确定");
		// No wait here: with no active network the toast is already shown when the click returns.
		assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		PaymentServer gone = new PaymentServer();
		// A server that was started and then stopped leaves a URL that nothing answers on.
		gone.stop();
		NfcConfig.serverUrl = gone.url();
		ShadowToast.reset();
		PayFlow.click(cardScreen.pinDialog.getWindow().getDecorView(), "确定");
		PayFlow.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());

		NfcConfig.serverUrl = PayFlow.server.url();
		PayFlow.server.delayAnswers(1000);
		// Answers delayed 1000 ms against a 300 ms client timeout give the timeout toast;
		// Screens.setUp restores both values for the next test.
		ApiClient.timeoutMillis = 300;
		ShadowToast.reset();
		PayFlow.click(cardScreen.pinDialog.getWindow().getDecorView(), "确定");
		PayFlow.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Checks what PayStartActivity does before any card is read: a bad order, missing or disabled NFC,
 * no network or server, and server refusals must each end in a dialog whose 确定 returns error to
 * the host, while back returns cancel at once.
 */
package com.brivofen.nfc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.brivofen.example.PayFlow;
import com.brivofen.nfc.pay.NfcConfig;
import com.brivofen.stubs.server.PaymentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Before
	public void setUp() throws Exception {
		Screens.setUp();
	}

	private void expectError(String message) throws Exception {
		// The first dialogText call waits for the dialog and serves only as the failure message.
		assertTrue(Screens.dialogText(), Screens.dialogText().startsWith(message));
		Screens.press("确定");
		assertEquals("error", Screens.hostResult(Screens.start.get()));
	}

	@Test
	public void showsTheLoadingViewWhileStarting() throws Exception {
		ActivityController<PayStartActivity> start = Screens.start(PayFlow.order(100), false);
		assertNotNull(PayFlow.find(start.get().getWindow().getDecorView(), "正在启动安全支付\n请稍后"));
	}

	@Test
	public void badRequestsEndInError() throws Exception {
		// Not JSON, no totalAmount, a zero amount and a negative amount are all refused the same
		// way.
		String[] orders = { "not json", "{\"merchantCode\":\"M100001\"}",
				"{\"merchantCode\":\"M100001\",\"totalAmount\":0}", "{\"merchantCode\":\"M100001\",\"totalAmount\":-5}" };
		for (String order : orders) {
			Screens.start(order, false);
			expectError("非法请求，数据格式异常");
		}
		// A screen opened with no PAYPARAM extra at all fails in the same way and returns error in
		// its own result.
		PayStartActivity bare = Robolectric.buildActivity(PayStartActivity.class, new Intent()).setup().get();
		assertTrue(Screens.dialogText().startsWith("非法请求，数据格式异常"));
		Screens.press("确定");
		assertEquals("error", shadowOf(bare).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void missingOrDisabledNfcEndsInError() throws Exception {
		PayFlow.nfc(false, false);
		Screens.start(PayFlow.order(100), false);
		expectError("手机不支持NFC功能，无法使用");
		// Each Screens.start makes a new host and start screen, so the second case runs on fresh
		// screens.
		PayFlow.nfc(true, false);
		Screens.start(PayFlow.order(100), false);
		expectError("手机NFC功能未开启，请先开启");
	}

	@Test
	public void noNetworkOrNoServerEndsInError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Screens.start(PayFlow.order(100), false);
		expectError("网络连接不可用");
		shadowOf(cm).setActiveNetworkInfo(network);
		// A stopped server's URL, where nothing answers, is also reported as no network.
		PaymentServer gone = new PaymentServer();
		gone.stop();
		NfcConfig.serverUrl = gone.url();
		Screens.start(PayFlow.order(100), false);
		expectError("网络连接不可用");
	}

	@Test
	public void serverRefusalsShowTheMessageAndCode() throws Exception {
		// The server does not know M999 and refuses with its message and code.
		Screens.start("{\"merchantCode\":\"M999\",\"totalAmount\":100}", false);
		expectError("商户不存在【01】");
		String order = PayFlow.order(100);
		Screens.start(order, false);
		// The first start must get as far as launching the card screen, so the order exists before
		// the same order number is sent again and refused as a duplicate.
		PayFlow.waitFor(() -> shadowOf(Screens.start.get()).peekNextStartedActivityForResult() != null);
		Screens.start(order, false);
		expectError("订单号重复【08】");
	}

	@Test
	public void backCancels() throws Exception {
		ActivityController<PayStartActivity> start = Screens.start(PayFlow.order(100), false);
		start.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back needs no dialog: the result is cancel straight away.
		assertEquals("cancel", Screens.hostResult(start.get()));
		// The next payment's requests are not logged.
		Screens.cardScreen(100, false);
		// The loop also passes when nothing at all is logged under nfcstd.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nfcstd")) {
			assertFalse(item.msg, item.msg.startsWith("POST"));
		}
	}
}

/*
 * Drives the card screen under Robolectric: each test opens SwiperCardActivity with the parameters
 * the start screen would pass, delivers taps of simulated cards as new intents, and polls the
 * screen's fields until the asynchronous read settles. Screens.setUp resets the server, timeouts
 * and NFC before every test, so a test may change them.
 */
package com.brivofen.nfc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivofen.example.PayExample;
import com.brivofen.example.PayFlow;
import com.brivofen.nfc.model.CardInfo;
import com.brivofen.stubs.card.SimulatedPbocCard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardScreenTest {

	@Before
	public void setUp() throws Exception {
		Screens.setUp();
	}

	/** The card screen as PayStartActivity opens it for an order of 15.00. */
	private ActivityController<SwiperCardActivity> open() throws Exception {
		// Adds to a 1500 fen order the order id, member id and merchant name the start screen
		// supplies after creating the order, all passed as one JSON string in PAYPARAM_KEY.
		JSONObject params = new JSONObject(PayFlow.order(1500)).put("orderId", "OD1").put("memberId", "M1")
				.put("merchantName", PayFlow.MERCHANT_NAME);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwiperCardActivity.class)
				.putExtra("PAYPARAM_KEY", params.toString());
		return Robolectric.buildActivity(SwiperCardActivity.class, intent).setup();
	}

	@Test
	public void aTapReadsTheCard() throws Exception {
		SimulatedPbocCard card = Screens.card();
		SwiperCardActivity screen = Screens.tapped(open(), card);

		CardInfo info = screen.cardInfo;
		assertEquals(PayExample.CARD, info.getCardNo());
		assertEquals(card.track2(), info.getTrack2());
		assertEquals("301231", info.getExpire());
		assertEquals("01", info.getIcNumber());
		// 9F02, length 06, 000000001500 is the 15.00 amount as the card was given it; the assert
		// message prints the whole dcData on failure.
		assertTrue(info.getDcData(), info.getDcData().contains("9F0206000000001500"));
		assertFalse(info.getDcData().startsWith("9F26080000000000000000"));
		assertTrue(PayFlow.text(screen.pinDialog).contains("请输入银行卡密码(尾号0123) 支付金额 ￥15.00"));
	}

	private void expectFailedTap(ActivityController<SwiperCardActivity> controller, Intent tap, String toast)
			throws Exception {
		// Cleared first so that the wait can only end on this tap's toast; the wait also needs
		// cardReadEnabled, so reading has reopened before the status text is checked.
		ShadowToast.reset();
		controller.newIntent(tap);
		PayFlow.waitFor(() -> controller.get().cardReadEnabled && ShadowToast.shownToastCount() > 0);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals("请重新刷卡", controller.get().statusText.getText().toString());
	}

	private static Intent tapOf(Tag tag) {
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	@Test
	public void failedTapsReturnToWaiting() throws Exception {
		ActivityController<SwiperCardActivity> controller = open();
		// Without the PBOC application, or when the card leaves after some exchanges, the toast is
		// an IC read error; leavingAfter(0) instead reports the card as gone.
		expectFailedTap(controller, tapOf(Screens.card().withoutPboc().tap()), "读IC卡失败，请重新靠卡");
		expectFailedTap(controller, tapOf(Screens.card().leavingAfter(0).tap()), "卡已离开，请重新刷卡");
		expectFailedTap(controller, tapOf(Screens.card().leavingAfter(3).tap()), "读IC卡失败，请重新靠卡");
		// With no tag in the intent, or a tag lacking IsoDep, the toast is the generic read
		// failure.
		expectFailedTap(controller, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED), "读卡失败，请重新刷卡");
		// createMockTag is hidden from the SDK, so it is reached by reflection; technology 1 alone
		// gives a tag with only NfcA.
		Tag nfcAOnly = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class,
				long.class).invoke(null, new byte[] { 9, 9, 9, 9 }, new int[] { 1 }, new Bundle[] { new Bundle() }, 0L);
		expectFailedTap(controller, tapOf(nfcAOnly), "读卡失败，请重新刷卡");

		// A good card still reads after all five failures.
		assertEquals(PayExample.CARD, Screens.tapped(controller, Screens.card()).cardInfo.getCardNo());
	}

	@Test
	public void eachTapReadsOnlyItsOwnCard() throws Exception {
		ActivityController<SwiperCardActivity> controller = open();
		// A second card's read must replace the first card's data, and a card missing its PAN
		// record must fail rather than keep an earlier PAN.
		PayFlow.click(Screens.tapped(controller, Screens.card()).pinDialog.getWindow().getDecorView(), "取消");
		SimulatedPbocCard noPdol = new SimulatedPbocCard("6217000000000042", "291130", "02").withoutPdol();
		PayFlow.click(Screens.tapped(controller, noPdol).pinDialog.getWindow().getDecorView(), "取消");
		assertEquals("6217000000000042", controller.get().cardInfo.getCardNo());
		expectFailedTap(controller, tapOf(Screens.card().withoutPanRecord().tap()), "读IC卡失败，请重新靠卡");
	}

	@Test
	public void unreadableParamsOrAnEmptyResultEndTheScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwiperCardActivity.class)
				.putExtra("PAYPARAM_KEY", "not json");
		// Parameters that are not JSON give the format-error dialog, and its 确定 returns error.
		SwiperCardActivity screen = Robolectric.buildActivity(SwiperCardActivity.class, intent).setup().get();
		assertEquals("非法请求，数据格式异常 确定", Screens.dialogText());
		Screens.press("确定");
		assertEquals("error", shadowOf(screen).getResultIntent().getStringExtra("result"));

		screen = open().get();
		// A cancelled result with no data from the screen this one started finishes it with
		// RESULT_CANCELED.
		screen.onActivityResult(657, Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void cancellingThePinReturnsToWaiting() throws Exception {
		SwiperCardActivity screen = Screens.tapped(open(), Screens.card());
		PayFlow.click(screen.pinDialog.getWindow().getDecorView(), "取消");
		assertFalse(screen.pinDialog.isShowing());
		assertTrue(screen.cardReadEnabled);
		// The prompt goes back to asking for the card on the NFC area.
		assertEquals("请将银行卡置于手机NFC感应区", screen.statusText.getText().toString());
	}

	@Test
	public void missingNfcCancelsAndDisabledNfcOpensItsSettings() throws Exception {
		// Unsupported NFC ends in cancel after 确定; NFC that is turned off offers 开启, which opens
		// the NFC settings.
		PayFlow.nfc(false, false);
		SwiperCardActivity screen = open().get();
		assertEquals("手机不支持NFC功能，无法使用 确定", Screens.dialogText());
		Screens.press("确定");
		assertEquals("cancel", shadowOf(screen).getResultIntent().getStringExtra("result"));

		PayFlow.nfc(true, false);
		screen = open().get();
		assertEquals("手机NFC功能未开启，请先开启 取消 开启", Screens.dialogText());
		Screens.press("开启");
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	/**
	 * Searches depth-first, children in order, starting with the view itself: it returns the first
	 * ImageView found, or null, and the test takes that view as the back icon.
	 */
	private static ImageView backIcon(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView found = backIcon(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void backAsksBeforeCancelling() throws Exception {
		SwiperCardActivity screen = open().get();
		// The back key and the back icon both ask first: 取消 keeps the screen reading, and 确定
		// finishes it with cancel.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定放弃本次支付？ 取消 确定", Screens.dialogText());
		Screens.press("取消");
		assertFalse(screen.isFinishing());
		assertTrue(screen.cardReadEnabled);

		backIcon(screen.getWindow().getDecorView()).performClick();
		assertEquals("您确定放弃本次支付？ 取消 确定", Screens.dialogText());
		Screens.press("确定");
		assertTrue(screen.isFinishing());
		assertEquals("cancel", shadowOf(screen).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void rotationRebuildsTheScreenAndTheOpenPinDialog() throws Exception {
		ActivityController<SwiperCardActivity> controller = open();
		SwiperCardActivity screen = Screens.tapped(controller, Screens.card());
		RuntimeEnvironment.setQualifiers("+land");
		// assertSame shows that the activity handles the change itself rather than being
		// recreated, yet it must rebuild its layout and keep the open PIN dialog with its text.
		controller.configurationChange();

		assertSame(screen, controller.get());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, screen.getResources().getConfiguration().orientation);
		assertTrue(screen.pinDialog.isShowing());
		assertTrue(PayFlow.text(screen.pinDialog).contains("请输入银行卡密码(尾号0123) 支付金额 ￥15.00"));
		assertNotNull(PayFlow.find(screen.getWindow().getDecorView(), "请刷卡"));
	}
}

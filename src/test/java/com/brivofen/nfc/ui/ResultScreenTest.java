/*
 * Opens PayResultActivity with pay parameters as a JSON string and a PayResult in the intent, and
 * checks that it shows the payment, survives rotation and hands the result back.
 */
package com.brivofen.nfc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brivofen.example.PayFlow;
import com.brivofen.nfc.model.PayResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

	/**
	 * 1234 fen must show as ￥12.34, and the 14-digit transTime must show with dashes and colons.
	 */
	private ActivityController<PayResultActivity> open(String payParams) {
		PayResult result = new PayResult();
		result.merchantCode = PayFlow.MERCHANT;
		result.outOrderId = "T42";
		result.totalAmount = 1234;
		result.transTime = "20261215093000";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class)
				.putExtra("PAYPARAM_KEY", payParams).putExtra("PAYRESULT_KEY", result);
		return Robolectric.buildActivity(PayResultActivity.class, intent).setup();
	}

	@Test
	public void rotationKeepsThePaymentShown() throws Exception {
		ActivityController<PayResultActivity> controller = open(new JSONObject().put("merchantName", "示例商户")
				.put("goodsName", "测试商品").put("outOrderId", "T42").toString());
		PayResultActivity screen = controller.get();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();

		// The same instance after the change means the activity handles rotation itself; each
		// value must still be found on the rebuilt view.
		assertSame(screen, controller.get());
		View root = screen.getWindow().getDecorView();
		for (String shown : new String[] { "￥12.34", "示例商户", "测试商品", "T42", "2026-12-15 09:30:00" }) {
			assertNotNull(shown, PayFlow.find(root, shown));
		}
		PayFlow.click(root, "完成");
		// 完成 returns code 25 with the payment as JSON in the data extra.
		assertEquals(25, shadowOf(screen).getResultCode());
		JSONObject data = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("data"));
		assertEquals(1234, data.getLong("totalAmount"));
	}

	@Test
	public void unreadableParamsShowAnErrorThenReturnTheResult() throws Exception {
		PayResultActivity screen = open("not json").get();
		// Unreadable parameters only cost a format-error dialog; after 确定 the result is still
		// success with code 25.
		assertEquals("数据格式不正确 确定", Screens.dialogText());
		Screens.press("确定");
		assertEquals(25, shadowOf(screen).getResultCode());
		assertEquals("success", shadowOf(screen).getResultIntent().getStringExtra("result"));
	}
}

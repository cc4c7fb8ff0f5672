/*
 * Shows the PIN dialog on a plain activity and checks its keypad: confirm refuses fewer than six
 * digits with a toast, a full PIN reaches the callback encrypted under the set key, and reopening
 * starts empty.
 */
package com.brivofen.nfc.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brivofen.example.PayFlow;
import com.common.core.util.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {
	/**
	 * The expected PINs are encrypted with this same key through EncryptUtils.
	 */
	private static final String KEY = "00112233445566778899AABBCCDDEEFF";
	private String pin;
	private boolean cancelled;

	private PasswordDialog show() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PasswordDialog dialog = new PasswordDialog(activity, "0123");
		dialog.setPinKey(KEY);
		dialog.showPayment(new PasswordCallback() {
			public void onComplete(String password) {
				pin = password;
			}

			public void onCancel() {
				cancelled = true;
			}
		}, 1500f);
		return dialog;
	}

	@Test
	public void confirmTakesExactlySixDigitsAndHandsThemEncrypted() throws Exception {
		PasswordDialog dialog = show();
		View root = dialog.getWindow().getDecorView();
		PayFlow.click(root, "确定");
		assertEquals("请输入银行卡密码", ShadowToast.getTextOfLatestToast());
		PayFlow.typePin(dialog, "123");
		PayFlow.click(root, "确定");
		assertEquals("请输入6位银行卡密码", ShadowToast.getTextOfLatestToast());
		assertNull(pin);

		// The delete listener is called directly with a null view; two deletes take 123 back to 1,
		// and of 456789 only five more digits fit, so 145678 is held and the 9 is dropped.
		dialog.deleteListener.onClick(null);
		dialog.deleteListener.onClick(null);
		PayFlow.typePin(dialog, "456789");
		assertEquals(6, dialog.getSelectedCount());
		assertTrue(PayFlow.find(root, "确定").isEnabled());
		PayFlow.click(root, "确定");
		assertEquals(EncryptUtils.encrypt(KEY, "145678"), pin);

		PayFlow.click(root, "取消");
		assertTrue(cancelled);
		assertFalse(dialog.isShowing());

		dialog.show();
		// Showing the dialog again must clear the digits and disable 确定.
		assertEquals(0, dialog.getSelectedCount());
		assertFalse(PayFlow.find(root, "确定").isEnabled());
	}

	@Test
	@Config(qualifiers = "land")
	public void theKeypadWorksInLandscape() throws Exception {
		PasswordDialog dialog = show();
		PayFlow.typePin(dialog, "000000");
		PayFlow.click(dialog.getWindow().getDecorView(), "确定");
		assertEquals(EncryptUtils.encrypt(KEY, "000000"), pin);
	}
}

/*
 * Confirm-button handler for PasswordDialog that passes the PIN on only when exactly six digits
 * have been entered.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

/**
 * 确认按钮事件
 *
 */
class ConfirmClickListener implements OnClickListener {
	final PasswordDialog dialog;

	ConfirmClickListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// With zero digits, or any count other than six, it shows a toast and returns without
		// calling the callback.
		if (dialog.selectedCount == 0) {
			Toast.makeText(dialog.activity, "请输入银行卡密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (dialog.selectedCount != 6) {
			Toast.makeText(dialog.activity, "请输入6位银行卡密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// If there are six digits, onComplete receives the PIN encrypted with the dialog's pinKey,
		// and the dialog stays open.
		if (dialog.payment != null)
			dialog.payment.onComplete(dialog
					.encryptPin(dialog.pinKey));
	}

}

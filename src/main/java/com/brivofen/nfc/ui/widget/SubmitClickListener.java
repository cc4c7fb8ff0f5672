/*
 * Submit-button handler with the same checks as the confirm handler: the PIN reaches the callback
 * only when six digits have been entered.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

/**
 * 提交按钮事件
 * 
 *
 */
class SubmitClickListener implements OnClickListener {
	final PasswordDialog dialog;

	SubmitClickListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (dialog.selectedCount == 0) {
			Toast.makeText(dialog.activity, "请输入银行卡密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any other count, for example four, shows the six-digit toast and stops.
		if (dialog.selectedCount != 6) {
			Toast.makeText(dialog.activity, "请输入6位银行卡密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no payment callback set, nothing happens and the dialog stays open.
		if (dialog.payment != null)
			dialog.payment.onComplete(dialog
					.encryptPin(dialog.pinKey));
	}

}

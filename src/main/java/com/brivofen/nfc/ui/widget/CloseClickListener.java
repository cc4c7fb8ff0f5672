/*
 * Cancel-button handler for PasswordDialog: it tells the dialog's payment callback about the
 * cancel, if a callback is set, and then closes the dialog.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 取消按钮事件
 * 
 *
 */
class CloseClickListener implements OnClickListener {
	final PasswordDialog dialog;

	CloseClickListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (this.dialog.payment != null)
			this.dialog.payment.onCancel();
		this.dialog.dismiss();
	}

}

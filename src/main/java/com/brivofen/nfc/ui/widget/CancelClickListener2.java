package com.brivofen.nfc.ui.widget;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 取消按钮事件
 * 
 * 
 */
class CancelClickListener2 implements OnClickListener {
	final PasswordDialog dialog;

	CancelClickListener2(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Cancel callback first if one is set, then always dismiss.
	 */
	public void onClick(View v) {
		if (this.dialog.payment != null)
			this.dialog.payment.onCancel();
		this.dialog.dismiss();
	}

}

/*
 * Click listener for a PayResultActivity dialog: it dismisses the activity's dialog first, then
 * calls returnPayResult.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	final PayResultActivity activity;

	ConfirmDialogClickListener(PayResultActivity payResultActivity) {
		activity = payResultActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
		// 返回支付结果
		activity.returnPayResult();
	}
}

/*
 * Cancel listener for a PayResultActivity dialog that does the same as
 * ConfirmDialogClickListener's click: dismiss, then returnPayResult.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class PayResultCancelListener implements DialogInterface.OnCancelListener {
	final PayResultActivity activity;

	PayResultCancelListener(PayResultActivity payResultActivity) {
		activity = payResultActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dismissDialog();
		// 返回支付结果
		activity.returnPayResult();
	}
}

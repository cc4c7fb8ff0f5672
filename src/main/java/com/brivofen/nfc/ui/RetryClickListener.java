package com.brivofen.nfc.ui;

import android.view.View;

/**
 * Despite the name, this also just returns the pay result. It does not start a new payment.
 */
class RetryClickListener implements View.OnClickListener {
	final PayResultActivity activity;

	RetryClickListener(PayResultActivity payResultActivity) {
		activity = payResultActivity;
	}

	@Override
	public void onClick(View v) {
		// 返回支付结果
		activity.returnPayResult();
	}
}

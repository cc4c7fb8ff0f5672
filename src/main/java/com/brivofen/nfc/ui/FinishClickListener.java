/*
 * Click handler for the result screen's finish button; it holds the screen it was built for and
 * passes every click straight to returnPayResult.
 */
package com.brivofen.nfc.ui;

import android.view.View;

/**
 * The 完成 button on the result screen hands the pay result back to the caller.
 */
class FinishClickListener implements View.OnClickListener {
	final PayResultActivity activity;

	FinishClickListener(PayResultActivity payResultActivity) {
		activity = payResultActivity;
	}

	@Override
	public void onClick(View v) {
		activity.returnPayResult();
	}
}

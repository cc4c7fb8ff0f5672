package com.brivofen.nfc.ui;

import android.view.View;

/**
 * Home button on the result screen hands the pay result back to the caller.
 */
class HomeClickListener implements View.OnClickListener {
	final PayResultActivity activity;

	HomeClickListener(PayResultActivity payResultActivity) {
		activity = payResultActivity;
	}

	@Override
	public void onClick(View v) {
		activity.returnPayResult();
	}
}

/*
 * Runnable that calls checkNfcAvailable on the PayStartActivity it was given.
 */
package com.brivofen.nfc.ui;

class PayStartRunnable implements Runnable {
	final PayStartActivity activity;

	PayStartRunnable(PayStartActivity payStartActivity) {
		activity = payStartActivity;
	}

	@Override
	public void run() {
		activity.checkNfcAvailable();
	}
}

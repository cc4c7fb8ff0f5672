/*
 * Set on the PIN dialog by CardReadTask. When that dialog is cancelled, it re-arms card reading on
 * the activity and restores the tap-card prompt.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnCancelListener {
	final CardReadTask readTask;

	ResetCancelListener(CardReadTask cardReadTask) {
		readTask = cardReadTask;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		readTask.activity.cardReadEnabled = true;
		readTask.activity.statusText.setText("请将银行卡置于手机NFC感应区");
	}
}

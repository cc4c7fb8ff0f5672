/*
 * Reads an NFC bank card in the background for SwiperCardActivity. onPreExecute gives the activity
 * a fresh CardInfo. doInBackground fills it with the card number, three tag values from TlvStore
 * and an ARQC for the amount passed through DisplayUtils.toFen. onPostExecute then either re-arms
 * card reading or opens the PIN dialog. The task writes straight into the activity's fields, and
 * any exception in the background read only sets failed, which is checked back on the UI thread.
 */
package com.brivofen.nfc.ui;

import android.os.AsyncTask;

import com.common.core.util.DisplayUtils;
import com.brivofen.nfc.model.CardInfo;
import com.brivofen.nfc.pay.PayConfig;
import com.brivofen.nfc.pboc.tlv.TlvStore;
import com.brivofen.nfc.ui.widget.PasswordDialog;

class CardReadTask extends AsyncTask {

	final SwiperCardActivity activity;

	private boolean failed = false;

	CardReadTask(SwiperCardActivity swiperCardActivity) {
		activity = swiperCardActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		failed = false;
		activity.cardInfo = new CardInfo();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String cardNo = activity.cardReader.readCardNumber();
			activity.cardInfo.setCardNo(cardNo);
			// The three values are taken from TlvStore after readCardNumber has run, not from the
			// reader's return value.
			activity.cardInfo.setTrack2(TlvStore.getHexValue("57"));
			activity.cardInfo.setIcNumber(TlvStore.getHexValue("5F34"));
			activity.cardInfo.setExpire(TlvStore.getHexValue("5F24"));
			// 产生ARQC码
			activity.cardInfo.setDcData(activity.cardReader.generateArqc(DisplayUtils.toFen(activity.amount)));
		} catch (Exception e) {
			failed = true;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (failed) {
			// A failed read re-arms cardReadEnabled so the next tap is accepted; it sends message
			// 100, the same code the activity's other failure paths send.
			activity.showToast("读IC卡失败，请重新靠卡");
			activity.statusText.setText("请重新刷卡");
			activity.messageHandler.sendEmptyMessage(100);
			activity.cardReadEnabled = true;
		} else {
			activity.messageHandler.sendEmptyMessage(101);
			// The dialog is labelled with the last four characters of the card number, e.g.
			// 6222021234567890123 gives 0123, so the number must have at least four characters.
			activity.pinDialog = new PasswordDialog(
					activity,
					activity.cardInfo
							.getCardNo()
							.substring(activity.cardInfo.getCardNo().length() - 4, activity.cardInfo.getCardNo().length()));
			activity.pinDialog.setPinKey(PayConfig.encryptKey);
			// Cancelling this PIN dialog goes to ResetCancelListener, which re-arms card reading.
			activity.pinDialog.setOnCancelListener(new ResetCancelListener(CardReadTask.this));
			activity.pinDialog.showPayment(activity, Float.valueOf(activity.amount));
		}

	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}
}

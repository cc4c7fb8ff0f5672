/*
 * Cancel handler that re-enables card reading and restores the tap-card prompt in statusText; it
 * does not call dismissDialog.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperNfcCancelListener implements DialogInterface.OnCancelListener {
    final SwiperCardActivity activity;
    SwiperNfcCancelListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cardReadEnabled = true;
        activity.statusText.setText("请将银行卡置于手机NFC感应区");
    }
}

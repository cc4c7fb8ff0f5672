/*
 * Retry button handler: it dismisses the dialog, re-enables card reading, restores the tap-card
 * prompt and cancels the PIN dialog if one exists, so the screen returns to its starting state.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperRetryClickListener implements DialogInterface.OnClickListener {
    final SwiperCardActivity activity;
    SwiperRetryClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        activity.cardReadEnabled = true;
        activity.statusText.setText("请将银行卡置于手机NFC感应区");
        if(activity.pinDialog!=null){
            activity.pinDialog.cancel();
        }
    }
}

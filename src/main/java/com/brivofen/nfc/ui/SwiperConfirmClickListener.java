/*
 * Dialog button handler that dismisses the dialog first and then has the card screen open the NFC
 * settings through openNfcSettings.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperConfirmClickListener implements DialogInterface.OnClickListener {
    final SwiperCardActivity activity;
    SwiperConfirmClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        activity.openNfcSettings();
    }
}

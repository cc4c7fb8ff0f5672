/*
 * Dialog button handler that dismisses the dialog and sets cardReadEnabled to true, so the card
 * screen stays open for another read.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCloseClickListener implements DialogInterface.OnClickListener {
    final SwiperCardActivity activity;
    SwiperCloseClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        activity.cardReadEnabled = true;
    }
}

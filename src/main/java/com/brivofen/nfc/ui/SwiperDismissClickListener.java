/*
 * Dialog button handler that only dismisses the dialog; cardReadEnabled and the card screen are
 * left unchanged.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperDismissClickListener implements DialogInterface.OnClickListener {
    final SwiperCardActivity activity;
    SwiperDismissClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
    }
}

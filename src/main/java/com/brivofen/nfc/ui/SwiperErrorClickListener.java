/*
 * Button handler for the card screen's error dialog: it dismisses the dialog and ends the activity
 * with result "error", as cancelling it does.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperErrorClickListener implements DialogInterface.OnClickListener {
    final SwiperCardActivity activity;
    SwiperErrorClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        activity.finishWithResult("error");
    }
}

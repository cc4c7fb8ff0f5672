/*
 * Cancel handler for the card screen's error dialog: it dismisses the dialog and ends the activity
 * with result "error", as SwiperErrorClickListener does.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperErrorCancelListener implements DialogInterface.OnCancelListener {
    final SwiperCardActivity activity;
    SwiperErrorCancelListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissDialog();
        activity.finishWithResult("error");
    }
}

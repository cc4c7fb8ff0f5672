/*
 * Cancel handler for the card screen's failure dialog: it dismisses the dialog and ends the
 * activity with result "fail", as SwiperFailClickListener does.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperFailCancelListener implements DialogInterface.OnCancelListener {
    final SwiperCardActivity activity;
    SwiperFailCancelListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissDialog();
        activity.finishWithResult("fail");
    }
}

/*
 * Button handler for the card screen's failure dialog: it dismisses the dialog and ends the
 * activity with result "fail", as cancelling it does.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperFailClickListener implements DialogInterface.OnClickListener {
    final SwiperCardActivity activity;
    SwiperFailClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        activity.finishWithResult("fail");
    }
}

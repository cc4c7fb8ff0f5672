/*
 * Dialog button handler that dismisses the dialog and ends the card screen with result "cancel",
 * leaving cardReadEnabled as it was.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCancelClickListener implements DialogInterface.OnClickListener {
    final SwiperCardActivity activity;
    SwiperCancelClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        activity.finishWithResult("cancel");
    }
}

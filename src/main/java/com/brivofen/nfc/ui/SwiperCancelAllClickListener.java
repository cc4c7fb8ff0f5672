/*
 * Dialog button handler that dismisses the dialog, sets cardReadEnabled back to true and then ends
 * the card screen with result "cancel".
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCancelAllClickListener implements DialogInterface.OnClickListener {
    final SwiperCardActivity activity;
    SwiperCancelAllClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        activity.cardReadEnabled = true;
        activity.finishWithResult("cancel");
    }
}

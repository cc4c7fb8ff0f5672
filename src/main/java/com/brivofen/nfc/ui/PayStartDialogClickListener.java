/*
 * Button handler for the start screen's dialog that dismisses it and ends the activity with result
 * "error", the same as cancelling it.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class PayStartDialogClickListener implements DialogInterface.OnClickListener {
    final PayStartActivity activity;
    PayStartDialogClickListener(PayStartActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog();
        activity.finishWithResult("error");
    }
}

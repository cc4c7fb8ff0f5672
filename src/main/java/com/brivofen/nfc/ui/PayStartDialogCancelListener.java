/*
 * Cancel handler for the start screen's dialog: cancelling dismisses the dialog and ends the
 * activity with result "error".
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class PayStartDialogCancelListener implements DialogInterface.OnCancelListener {
    final PayStartActivity activity;
    PayStartDialogCancelListener(PayStartActivity activity){
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissDialog();
        activity.finishWithResult("error");
    }
}

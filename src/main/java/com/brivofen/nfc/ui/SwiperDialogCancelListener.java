/*
 * Cancel handler for a card-screen dialog: it dismisses the dialog and sets cardReadEnabled to
 * true, matching SwiperCloseClickListener's button.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperDialogCancelListener implements DialogInterface.OnCancelListener {
    final SwiperCardActivity activity;
    SwiperDialogCancelListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissDialog();
        activity.cardReadEnabled = true;
    }
}

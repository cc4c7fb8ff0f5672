/*
 * Keeps the card screen it was built with and calls its confirmAbort on each click, whichever view
 * it is attached to.
 */
package com.brivofen.nfc.ui;

import android.view.View;

/**
 * The view click only hands off to confirmAbort on the card screen.
 */
class SwiperAbortClickListener implements View.OnClickListener {
    final SwiperCardActivity activity;
    SwiperAbortClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.confirmAbort();
    }
}

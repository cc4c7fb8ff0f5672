package com.brivofen.nfc.ui;

import android.view.View;

/**
 * The view click only hands off to confirmAbort on the card screen.
 */
class SwiperStartClickListener implements View.OnClickListener {
    final SwiperCardActivity activity;
    SwiperStartClickListener(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.confirmAbort();
    }
}

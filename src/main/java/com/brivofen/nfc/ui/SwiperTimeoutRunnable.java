/*
 * Runnable bound to the card screen that, when run, compares the activity's state against 100.
 */
package com.brivofen.nfc.ui;

class SwiperTimeoutRunnable implements Runnable {
    final SwiperCardActivity activity;
    SwiperTimeoutRunnable(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        if(activity.state==100){

        }
    }
}

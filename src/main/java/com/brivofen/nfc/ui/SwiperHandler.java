/*
 * Message handler for the card screen that logs each message code and copies codes 100 and 101
 * into the activity's state field; other codes are only logged.
 */
package com.brivofen.nfc.ui;

import android.os.Handler;
import android.os.Message;

import com.common.core.LogUtils;

class SwiperHandler extends Handler {
    final SwiperCardActivity activity;
    SwiperHandler(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        LogUtils.debug(String.valueOf(msg.what));
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                if(activity.state!=100){
                    activity.state = msg.what;
                }
                break;
            case 101:
                //结束等待超时
                if(activity.state!=101){
                    activity.state = msg.what;

                    // Runs only on the first 101, cancelling the pending timeoutRunnable; a
                    // repeated 101 finds state already 101 and skips this.
                    activity.handler.removeCallbacks(activity.timeoutRunnable);
                }

                break;
            default:
                break;
        }
    }
}

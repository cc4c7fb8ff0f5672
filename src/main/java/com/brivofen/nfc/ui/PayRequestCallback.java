/*
 * Handles the payment reply on the card-reading screen. Every outcome first closes the progress
 * indicator. A "00" code opens PayResultActivity with the payment parameters and the PayResult,
 * and any other code offers a retry. Both the success and error branches cancel the PIN dialog if
 * it exists.
 */
package com.brivofen.nfc.ui;

import android.os.Bundle;

import com.common.core.BaseResponse;
import com.common.core.http.RequestCallback;
import com.common.core.util.ActivityResultUtils;
import com.brivofen.nfc.model.PayResult;

class PayRequestCallback extends RequestCallback {
    final SwiperCardActivity activity;
    PayRequestCallback(SwiperCardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSuccess(BaseResponse t){
        activity.dismissProgress();
        PayResult obj = (PayResult)t;
        if(obj.code.equals("00")){
            Bundle bundle = new Bundle();
            bundle.putString("PAYPARAM_KEY", activity.payParams.toString());
            bundle.putSerializable("PAYRESULT_KEY", obj);
            ActivityResultUtils.startForResult(activity,PayResultActivity.class, bundle, 657);
            if(activity.pinDialog!=null){
                activity.pinDialog.cancel();
            }
        }else {
            // Shows msg followed by the code in brackets, e.g. msg "Declined" with code "05" gives
            // "Declined【05】".
            activity.showRetryDialog(obj.msg+"【"+obj.code+"】");
            if(activity.pinDialog!=null){
                activity.pinDialog.cancel();
            }
        }
    }
    @Override
    public void onFailure(Throwable t, String strMsg, String originRsp){
        activity.dismissProgress();
        // A strMsg of "102" picks the timeout toast, and every other failure gets the
        // network-unavailable toast, so strMsg must not be null.
        if(strMsg.equals("102")){
            activity.showToast("网络连接超时");
        }else {
            activity.showToast("网络连接不可用");
        }

    }
}

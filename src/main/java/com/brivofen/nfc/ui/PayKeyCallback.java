package com.brivofen.nfc.ui;

import com.common.core.BaseResponse;
import com.common.core.http.RequestCallback;
import com.common.core.util.EncryptUtils;
import com.brivofen.nfc.model.KeyResponse;
import com.brivofen.nfc.pay.PayConfig;

/**
 * Handles the key reply. On code "00" it stores the token and the session key, then goes on to
 * create the order; any other code shows the server message with the code in brackets.
 */
class PayKeyCallback extends RequestCallback {
    final PayStartActivity activity;
    PayKeyCallback(PayStartActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSuccess(BaseResponse t){
        KeyResponse obj = (KeyResponse)t;
        if(obj.code.equals("00")){
            PayConfig.token = obj.token;
            try {
                // The session key is the first 32 characters of the encrypted wk. A shorter
                // result makes substring throw, which lands in the format-error dialog, as do
                // failures in sendCreateOrderRequest.
                PayConfig.encryptKey = EncryptUtils.encrypt(PayConfig.merchantKey,obj.wk).substring(0,32);
                // The payment packet is wrapped with the work key sent as twk, as the order is.
                PayConfig.packKey = PayConfig.workKey;
                activity.sendCreateOrderRequest();
            } catch (Exception e) {
                e.printStackTrace();
                activity.showMessageDialog("数据格式异常");

            }
        }else {
            activity.showMessageDialog(obj.msg+"【"+obj.code+"】");
        }


    }
    @Override
    public void onFailure(Throwable t, String strMsg, String originRsp){
            activity.showMessageDialog("网络连接不可用");
    }
}

package com.brivofen.nfc.ui;

import com.base.core.BaseResponse;
import com.base.core.http.RequestCallback;
import com.base.core.util.EncryptUtils;
import com.brivofen.nfc.model.KeyResponse;
import com.brivofen.nfc.pay.PayConfig;

/**
 * Handles the key reply. On code "00" it stores both keys and goes on to create the order; any
 * other code shows the server message with the code in brackets.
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
            PayConfig.serverKey = obj.serverKey;
            try {
                // The session key is the first 32 characters of the encrypted key data. A shorter
                // result makes substring throw, which lands in the format-error dialog, as do
                // failures in sendCreateOrderRequest.
                PayConfig.sessionKey = EncryptUtils.encrypt(PayConfig.merchantKey,obj.keyData).substring(0,32);
                activity.sendCreateOrderRequest();
            } catch (Exception e) {
                e.printStackTrace();
                activity.showErrorDialog("数据格式异常");

            }
        }else {
            activity.showErrorDialog(obj.message+"【"+obj.code+"】");
        }


    }
    @Override
    public void onFailure(Throwable t, String strMsg, String originRsp){
            activity.showErrorDialog("网络连接不可用");
    }
}

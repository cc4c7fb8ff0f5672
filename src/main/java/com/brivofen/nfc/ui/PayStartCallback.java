/*
 * Handles the member and order reply on the start screen. On code "00" it adds memberId, orderId
 * and merchantName to the activity's params and opens SwiperCardActivity with params as a string
 * under "PAYPARAM_KEY", with request code 500. Other codes and network failures show a message
 * dialog.
 */
package com.brivofen.nfc.ui;

import android.content.Intent;
import android.os.Bundle;

import com.common.core.BaseResponse;
import com.common.core.http.RequestCallback;
import com.brivofen.nfc.model.MemberData;

import org.json.JSONException;

class PayStartCallback extends RequestCallback {
    final PayStartActivity activity;
    PayStartCallback(PayStartActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSuccess(BaseResponse t){
        MemberData obj = (MemberData)t;
        if(obj.code.equals("00")){
            // Any put can throw JSONException; then no card screen is started and the format-error
            // dialog is shown instead.
            try {
                activity.params.put("memberId",obj.memberId);
                activity.params.put("orderId", obj.orderId);
                activity.params.put("merchantName",obj.merchantName);

                Intent intent = new Intent(activity,SwiperCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PAYPARAM_KEY", activity.params.toString());
                intent.putExtras(bundle);
                activity.startActivityForResult(intent,500);
            } catch (JSONException e) {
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

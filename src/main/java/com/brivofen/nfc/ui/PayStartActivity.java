/*
 * Shows a dimmed loading overlay and then, from a runnable posted after a short delay, runs a
 * chain of checks before a payment starts. The chain goes from NFC availability to the "mode" and
 * "parames" extras (which must hold a positive totalAmount), then to network availability, and
 * finally to a verify request carrying a freshly generated work key. Each failing step stops the
 * chain and shows a message dialog. sendCreateOrderRequest later sends the whole order encrypted
 * with that work key, together with PayConfig.token. Results go back to the caller through
 * finishWithResult, or are forwarded from request code 500.
 */
package com.brivofen.nfc.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.core.http.RequestParams;
import com.common.core.util.ActivityResultUtils;
import com.common.core.util.CipherUtils;
import com.common.core.util.CryptoUtils;
import com.common.core.util.DisplayUtils;
import com.common.core.util.EncryptUtils;
import com.common.core.util.NetworkUtils;
import com.brivofen.nfc.net.MemberResponseParser;
import com.brivofen.nfc.net.TokenResponseParser;
import com.brivofen.nfc.pay.NfcConfig;
import com.brivofen.nfc.pay.PayConfig;
import com.brivofen.nfc.pay.PaymentApi;
import com.brivofen.nfc.pay.StdResources;
import com.brivofen.nfc.pboc.NfcController;
import com.brivofen.nfc.ui.widget.MessageDialog;

import org.json.JSONObject;

/**
 * 数据解析和参数检测
 */

public final class PayStartActivity
  extends BaseActivity
{
  /**
   * Captured in initialize; parseRequestParams treats null as an illegal request.
   */
  private Intent intent = null;
  private Bundle extras = null;
  /**
   * Defaults to true and is overwritten from the "mode" extra, then pushed into NfcConfig.
   */
  private boolean mode = true;
  /**
   * The parsed order JSON, set only when parsing succeeds; both request builders read merchantCode
   * from it, so they rely on parseRequestParams having run first.
   */
  JSONObject params;
  
  private View buildLandscapeLoadingView() {
    return buildLoadingView();
  }
  
  /**
   * Builds a full-screen overlay with a centred 200 dp box holding a message and a spinning
   * progress bar.
   */
  private View buildLoadingView()
  {
    int boxSize = DisplayUtils.dp2px(this.context, 200.0F);
    RelativeLayout overlay = new RelativeLayout(this.context);
    // ARGB colour: alpha 0x80 (128 of 255, about half) over black.
    overlay.setBackgroundColor(0x80000000);
    overlay.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    RelativeLayout box = new RelativeLayout(this.context);
    box.setBackgroundDrawable(StdResources.loadDrawable(this.context, 2080L, 685L));
    RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(boxSize, boxSize);
    boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    box.setLayoutParams(boxParams);
    box.setGravity(Gravity.CENTER);
    LinearLayout column = new LinearLayout(this.context);
    column.setGravity(Gravity.CENTER_HORIZONTAL);
    column.setOrientation(LinearLayout.VERTICAL);
    TextView messageView = new TextView(this.context);
    messageView.setGravity(Gravity.CENTER_HORIZONTAL);
    messageView.setText("正在启动安全支付\n请稍后");
    messageView.setTextColor(Color.WHITE);
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
    LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    messageView.setLayoutParams(messageParams);
    // The margin is set after setLayoutParams, but on the same params object, so it still applies
    // at layout time.
    messageParams.topMargin = DisplayUtils.dp2px(this.context, 15.0F);
    column.addView(messageView);
    ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyle);
    progressBar.setIndeterminateDrawable(StdResources.loadDrawable(this.context, 29817L, 578L));
    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    progressBar.setLayoutParams(progressParams);
    progressParams.topMargin = DisplayUtils.dp2px(this.context, 10.0F);
    // Rotates around the bar's own centre (0.5 of its width and height), one full turn every 1000
    // ms, repeating forever at constant speed thanks to the linear interpolator.
    RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    rotateAnimation.setDuration(1000L);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setFillAfter(true);
    progressBar.setAnimation(rotateAnimation);
    column.addView(progressBar);
    column.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    box.addView(column);
    overlay.addView(box);
    return overlay;
  }
  
  /**
   * Picks the view by orientation; any other orientation value returns null, which is what
   * setContentView then receives.
   */
  protected View chooseContentView() {
  	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
  		// 横屏
  		return buildLandscapeLoadingView();
  	}
  	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
  		// 竖屏
  		return buildLoadingView();
  	}
		return null;
  }

  /**
   * 检查NFC功能是否正常
   */
  final void checkNfcAvailable() {
    // getDefaultAdapter returns null on devices without NFC hardware.
    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    if (null == nfcAdapter) {
      showMessageDialog("手机不支持NFC功能，无法使用");
      return;
    } else if (!nfcAdapter.isEnabled()) {
      showMessageDialog("手机NFC功能未开启，请先开启");
      return;
    }
    parseRequestParams();
  }

  /**
   * 解析输入的参数
   */
  private void parseRequestParams() {
    if (intent == null) {
      showMessageDialog("非法请求，数据格式异常");
      return;
    }
    extras = intent.getExtras();
    // Both keys must be present, spelled exactly "mode" and "parames".
    if (extras != null && (extras.containsKey("mode") && extras.containsKey("parames"))) {
      mode = extras.getBoolean("mode");
      NfcConfig.setMode(mode);
      try {
        params = new JSONObject(extras.getString("parames"));
        // optLong yields 0 when the key is missing or not a number, so the <= 0 test rejects it;
        // for example "totalAmount":250 passes, while a missing amount gives 0 and is refused.
        long totalAmount = params.optLong("totalAmount");
        if (!(DisplayUtils.isNumeric(String.valueOf(totalAmount))) || totalAmount <= 0) {
          showMessageDialog("非法请求，数据格式异常");
          return;
        }
        checkNetwork();
      } catch (Exception e) {
    	e.printStackTrace();
        showMessageDialog("非法请求，数据格式异常");
        return;
      }
    } else {
      showMessageDialog("非法请求，数据格式异常");
    }
  }

  /**
   * 检查网络是否正常
   */
  private void checkNetwork() {
    if (!NetworkUtils.isAvailable(this)) {
      showMessageDialog("网络连接不可用");
      return;
    }
    sendVerifyRequest();
  }

  /**
   * 发送获取密钥的网络请求
   */
  private void sendVerifyRequest() {
    RequestParams requestParams = new RequestParams();
    try {
      JSONObject projectInfo = PaymentApi.buildProjectInfo(this);
      JSONObject param = new JSONObject();
      param.put("merchantCode", params.getString("merchantCode"));
      // A new random key is made for each verify request and stored in PayConfig.workKey, because
      // sendCreateOrderRequest encrypts the order with the same key; only its encrypted form under
      // NfcConfig.serverKey is put in the request.
      String tempKey = CryptoUtils.randomKey(32);
      PayConfig.workKey = tempKey;
      param.put("twk", CipherUtils.encrypt(NfcConfig.serverKey, CryptoUtils.encodeKey(tempKey)));
      projectInfo.put("param", param);
      // The whole body travels as one "PACKET" parameter: the project info with a nested "param"
      // object.
      requestParams.put("PACKET", projectInfo.toString());
    } catch (Exception e) {
      e.printStackTrace();
      showMessageDialog("数据格式异常");
      return;
    }
    // The reply is parsed by TokenResponseParser and handed to PayKeyCallback.
    PaymentApi.sendRequest(this, "verify/verify.do", requestParams, new TokenResponseParser(), new PayKeyCallback(this));
  }

  /**
   * 发送加密订单和创建订单的请求
   */
  final void sendCreateOrderRequest() {
	  
    // If params is null or lacks merchantCode, the exception is caught below and shown as a format
    // error.
    RequestParams requestParams = new RequestParams();
    try {
      JSONObject projectInfo = PaymentApi.buildProjectInfo(this);
      JSONObject param = new JSONObject();
      param.put("merchantCode", params.getString("merchantCode"));
      param.put("token", PayConfig.token);
      // The complete order JSON is encrypted with the work key sent in the verify step, so that
      // key must not have changed in between.
      param.put("packChiper", EncryptUtils.encrypt(PayConfig.workKey, params.toString()));
      projectInfo.put("param", param);
      requestParams.put("PACKET", projectInfo.toString());
    } catch (Exception e) {
      e.printStackTrace();
      showMessageDialog("数据格式异常");
      return;
    }
    // PayConfig.requestOption selects the stream createOrder endpoint over the plain one.
    PaymentApi.sendRequest(this, PayConfig.requestOption ? "order/stream/createOrder.do" : "order/createOrder.do", requestParams, new MemberResponseParser(), new PayStartCallback(this));
  }

  /**
   * 发起交易的回调数据
   */
  final void finishWithResult(String status) {
    // The caller reads the status under the key "result"; the back key, for example, sends
    // "cancel".
    Bundle extras = new Bundle();
    extras.putString("result", status);
    ActivityResultUtils.setResultAndFinish(this, RESULT_OK, extras);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only request code 500 is handled: its result code and extras, or null when no intent came
    // back, are passed straight to this activity's caller.
    if (requestCode == 500) {
      ActivityResultUtils.setResultAndFinish(this, resultCode, intent != null ? intent.getExtras() : null);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Turns debug mode off, finishes with "cancel" and returns true so the system does not also
      // handle the key.
      PaymentApi.setDebugMode(this, false);
      finishWithResult("cancel");
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
  
  /**
   * 提示框
   */
  final void showMessageDialog(String message) {
    // Closes any dialog still held in the shared super.dialog field, so that only one dialog is
    // open at a time.
    dismissDialog();
    // One confirm button; both the click listener and the cancel listener are bound to this
    // activity.
    super.dialog = new MessageDialog(this, message, "确定", null, new PayStartDialogClickListener(this), null, true);
    super.dialog.setOnCancelListener(new PayStartDialogCancelListener(this));
    super.dialog.show();
  }

@Override
protected void initialize(Bundle savedInstanceState) {
    super.initialize(savedInstanceState);
    // Must come before setContentView, since Android rejects window features requested after
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(chooseContentView());
    intent = getIntent();
    // After the NFC adapter is set up, a runnable is posted on this thread's Handler with a 100 ms
    // delay, so it runs after initialize has returned.
    NfcController.getInstance().setupAdapter(PayStartActivity.this);
    // 稍作延时后再继续
    new Handler().postDelayed(new PayStartRunnable(PayStartActivity.this), 100);
  }

}

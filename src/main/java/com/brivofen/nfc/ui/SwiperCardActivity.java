/*
 * Card-tap payment screen. onCreate parses the JSON under PAYPARAM_KEY, builds a layout for the
 * current orientation, checks the NFC adapter and arms cardReadEnabled. Each NFC intent reaches
 * onNewIntent, which admits one card at a time by clearing cardReadEnabled, connects the tag and
 * starts a CardReadTask. That task fills cardInfo and opens pinDialog, whose PasswordCallback
 * result reaches onComplete and then submitPayment. submitPayment encrypts the card fields with
 * PayConfig.encryptKey, wraps them with PayConfig.packKey and posts them to pos/pay.do through
 * PaymentApi with a PayRequestCallback. Abort, error and retry prompts are MessageDialogs stored
 * in the shared dialog field; results leave through ActivityResultUtils.setResultAndFinish.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.common.core.LogUtils;
import com.common.core.http.RequestParams;
import com.common.core.util.ActivityResultUtils;
import com.common.core.util.DisplayUtils;
import com.common.core.util.EncryptUtils;
import com.common.core.util.NetworkUtils;
import com.brivofen.nfc.model.CardInfo;
import com.brivofen.nfc.net.TransResponseParser;
import com.brivofen.nfc.pay.PayConfig;
import com.brivofen.nfc.pay.PaymentApi;
import com.brivofen.nfc.pay.StdResources;
import com.brivofen.nfc.pboc.NfcController;
import com.brivofen.nfc.pboc.PbocReader;
import com.brivofen.nfc.ui.widget.MessageDialog;
import com.brivofen.nfc.ui.widget.PasswordCallback;
import com.brivofen.nfc.ui.widget.PasswordDialog;
import com.brivofen.nfc.ui.widget.WaterWaveView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwiperCardActivity extends BaseActivity implements PasswordCallback {

	private CardReadTask readTask;

	/**
	 * 业务参数
	 */
	JSONObject payParams = new JSONObject();

	/**
	 * 读卡实例
	 */
	PbocReader cardReader;

	/**
	 * 交易金额
	 */
	String amount;

	/**
	 * 返回图标
	 */
	private ImageView backIcon;

	/**
	 * 卡状态提示信息
	 */
	TextView statusText;

	int state;

	/**
	 * 标记界面是否允许刷卡
	 */
	boolean cardReadEnabled = true;

	/**
	 * 卡片数据
	 */
	CardInfo cardInfo;

	/**
	 * 密码输入对话框
	 */
	PasswordDialog pinDialog = null;

	/**
	 * 延迟处理
	 */
	public Handler handler = new Handler();

	/**
	 * 超时
	 */
	public Runnable timeoutRunnable = new SwiperTimeoutRunnable(this);

	/**
	 * 界面消息处理类
	 */
	Handler messageHandler = new SwiperHandler(this);

	/**
	 * Set in checkNfcAdapter; null when the device has no NFC adapter.
	 */
	private NfcAdapter nfcAdapter;

	/**
	 * 顶部栏按钮点击事件监听
	 */
	private View.OnClickListener clickListener = new SwiperAbortClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come after super.onCreate, which has already requested the no-title feature.
		// It also assigns backIcon and statusText, which later code writes to.
		setContentView(createLayout());
		Intent intent = getIntent();
		if (null != intent) {
			try {
				payParams = new JSONObject(intent.getStringExtra("PAYPARAM_KEY"));
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure payParams stays the empty object. totalAmount below then
				// reads as 0, and the getString calls in submitPayment throw into that method's
				// catch.
				showError("非法请求，数据格式异常");
			}
		}
		
		// Hands this activity to the shared controller before BaseActivity.onResume enables
		// foreground handling through the same controller.
		NfcController.getInstance().setupAdapter(this);
		
		// 读卡实例
		cardReader = PbocReader.getInstance();
		// optLong gives 0 when totalAmount is missing. The long is kept as its decimal string,
		// e.g. 1500 becomes "1500", and is later converted by DisplayUtils.toFen and
		// Float.valueOf.
		amount = String.valueOf(payParams.optLong("totalAmount"));
		// Message 100 is the same code every card-read failure path sends; 101 is sent when a read
		// starts.
		messageHandler.sendEmptyMessage(100);

		readTask = new CardReadTask(this);
		// checkNfcAdapter may show a dialog but does not stop setup; cardReadEnabled is still set
		// true afterwards.
		checkNfcAdapter();
		cardReadEnabled = true;
		LogUtils.debug("Acme  [onCreate] ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.debug("Acme  [onResume] ");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.debug("Acme  [onRestart] ");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.debug("Acme  [onStart] ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.debug("Acme  [onStop] ");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Orientation changes are handled in place. The rebuilt layout replaces the backIcon and
		// statusText fields with new views.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtils.debug("Acme  [ORIENTATION_LANDSCAPE] ");
			setContentView(createLandscapeLayout());
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LogUtils.debug("Acme  [ORIENTATION_PORTRAIT] ");
			setContentView(createPortraitLayout());
		}

		// An open PIN dialog is dismissed and rebuilt with the same last-four label, key and
		// amount. The rebuilt one gets SwiperNfcCancelListener instead of the ResetCancelListener
		// that CardReadTask installs.
		if (pinDialog != null && pinDialog.isShowing()) {
			pinDialog.dismiss();
			pinDialog = new PasswordDialog(this,
					cardInfo.getCardNo().substring(cardInfo.getCardNo().length() - 4, cardInfo.getCardNo().length()));
			pinDialog.setPinKey(PayConfig.encryptKey);
			pinDialog.setOnCancelListener(new SwiperNfcCancelListener(this));
			pinDialog.showPayment(this, Float.valueOf(amount));
		}

	}

	/**
	 * In landscape, a horizontal row sits below the 50dp top bar. It holds the wave animation,
	 * half the screen wide and the screen height minus the bar, next to the status text; both
	 * children have weight 1.
	 */
	private View createLandscapeLayout() {
		RelativeLayout rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(Color.WHITE);
		LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		RelativeLayout topLayout = new RelativeLayout(context);
		topLayout.setBackgroundColor(0xff2d3039);
		// The content layout is placed below the top bar by this id through RelativeLayout.BELOW,
		// so the id and that rule must match in both layouts.
		topLayout.setId(0x10000051);
		// 返回图标
		backIcon = new ImageView(context);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = DisplayUtils.dp2px(context, 10);
		backIcon.setImageDrawable(StdResources.loadDrawableRect(context, 30399L, 1300L, 31703L, 1458L));
		topLayout.addView(backIcon, layoutParams);
		// 返回点击事件
		backIcon.setOnClickListener(clickListener);
		
		// 标题文字
		TextView titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setText("请刷卡");
		topLayout.addView(titleView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		
		rootLayout.addView(topLayout,
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 50)));

		LinearLayout contentLayout = new LinearLayout(context);
		contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, 0x10000051);
		
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams lParams;
		// 中间动画
		RelativeLayout layoutTop = new RelativeLayout(context);
		int width = DisplayUtils.getScreenWidth(context) / 2;
		int height = DisplayUtils.getScreenHeight(context) - DisplayUtils.dp2px(context, 50);
		
		lParams =  new LinearLayout.LayoutParams(width, height);
		lParams.weight = 1;
		layoutTop.setLayoutParams(lParams);

		WaterWaveView runView = new WaterWaveView(context);
		layoutTop.addView(runView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView animImage = new TextView(context);
		animImage.setBackgroundDrawable(StdResources.loadDrawable(context, 66007L, 7403L));
		animImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams) animImage.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutTop.addView(animImage);
		contentLayout.addView(layoutTop);
		runView.stop();
		runView.start();
		
		lParams =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.weight = 1;
		
		statusText = new TextView(context);
		statusText.setBackgroundColor(Color.TRANSPARENT);
		statusText.setLayoutParams(lParams);
		statusText.setGravity(Gravity.CENTER);
		statusText.setText("请将银行卡置于手机NFC感应区");
		statusText.setTextColor(0xff999999);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		contentLayout.addView(statusText);

		rootLayout.addView(contentLayout, contentParams);

		return rootLayout;

	}
	/**
	 * In portrait, a vertical column sits below the top bar: a square animation area as wide as
	 * the screen, a 35dp gap, then a full-width status line.
	 */
	private View createPortraitLayout() {
		RelativeLayout rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(Color.WHITE);
		LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		RelativeLayout topLayout = new RelativeLayout(context);
		topLayout.setBackgroundColor(0xff2d3039);
		topLayout.setId(0x10000051);
		// 返回图标
		backIcon = new ImageView(context);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = DisplayUtils.dp2px(context, 10);
		backIcon.setImageDrawable(StdResources.loadDrawableRect(context, 30399L, 1300L, 31703L, 1458L));
		topLayout.addView(backIcon, layoutParams);
		// 返回点击事件
		backIcon.setOnClickListener(clickListener);
		
		// 标题文字
		TextView titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setText("请刷卡");
		topLayout.addView(titleView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		
		rootLayout.addView(topLayout,
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 50)));

		LinearLayout contentLayout = new LinearLayout(context);
		contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, 0x10000051);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams lParams;
		// 中间动画
		RelativeLayout layoutTop = new RelativeLayout(context);
		int width = DisplayUtils.getScreenWidth(context);
		lParams =  new LinearLayout.LayoutParams(width, width);
		lParams.topMargin = DisplayUtils.dp2px(context, 0);
		lParams.bottomMargin = DisplayUtils.dp2px(context, 35);
		layoutTop.setLayoutParams(lParams);

		WaterWaveView runView = new WaterWaveView(context);
		layoutTop.addView(runView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView animImage = new TextView(context);
		animImage.setBackgroundDrawable(StdResources.loadDrawable(context, 66007L, 7403L));
		animImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams) animImage.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutTop.addView(animImage);
		contentLayout.addView(layoutTop);
		runView.stop();
		runView.start();

		statusText = new TextView(context);
		statusText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		statusText.setGravity(Gravity.CENTER);
		statusText.setText("请将银行卡置于手机NFC感应区");
		statusText.setTextColor(0xff999999);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		contentLayout.addView(statusText);

		rootLayout.addView(contentLayout, contentParams);

		return rootLayout;

	}

	/**
	 * Picks the layout from the current orientation; any orientation value other than landscape or
	 * portrait gives null.
	 */
	protected View createLayout() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return createLandscapeLayout();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return createPortraitLayout();
		} else {
			return null;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only NDEF_DISCOVERED and TECH_DISCOVERED intents count as card taps. Intents with other
		// or empty actions return without touching cardReadEnabled.
		if (null == intent || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		if (!intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
				&& !intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
			return;
		}
		// 防止重复刷卡
		if (!cardReadEnabled) {
			return;
		}
		// Cleared before any work, so a second tap that arrives during this read is dropped. Every
		// failure path below, and in startCardRead and CardReadTask, sets it back to true. A
		// successful read leaves it false until the PIN dialog is cancelled or completed.
		cardReadEnabled = false;

		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Vibrates on every accepted tap, even when the tag then turns out to be null.
		vibrate();
		if (null == tag) {
			showToast("读卡失败，请重新刷卡");
			statusText.setText("请重新刷卡");
			messageHandler.sendEmptyMessage(100);
			cardReadEnabled = true;
			return;
		}
		try {
			// The connection is held by the shared NfcController, which startCardRead queries
			// next.
			NfcController.getInstance().connect(tag);
		} catch (IOException e) {
			e.printStackTrace();
			showToast("读卡失败，请重新刷卡");
			statusText.setText("请重新刷卡");
			messageHandler.sendEmptyMessage(100);
			cardReadEnabled = true;
			return;
		}
		startCardRead();
	}

	/**
	 * 开始读取卡内信息
	 */
	private void startCardRead() {
		// Sends 101 before checking the connection, so the not-connected path then sends 100 after
		// it.
		messageHandler.sendEmptyMessage(101);
		statusText.setText("正在读取银行卡信息，请稍候");

		// Checks the tag connection on the controller again before starting the background read;
		// the card may have left after the connect.
		if (!nfcManager.isTagConnected()) {
			showToast("卡已离开，请重新刷卡");
			statusText.setText("请重新刷卡");
			messageHandler.sendEmptyMessage(100);
			cardReadEnabled = true;
			return;
		}
		// A new task is made for each read because an AsyncTask instance can be executed only
		// once.
		readTask = new CardReadTask(this);
		readTask.execute();
	}

	/**
	 * 开启NFC设备
	 */
	private void checkNfcAdapter() {
		// With no adapter, the unsupported dialog is shown; an adapter that is switched off gets a
		// dialog offering to open settings; an enabled adapter shows nothing.
		nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
		if (null == nfcAdapter) {
			showNfcUnsupported();
		} else if (!nfcAdapter.isEnabled()) {
			showNfcDisabled();
		}
	}

	/**
	 * 设备不支持NFC
	 */
	private void showNfcUnsupported() {
		// 和显示错误差不多
		dismissDialog();
		// 确定按钮的事件
		SwiperCancelClickListener confrimClickListener = new SwiperCancelClickListener(this);
		dialog = new MessageDialog(this, "手机不支持NFC功能，无法使用", "确定", null, confrimClickListener, null, false);
		dialog.show();
	}

	/**
	 * NFC功能关闭
	 */
	private void showNfcDisabled() {
		// 和显示错误差不多
		dismissDialog();
		// 确定按钮的事件
		SwiperConfirmClickListener confrimClickListener = new SwiperConfirmClickListener(this);
		// 取消按钮的事件
		SwiperDismissClickListener dismissClickListener = new SwiperDismissClickListener(this);
		dialog = new MessageDialog(this, "手机NFC功能未开启，请先开启", "开启", "取消", confrimClickListener, dismissClickListener,
				false);
		dialog.show();
	}

	/**
	 * <p/>
	 * <p>
	 * 打开NFC设置界面
	 * </p>
	 */
	final void openNfcSettings() {
		try {
			// If no activity handles the NFC settings action, startActivity throws and the code
			// falls back to wireless settings. If that also fails, it shows a toast.
			startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
		} catch (Exception e) {
			try {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			} catch (Exception ex) {
				showToast("打开NFC设置界面失败，请手动打开");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 657 is forwarded: its result code and extras (or null when no data
		// came back) become this screen's result, and the screen finishes.
		if (requestCode == 657) {
			ActivityResultUtils.setResultAndFinish(this, resultCode, data != null ? data.getExtras() : null);
		}
	}

	/**
	 * <p/>
	 * <p>
	 * 取消退出
	 * </p>
	 *
	 */
	final void confirmAbort() {
		// Card reading is blocked while the abort prompt is open. The prompt's buttons and its
		// cancel each go to their own listener.
		cardReadEnabled = false;
		dismissDialog();
		// 关闭按钮的事件
		SwiperCloseClickListener dismissClickListener = new SwiperCloseClickListener(this);
		// 确定按钮的事件
		SwiperCancelAllClickListener confrimClickListener = new SwiperCancelAllClickListener(this);
		dialog = new MessageDialog(this, "您确定放弃本次支付？", "确定", "取消", confrimClickListener, dismissClickListener, true);
		dialog.setOnCancelListener(new SwiperDialogCancelListener(this));
		dialog.show();
	}

	/**
	 * <p/>
	 * <p>
	 * 返回支付结果
	 * </p>
	 *
	 */
	final void finishWithResult(String message) {
		Bundle bundle = new Bundle();
		bundle.putString("result", message);
		// The message is returned under the key "result", always with RESULT_OK.
		ActivityResultUtils.setResultAndFinish(this, Activity.RESULT_OK, bundle);
	}

	@Override
	protected void onDestroy() {
		// Sends 101 and cancels any open PIN dialog before super.onDestroy, so the dialog is not
		// left showing over a finishing activity.
		messageHandler.sendEmptyMessage(101);
		if (pinDialog != null) {
			pinDialog.cancel();
		}
		LogUtils.debug("Acme  [onDestroy] ");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a BACK press with no repeat count is handled: it opens the abort prompt, cancels
		// any PIN dialog, re-arms reading and returns true to consume the key. Other keys and
		// repeats get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmAbort();
			if (pinDialog != null) {
				pinDialog.cancel();
			}
			cardReadEnabled = true;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * <p/>
	 * <p>
	 * 显示错误提示对话框
	 * </p>
	 *
	 * @param message
	 */
	private void showError(String message) {
		// Replaces any open dialog. The button goes to SwiperErrorClickListener, and cancelling
		// the dialog goes to SwiperErrorCancelListener.
		dismissDialog();
		// 确定按钮的事件
		SwiperErrorClickListener confrimClickListener = new SwiperErrorClickListener(this);
		dialog = new MessageDialog(this, message, "确定", null, confrimClickListener, null, true);
		dialog.setOnCancelListener(new SwiperErrorCancelListener(this));
		dialog.show();
	}

	// -----------------------------------------------------------------------------------------------------
	// Start of
	// 'com.brivofen.nfc.ui.widget.PasswordCallback'
	// -----------------------------------------------------------------------------------------------------
	@Override
	public void onCancel() {
		// Cancelling the PIN entry re-arms card reading and restores the tap-card prompt.
		cardReadEnabled = true;
		statusText.setText("请将银行卡置于手机NFC感应区");
	}

	@Override
	public void onComplete(String pin) {
		// Reading is re-armed before submitting, so a new card tap is accepted while the payment
		// request is still pending.
		cardReadEnabled = true;
		statusText.setText("请将银行卡置于手机NFC感应区");
		submitPayment(pin);
	}

	// -----------------------------------------------------------------------------------------------------
	// End of 'com.brivofen.nfc.ui.widget.PasswordCallback'
	// -----------------------------------------------------------------------------------------------------

	/**
	 * 提交支付
	 * 
	 * @param pin
	 */
	private void submitPayment(String pin) {
		// Without a network the method ends with only a toast; cardReadEnabled is already true, so
		// the user can tap again.
		if (!NetworkUtils.isAvailable(this)) {
			showToast("网络连接不可用");
			return;
		}
		// The progress dialog cannot be cancelled by the user. The catch below dismisses it on a
		// build failure; once the request is sent, this method does not dismiss it.
		showProgress("正在支付，请稍候", false);
		RequestParams sendParams = new RequestParams();
		try {
			// 打包后的项目信息
			JSONObject packetObj = PaymentApi.buildProjectInfo(this);
			// 参数项
			String paramStr = "";
			// 数据项
			JSONObject dataObj = new JSONObject();
			// getString throws when merchantCode or orderId is missing, which sends control to the
			// catch. memberId uses optString and becomes an empty string instead.
			dataObj.put("merchantCode", payParams.getString("merchantCode"));
			dataObj.put("orderId", payParams.getString("orderId"));
			dataObj.put("cardNo", cardInfo.getCardNo());
			dataObj.put("isDevice", "1");
			// Each card field is encrypted on its own with encryptKey before the whole data object
			// is encrypted again below.
			dataObj.put("inputMode", EncryptUtils.encrypt(PayConfig.encryptKey, "051"));
			dataObj.put("pin", pin);
			dataObj.put("cardMedium", "1");
			dataObj.put("memberId", payParams.optString("memberId"));
			dataObj.put("track1", "");
			// 二磁道
			dataObj.put("track2", EncryptUtils.encrypt(PayConfig.encryptKey, cardInfo.getTrack2()));
			dataObj.put("track3", "");
			dataObj.put("icNumber", EncryptUtils.encrypt(PayConfig.encryptKey, cardInfo.getIcNumber()));
			// 卡片到期日
			dataObj.put("expire", EncryptUtils.encrypt(PayConfig.encryptKey, cardInfo.getExpire()));
			// ARQC
			dataObj.put("dcData", EncryptUtils.encrypt(PayConfig.encryptKey, cardInfo.getDcData()));

			// The data JSON, with its separately encrypted fields, is encrypted as a whole with
			// packKey. It is sent as packChiper next to the unencrypted merchantCode and token.
			String dataChiper = EncryptUtils.encrypt(PayConfig.packKey, dataObj.toString());
			JSONObject paramObj = new JSONObject();
			paramObj.put("merchantCode", payParams.getString("merchantCode"));
			paramObj.put("token", PayConfig.token);
			paramObj.put("packChiper", dataChiper);
			paramStr = paramObj.toString();

			// param carries paramObj as a JSON string, not as a nested object, and the whole
			// packet goes as one string under PACKET.
			packetObj.put("param", paramStr);
			sendParams.put("PACKET", packetObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgress();
			showError("数据格式异常");
			return;
		}
		// 发送请求
		PaymentApi.sendRequest(this, "pos/pay.do", sendParams, new TransResponseParser(), new PayRequestCallback(this));
	}

	/**
	 * Offers to pay again or cancel, replacing any open dialog; cancelling the dialog goes to
	 * SwiperFailCancelListener.
	 */
	final void showRetryDialog(String message) {
		dismissDialog();
		// 重新支付按钮的事件
		SwiperRetryClickListener retryClickListener = new SwiperRetryClickListener(this);
		// 取消支付按钮的事件
		SwiperFailClickListener cancelClickListener = new SwiperFailClickListener(this);
		dialog = new MessageDialog(this, message, "重新支付", "取消支付", retryClickListener, cancelClickListener, false);
		dialog.setOnCancelListener(new SwiperFailCancelListener(this));
		dialog.show();
	}
}

/*
 * Builds a bank-card PIN entry dialog with a title showing the card's tail digits, a payment
 * amount, six PIN cells and an on-screen numeric keypad, laid out differently for portrait and
 * landscape. onCreate picks the layout from the current orientation, and showPayment stores the
 * callback and writes the amount once show has built the views. Keypad keys are wired to listener
 * objects built with this dialog, while addSelection, removeSelection and reset track how many
 * cells are filled through keyButtons and selectedCount. Confirm is enabled only while all six
 * cells are filled, every dismiss resets that state, and encryptPin passes a non-empty PIN to Ur.
 */
package com.brivofen.nfc.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.common.core.util.DisplayUtils;
import com.common.core.util.CryptoUtils;
import com.brivofen.nfc.pay.StdResources;
import com.brivofen.nfc.utils.Ur;

import java.util.ArrayList;
import java.util.List;

public class PasswordDialog extends AlertDialog {

	/**
	 * Tail digits of the card, inserted into the title with %s; a null value is shown as the text
	 * "null".
	 */
	String cardTail = null;
	/**
	 * Dialog window height in pixels, written only by the landscape branch of setupContentView and
	 * then read by createLandscapeView as the keypad height; in portrait it stays 0.
	 */
	int dialogHeight = 0;
	Activity activity;

	/**
	 * Both listeners are created at construction with a reference to this dialog, and each
	 * instance is shared by every key of its kind across all keypad rows.
	 */
	View.OnClickListener deleteListener = new BackspaceClickListener(this);
	private View.OnClickListener digitListener = new DigitKeyClickListener(this);
	private TextView amountView;
	/**
	 * Callback handed in by showPayment; it is replaced on every call.
	 */
	PasswordCallback payment;
	private TextView errorView;
	private Button cancelButton;
	private Button confirmButton;
	String pinKey = null;
	/**
	 * The six PIN cells in left-to-right order; addSelection fills the lowest unselected index and
	 * removeSelection walks back from selectedCount - 1, so list order is display order.
	 */
	List<Button> keyButtons = new ArrayList<Button>();
	/**
	 * Number of filled PIN cells, kept between 0 and 6 by addSelection, removeSelection and reset.
	 */
	int selectedCount = 0;
	/**
	 * Keypad digit text size in sp.
	 */
	int keyTextSize = 24;
	/**
	 * Background of each keypad row; it shows through the small margins between keys and appears
	 * as divider lines.
	 */
	int backgroundColor = 0xff999999;

	/**
	 * Only stores its arguments; no views exist until onCreate runs on the first show.
	 */
	public PasswordDialog(Activity activity, String cardTail) {
		super(activity);
		this.activity = activity;
		this.cardTail = cardTail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view field, including confirmButton and amountView, is assigned inside this call,
		// so methods that touch them depend on onCreate having run.
		setupContentView();
	}

	/**
	 * Configures the window, then builds the layout that matches the orientation; if the
	 * orientation is neither landscape nor portrait, no content view is set and the button fields
	 * stay null.
	 */
	private void setupContentView() {

		// 根据横竖屏先设置下窗口大小或位置
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Display display =
					activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p =
					getWindow().getAttributes(); // 获取对话框当前的参数值
			p.width = display.getWidth(); // 宽度为屏幕宽度
			p.gravity = Gravity.BOTTOM; // 设置重力

			// Example: 1080 px display height, 50dp = 100 px at density 2 and a 60 px status bar
			// give 1080 - 100 - 60 = 920 px.
			p.height = display.getHeight() - DisplayUtils.dp2px(activity, 50) - getStatusBarHeight(activity); // 高度为屏幕高度-50dp-状态栏高度
			// Must be stored before createLandscapeView runs, because the keypad there is sized to
			// this height.
			dialogHeight = p.height;
			getWindow().setAttributes(p); // 设置生效

			// This step runs in both branches before the keypad buttons, which are passed to
			// Ur.initNative, are created.
			Ur.f57F6233905987130(CryptoUtils.randomKey(32));

			setContentView(createLandscapeView());
			setCanceledOnTouchOutside(false);// 点击对话框外部时不消失

		} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Display display =
					activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p =
					getWindow().getAttributes(); // 获取对话框当前的参数值
			// Only the width is forced in portrait; height and gravity keep the dialog defaults.
			p.width = display.getWidth(); // 宽度为屏幕宽度
			getWindow().setAttributes(p); // 设置生效

			Ur.f57F6233905987130(CryptoUtils.randomKey(32));

			setContentView(createPortraitView());
			setCanceledOnTouchOutside(false);// 点击对话框外部时不消失
		}

	}

	/**
	 * Keypad pinned to the bottom of a full-size RelativeLayout, with the amount/PIN panel stacked
	 * above it and centered horizontally.
	 */
	private View createPortraitView() {
		RelativeLayout rootView = new RelativeLayout(activity);
		rootView.setGravity(Gravity.CENTER_HORIZONTAL);
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout root5 = new LinearLayout(activity);
		root5.setGravity(Gravity.CENTER_HORIZONTAL);
		root5.setOrientation(LinearLayout.VERTICAL);
		LayoutParams paramsRoot5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Fixed view id given to the keypad container so the panel column can be positioned
		// relative to it with RelativeLayout rules.
		int rid2 = 0x01233300;

		LinearLayout container6 = new LinearLayout(activity);
		container6.setId(rid2);
		container6.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams paramsContainer6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		paramsContainer6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container6.setLayoutParams(paramsContainer6);

		// Rows are added top to bottom: 1-3, 4-6, 7-9, then blank, 0 and delete.
		addRowOne(container6);
		addRowTwo(container6);
		addRowThree(container6);
		addRowFour(container6);

		rootView.addView(container6); // 数字键盘

		RelativeLayout panelHolder = new RelativeLayout(activity);
		panelHolder.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Minimums of 330dp by 200dp keep the panel from shrinking to its content on narrow
		// screens.
		panel.setMinimumWidth(DisplayUtils.dp2px(activity, 330));

		panel.setMinimumHeight(DisplayUtils.dp2px(activity, 200));

		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.CENTER;

		panel.setBackgroundDrawable(StdResources.loadDrawable(activity, 0x0000ff5b, 0x0000014fL));
		panel.setLayoutParams(panelParams);

		TextView titleView = new TextView(activity);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		int titleMargin = DisplayUtils.dp2px(activity, 15);

		titleParams.setMargins(0, titleMargin, 0, titleMargin);
		titleView.setLayoutParams(titleParams);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.argb(255, 0x88, 0x88, 0x88));

		titleView.setText(String.format("请输入银行卡密码(尾号%s)", cardTail));
		panel.addView(titleView); // 标题：请输入密码

		RelativeLayout amountBar = new RelativeLayout(activity);
		amountBar.setPadding(DisplayUtils.dp2px(activity, 20), 0, DisplayUtils.dp2px(activity, 20), 0);
		amountBar.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramsAmountBar;

		{
			TextView tarLabel = new TextView(activity);
			tarLabel.setText("支付金额");
			tarLabel.setGravity(Gravity.CENTER);
			tarLabel.setTextColor(0xff333333);
			tarLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			paramsAmountBar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tarLabel.setLayoutParams(paramsAmountBar);
			((RelativeLayout.LayoutParams) tarLabel.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

			amountBar.addView(tarLabel);

			amountView = new TextView(activity);
			// Placeholder amount; showPayment replaces it with a two-decimal value after show.
			amountView.setText(String.format("￥%f", 0f));
			amountView.setGravity(Gravity.CENTER);
			amountView.setTextColor(0xffeb4c3d);
			amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			paramsAmountBar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			amountView.setLayoutParams(paramsAmountBar);
			((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			// This second params object replaces the first, so the rules that take effect are the
			// two added below: vertically centered and aligned right.
			paramsAmountBar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			amountView.setLayoutParams(paramsAmountBar);

			((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			amountBar.addView(amountView);

		}

		panel.addView(amountBar, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); // 提供行容器

		((LinearLayout.LayoutParams) amountBar.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(activity, 8); // 设置下方的边距

		errorView = new TextView(activity);
		errorView.setTextColor(0xffeb4c3d);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		panel.addView(errorView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) errorView.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(activity, 3);
		// Hidden and taking no space by default; nothing in the shown layout code makes it
		// visible.
		errorView.setVisibility(View.GONE);

		LinearLayout pwdBar = new LinearLayout(activity);
		pwdBar.setOrientation(LinearLayout.HORIZONTAL);
		pwdBar.setPadding(DisplayUtils.dp2px(activity, 20), 0, DisplayUtils.dp2px(activity, 20), 0);
		panel.addView(pwdBar, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); // 密码输入框的容器

		// A negative left margin of 2dp on every cell makes neighbouring cells overlap by that
		// much instead of leaving a gap.
		int margin = -DisplayUtils.dp2px(activity, 2);

		// 六个密码框共用同一组布局参数
		LinearLayout.LayoutParams pwdButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// One params object is shared by all six cells, so any later change to it affects every
		// cell at once.
		pwdButtonParams.leftMargin = margin;
		pwdButtonParams.weight = 1f;

		// Each cell is appended to keyButtons as it is added to the bar, so index i is the i-th
		// cell from the left.
		for (int i = 0; i < 6; i++) {
			Button pwdButton = new Button(activity);
			pwdButton.setGravity(Gravity.CENTER);
			pwdButton.setMinimumHeight(DisplayUtils.dp2px(activity, 45));
			pwdButton.setEnabled(true);
			pwdButton.setBackgroundDrawable(StdResources
					.loadDrawableBounds(activity, 0x000125b2, 0x000000bf, 0x00006f3b,
							0x000001a6L, 0x000070e5, 0x000001a6L));
			keyButtons.add(pwdButton);

			pwdBar.addView(pwdButton, pwdButtonParams);
		}

		LinearLayout barBottom = new LinearLayout(activity); // 底部区域
		barBottom.setOrientation(LinearLayout.HORIZONTAL);
		barBottom.setGravity(Gravity.CENTER_HORIZONTAL);

		{
			// Margins of 20dp at the sides and 15dp above and below separate the button bar from
			// the PIN cells and the panel edge.
			LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			paramsBottom
					.setMargins(DisplayUtils.dp2px(activity, 20), DisplayUtils.dp2px(activity, 15), DisplayUtils.dp2px(activity, 20), DisplayUtils.dp2px(activity, 15));
			paramsBottom.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			barBottom.setLayoutParams(paramsBottom);

			int marginWidth = DisplayUtils.dp2px(activity, 20);

			cancelButton = new Button(activity);

			LinearLayout.LayoutParams paramsCancelBtn = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, 1f);
			paramsCancelBtn.weight = 1;
			paramsCancelBtn.height = DisplayUtils.dp2px(activity, 50);
			paramsCancelBtn.gravity = Gravity.CENTER;
			paramsCancelBtn.setMargins(0, 0, marginWidth, 0);
			cancelButton.setLayoutParams(paramsCancelBtn);
			cancelButton.setTextColor(Color.argb(255, 0x55, 0x55, 0x55));
			cancelButton.setTextSize(18f);
			cancelButton.setText("取消");
			cancelButton.setBackgroundDrawable(StdResources.loadDrawable(activity, 0x000003daL,
					0x0000018aL));
			cancelButton.setOnClickListener(new CloseClickListener(this));
			barBottom.addView(cancelButton);

			confirmButton = new Button(activity);
			LinearLayout.LayoutParams paramsConfirmBtn = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, 1f);

			paramsConfirmBtn.height = DisplayUtils.dp2px(activity, 50);

			paramsConfirmBtn.weight = 1;

			paramsConfirmBtn.gravity = Gravity.CENTER;
			paramsConfirmBtn.setMargins(0, 0, 0, 0);

			confirmButton.setLayoutParams(paramsConfirmBtn);
			confirmButton.setTextSize(18f);

			confirmButton.setTextColor(StdResources.loadColorStateList(
					Color.WHITE, Color.WHITE, Color.WHITE, 0xffadadad));
			// Confirm starts disabled and is re-enabled only when selectedCount reaches 6.
			confirmButton.setEnabled(false);
			confirmButton.setText("确定");
			confirmButton.setBackgroundDrawable(StdResources.loadDrawableBounds(activity,
					0x000006bdL, 0x0000015fL, 0x000006bdL, 0x0000015fL,
					0x00000568L, 0x00000151L));

			confirmButton.setOnClickListener(new ConfirmClickListener(this));
			barBottom.addView(confirmButton);
		}

		panel.addView(barBottom);

		panelHolder.addView(panel);

		paramsRoot5.leftMargin = DisplayUtils.dp2px(activity, 15);
		paramsRoot5.rightMargin = DisplayUtils.dp2px(activity, 15);
		// Places the panel column directly above the keypad by its id, lifted a further 40dp by
		// the bottom margin set below.
		paramsRoot5.addRule(RelativeLayout.ABOVE, rid2);
		paramsRoot5.addRule(RelativeLayout.CENTER_HORIZONTAL);

		paramsRoot5.bottomMargin = DisplayUtils.dp2px(activity, 40);
		root5.setLayoutParams(paramsRoot5);
		root5.addView(panelHolder);

		rootView.addView(root5);
		return rootView;
	}

	/**
	 * Returns the status bar height in pixels, first from the top of the window's visible display
	 * frame and, when that is 0, from the platform's internal dimension resource read by
	 * reflection.
	 */
	public static int getStatusBarHeight(Activity activity) {
		int statusHeight = 0;
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is 0 when the window has not been laid out yet or draws
		// under the status bar, which is the case the fallback handles.
		statusHeight = frame.top;

		// 可见区域顶部为0时，通过反射读取系统的状态栏高度
		if (0 == statusHeight) {
			Class<?> dimenClass;
			try {
				// Loads the internal R$dimen class, reads its static status_bar_height field as a
				// resource id, and resolves that id to a pixel size.
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimens = dimenClass.newInstance();
				int statusBarHeightId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimens).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		// If any reflection step throws one of the caught exceptions, the stack trace is printed
		// and 0 is returned, so the landscape height computation subtracts nothing for the status
		// bar.
		return statusHeight;
	}

	/**
	 * Side-by-side layout: keypad on the right taking 2/5 of the screen width and the full dialog
	 * height, panel on the left in the remaining 3/5, both centered vertically.
	 */
	private View createLandscapeView() {
		RelativeLayout rootView = new RelativeLayout(activity);
		rootView.setGravity(Gravity.CENTER_VERTICAL);
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout root5 = new LinearLayout(activity);
		root5.setGravity(Gravity.CENTER_HORIZONTAL);
		root5.setOrientation(LinearLayout.VERTICAL);
		LayoutParams paramsRoot5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		int screenHeight = DisplayUtils.getScreenHeight(activity);
		// On screens 480 px tall or less the panel column gets 16dp above and below, and later
		// steps shrink the panel and PIN cells to fit.
		if (screenHeight <= 480) {
			paramsRoot5.topMargin = DisplayUtils.dp2px(activity, 16);
			paramsRoot5.bottomMargin = DisplayUtils.dp2px(activity, 16);
		}

		int rid2 = 0x01233300;

		LinearLayout container6 = new LinearLayout(activity);
		container6.setId(rid2);
		container6.setOrientation(LinearLayout.VERTICAL);
		int screenWidth = DisplayUtils.getScreenWidth(activity);
		// Example: a 1920 px wide screen gives 2 * 1920 / 5 = 768 px for the keypad and 3 * 1920 /
		// 5 = 1152 px for the panel; multiplying before dividing keeps the integer result exact
		// for widths divisible by 5.
		int keypadWidth = 2 * screenWidth / 5;
		RelativeLayout.LayoutParams paramsContainer6 = new RelativeLayout.LayoutParams(keypadWidth, dialogHeight);

		paramsContainer6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsContainer6.addRule(RelativeLayout.CENTER_VERTICAL);
		container6.setLayoutParams(paramsContainer6);
		// Passing true gives each row weight 1 and a 1-pixel key gap, so the four rows share the
		// dialog height equally beyond their 60dp base.
		addRowOne(container6, true);
		addRowTwo(container6, true);
		addRowThree(container6, true);
		addRowFour(container6, true);

		rootView.addView(container6); // 数字键盘

		RelativeLayout panelHolder = new RelativeLayout(activity);
		int width = 3 * screenWidth / 5;
		panelHolder.setLayoutParams(new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setMinimumWidth(DisplayUtils.dp2px(activity, 340));

		// Minimum height drops from 200dp to 170dp on screens at most 480 px tall.
		panel.setMinimumHeight(DisplayUtils.dp2px(activity, DisplayUtils.getScreenHeight(activity) <= 480 ? 170 : 200));

		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setPadding(DisplayUtils.dp2px(activity, 8), 0, DisplayUtils.dp2px(activity, 8), 0);
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.CENTER_HORIZONTAL;

		panel.setBackgroundDrawable(StdResources.loadDrawable(activity, 0x0000ff5b, 0x0000014fL));
		panel.setLayoutParams(panelParams);

		TextView titleView = new TextView(activity);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		int titleMargin = DisplayUtils.dp2px(activity, 15);

		titleParams.setMargins(0, titleMargin, 0, titleMargin);
		titleView.setLayoutParams(titleParams);

		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.argb(255, 0x88, 0x88, 0x88));
		titleView.setText(String.format("请输入银行卡密码(尾号%s)", cardTail));
		panel.addView(titleView); // 标题：请输入密码

		RelativeLayout amountBar = new RelativeLayout(activity);
		amountBar.setPadding(DisplayUtils.dp2px(activity, 20), 0, DisplayUtils.dp2px(activity, 20), 0);
		amountBar.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramsAmountBar;

		{
			TextView tarLabel = new TextView(activity);
			tarLabel.setText("支付金额");
			tarLabel.setGravity(Gravity.CENTER);
			tarLabel.setTextColor(0xff333333);
			tarLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			paramsAmountBar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tarLabel.setLayoutParams(paramsAmountBar);
			((RelativeLayout.LayoutParams) tarLabel.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

			amountBar.addView(tarLabel);

			amountView = new TextView(activity);
			amountView.setText(String.format("￥%f", 0f));
			amountView.setGravity(Gravity.CENTER);
			amountView.setTextColor(0xffeb4c3d);
			amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			paramsAmountBar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			amountView.setLayoutParams(paramsAmountBar);
			((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			paramsAmountBar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			amountView.setLayoutParams(paramsAmountBar);

			((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			amountBar.addView(amountView);

		}

		// Unlike the portrait builder, the row params are set before addView, and the bottom
		// margin below is then applied to that same object.
		amountBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		panel.addView(amountBar); // 提供行容器

		((LinearLayout.LayoutParams) amountBar.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(activity, 8); // 设置下方的边距

		errorView = new TextView(activity); // 错误文本
		errorView.setTextColor(0xffeb4c3d);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		panel.addView(errorView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) errorView.getLayoutParams()).bottomMargin = DisplayUtils.dp2px(activity, 3);
		errorView.setVisibility(View.GONE);

		LinearLayout pwdBar = new LinearLayout(activity);
		pwdBar.setOrientation(LinearLayout.HORIZONTAL);
		pwdBar.setPadding(DisplayUtils.dp2px(activity, 20), 0, DisplayUtils.dp2px(activity, 20), 0);
		panel.addView(pwdBar, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); // 密码框的容器

		int margin = -DisplayUtils.dp2px(activity, 2);

		// 六个密码框共用同一组布局参数
		LinearLayout.LayoutParams pwdButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screenHeight <= 480 ? DisplayUtils.dp2px(activity, 40) : LayoutParams.WRAP_CONTENT);
		// The shared cell params are 40dp tall when the screen is at most 480 px high and wrap
		// content otherwise; the 45dp minimum height set on each cell still applies.
		pwdButtonParams.leftMargin = margin;
		pwdButtonParams.weight = 1f;

		for (int i = 0; i < 6; i++) {
			Button pwdButton = new Button(activity);
			pwdButton.setGravity(Gravity.CENTER);
			pwdButton.setMinimumHeight(DisplayUtils.dp2px(activity, 45));
			pwdButton.setEnabled(true);
			pwdButton.setBackgroundDrawable(StdResources
					.loadDrawableBounds(activity, 0x000125b2, 0x000000bf, 0x00006f3b,
							0x000001a6L, 0x000070e5, 0x000001a6L));
			keyButtons.add(pwdButton);

			pwdBar.addView(pwdButton, pwdButtonParams);
		}

		LinearLayout barBottom = new LinearLayout(activity); // 底部区域
		barBottom.setOrientation(LinearLayout.HORIZONTAL);
		barBottom.setGravity(Gravity.CENTER_HORIZONTAL);

		{
			LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			paramsBottom
					.setMargins(DisplayUtils.dp2px(activity, 20), DisplayUtils.dp2px(activity, 15), DisplayUtils.dp2px(activity, 20), DisplayUtils.dp2px(activity, 15));
			paramsBottom.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			barBottom.setLayoutParams(paramsBottom);

			int marginWidth = DisplayUtils.dp2px(activity, 20);

			cancelButton = new Button(activity);

			LinearLayout.LayoutParams paramsCancelBtn = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, 1f);
			paramsCancelBtn.weight = 1;
			paramsCancelBtn.height = DisplayUtils.dp2px(activity, 50);
			paramsCancelBtn.gravity = Gravity.CENTER;
			paramsCancelBtn.setMargins(0, 0, marginWidth, 0);
			cancelButton.setLayoutParams(paramsCancelBtn);
			cancelButton.setTextColor(Color.argb(255, 0x55, 0x55, 0x55));
			cancelButton.setTextSize(18f);
			cancelButton.setText("取消");
			cancelButton.setBackgroundDrawable(StdResources.loadDrawable(activity, 0x000003daL,
					0x0000018aL));
			cancelButton.setOnClickListener(new CloseClickListener(this));
			barBottom.addView(cancelButton);

			confirmButton = new Button(activity);
			LinearLayout.LayoutParams paramsConfirmBtn = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, 1f);

			paramsConfirmBtn.height = DisplayUtils.dp2px(activity, 50);

			paramsConfirmBtn.weight = 1;

			paramsConfirmBtn.gravity = Gravity.CENTER;
			paramsConfirmBtn.setMargins(0, 0, 0, 0);

			confirmButton.setLayoutParams(paramsConfirmBtn);
			confirmButton.setTextSize(18f);

			confirmButton.setTextColor(StdResources.loadColorStateList(
					Color.WHITE, Color.WHITE, Color.WHITE, 0xffadadad));
			confirmButton.setEnabled(false);
			confirmButton.setText("确定");
			confirmButton.setBackgroundDrawable(StdResources.loadDrawableBounds(activity,
					0x000006bdL, 0x0000015fL, 0x000006bdL, 0x0000015fL,
					0x00000568L, 0x00000151L));

			// Landscape attaches a SubmitClickListener here, whereas the portrait builder attaches
			// a ConfirmClickListener; both are constructed with this dialog.
			confirmButton.setOnClickListener(new SubmitClickListener(this)); // 点击确定按钮
			barBottom.addView(confirmButton);

		}

		panel.addView(barBottom);

		panelHolder.addView(panel);

		paramsRoot5.leftMargin = DisplayUtils.dp2px(activity, 15);
		paramsRoot5.rightMargin = DisplayUtils.dp2px(activity, 15);
		// Places the panel column to the left of the keypad by its id, so it fills the width the
		// keypad leaves.
		paramsRoot5.addRule(RelativeLayout.LEFT_OF, rid2);
		paramsRoot5.addRule(RelativeLayout.CENTER_VERTICAL);

		root5.setLayoutParams(paramsRoot5);
		root5.addView(panelHolder);

		rootView.addView(root5);
		return rootView;
	}

	/**
	 * Clears every filled cell, sets the count back to 0 and disables confirm. Cells that are not
	 * selected are left as they are.
	 */
	public void reset() {
		Ur.c0E3E286253A54697();

		// Clears each selected cell with state 0; a disabled cell (state 2) is not selected, so it
		// keeps its disabled state here.
		for (int i = 0; i < keyButtons.size(); i++) {
			Button btn = keyButtons.get(i);
			if (btn.isSelected()) {
				setButtonState(btn, 0);
			}
		}

		// The count is set to 0 directly rather than decremented, so it is correct even if it had
		// drifted from the cell states.
		selectedCount = 0;
		// Reads confirmButton, so reset needs the content view to have been built; calling it
		// before the first show finds the field still null.
		confirmButton.setEnabled(false);
	}

	@Override
	public void dismiss() {
		// Every dismissal ends with reset, so the next show starts with empty cells and confirm
		// disabled.
		super.dismiss();
		reset();
	}

	/**
	 * show comes before the amount is written because amountView is only created in onCreate
	 * during the first show; the null check covers the case where no layout was built.
	 */
	public void showPayment(PasswordCallback paymentParam, float amount) {
		this.payment = paymentParam;
		show();
		if (amountView != null) {
			// The amount is in hundredths: 1234 becomes 12.34 and is shown as "￥12.34"; float
			// division keeps the fraction.
			amountView.setText(String.format("￥%.2f", amount / 100));
		}

	}

	public void setPinKey(String key) {
		this.pinKey = key;
	}

	/**
	 * Returns null for a null or empty PIN without calling Ur; any other value is passed on as is.
	 */
	public String encryptPin(String pin) { // 输入密码完成后密码加密
		if (TextUtils.isEmpty(pin)) {
			return null;
		}

		return Ur.h218A291B6D5EA418(pin);
	}

	/**
	 * Fills the first unselected cell from the left and stops; with all six already selected the
	 * loop finds nothing and nothing changes.
	 */
	final void addSelection() {
		for (int i = 0; i < keyButtons.size(); i++) {
			Button btn = keyButtons.get(i);
			if (!btn.isSelected()) {
				this.setButtonState(btn, 1);
				selectedCount += 1;
				// Example: the count goes from 5 to 6, so confirm is enabled; from 2 to 3 it stays
				// disabled.
				confirmButton.setEnabled(selectedCount == 6);
				break;
			}
		}

	}

	final int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Does nothing when no cells are filled; otherwise clears one selected cell, normally the
	 * rightmost filled one.
	 */
	final void removeSelection() {
		if (selectedCount != 0) {
			// Runs before the scan, turning every disabled cell into a selected one so the scan
			// below can find it.
			this.restoreDisabledButtons();
			// The scan starts at index selectedCount - 1, the last cell addSelection would have
			// filled. Example: count 3 looks at index 2 first, clears it and leaves the count at 2
			// with confirm disabled.
			for (int i = selectedCount - 1; i >= 0; i--) {
				Button btn = keyButtons.get(i);

				if (btn.isSelected()) {
					this.setButtonState(btn, 0);
					selectedCount -= 1;
					confirmButton.setEnabled(selectedCount == 6);
					break;
				}
			}
		}
	}

	/**
	 * Maps a state code to the cell's flags: 2 is disabled and unselected, 1 is selected and
	 * enabled, and any other value, including 0, is unselected and enabled.
	 */
	private void setButtonState(Button btn, int state) {
		if (state == 2) {
			btn.setEnabled(false);
			btn.setSelected(false);
		} else if (state == 1) {
			btn.setSelected(true);
			btn.setEnabled(true);
		} else {
			btn.setSelected(false);
			btn.setEnabled(true);
		}
	}

	/**
	 * Every disabled cell is set to state 1, so afterwards it counts as selected and enabled;
	 * enabled cells are left as they are.
	 */
	private void restoreDisabledButtons() {
		for (int i = 0; i < keyButtons.size(); i++) {
			if (!keyButtons.get(i).isEnabled()) {
				this.setButtonState(keyButtons.get(i), 1);
			} else {
				continue;
			}
		}

	}

	/**
	 * Portrait entry point; uses the portrait key gap and a fixed 60dp row height.
	 */
	private void addRowOne(LinearLayout container) {
		this.addRowOne(container, false);
	}

	/**
	 * Builds keys 1 to 3 as equally weighted buttons in one horizontal row and appends the row to
	 * the container.
	 */
	private void addRowOne(LinearLayout container,
			boolean useLandscapeSetting) {
		LinearLayout.LayoutParams parentParams;
		LinearLayout.LayoutParams params1;
		// Key gap: a single pixel in landscape, or 0.7dp converted to pixels in portrait.
		int margin2 = useLandscapeSetting ? 1 : DisplayUtils.dp2px(activity, 0.7f);

		LinearLayout l1 = new LinearLayout(activity);
		l1.setBackgroundColor(backgroundColor);
		// Rows are 60dp tall; in landscape the extra weight lets them also share any leftover
		// container height equally.
		parentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(activity, 60));
		if (useLandscapeSetting) {
			parentParams.weight = 1f;
		}
		l1.setLayoutParams(parentParams);
		l1.setOrientation(LinearLayout.HORIZONTAL);

		params1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		params1.weight = 1;
		// Only a right margin here, since the first row needs no gap above it; the gap reveals the
		// row's background color between keys.
		params1.setMargins(0, 0, margin2, 0);

		for (int i = 0; i < 3; i++) {
			Button btn1 = new Button(activity);
			btn1.setLayoutParams(params1);
			btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
			btn1.setTextColor(0xff333333);
			btn1.setBackgroundDrawable(StdResources.loadDrawableSized(activity, -1,
					0xffeeeeee));
			// Label is i + 1, so indices 0 to 2 give "1" to "3".
			btn1.setText(String.valueOf(i + 1));
			btn1.setOnClickListener(digitListener);
			Ur.initNative(btn1);
			l1.addView(btn1);
		}

		container.addView(l1);
	}

	private void addRowTwo(LinearLayout container) {
		this.addRowTwo(container, false);
	}

	/**
	 * Same structure as the first row for keys 4 to 6, with the key gap also applied above the row
	 * and above each key.
	 */
	private void addRowTwo(LinearLayout container,
			boolean useLandscapeSetting) {
		LinearLayout.LayoutParams parentParams;
		LinearLayout.LayoutParams params1;
		int margin2 = useLandscapeSetting ? 1 : DisplayUtils.dp2px(activity, 0.7f);

		LinearLayout l1 = new LinearLayout(activity);
		l1.setBackgroundColor(backgroundColor);
		parentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(activity, 60));
		// Top margin separates this row from the one above with the same gap used between keys.
		parentParams.topMargin = margin2;
		if (useLandscapeSetting) {
			parentParams.weight = 1f;
		}

		l1.setLayoutParams(parentParams);
		l1.setOrientation(LinearLayout.HORIZONTAL);

		params1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		params1.weight = 1;
		params1.setMargins(0, margin2, margin2, 0);

		// Index i runs from 3 to 5, so i + 1 labels the keys "4", "5" and "6".
		for (int i = 3; i < 6; i++) {
			Button btn1 = new Button(activity);
			btn1.setLayoutParams(params1);
			btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
			btn1.setTextColor(0xff333333);
			btn1.setBackgroundDrawable(StdResources.loadDrawableSized(activity, -1,
					0xffeeeeee));
			btn1.setText(String.valueOf(i + 1));
			btn1.setOnClickListener(digitListener);
			Ur.initNative(btn1);
			l1.addView(btn1);
		}

		container.addView(l1);
	}

	private void addRowThree(LinearLayout container) {
		this.addRowThree(container, false);
	}

	/**
	 * Same structure as the second row for keys 7 to 9.
	 */
	private void addRowThree(LinearLayout container,
			boolean useLandscapeSetting) {
		LinearLayout.LayoutParams parentParams;
		LinearLayout.LayoutParams params1;
		int margin2 = useLandscapeSetting ? 1 : DisplayUtils.dp2px(activity, 0.7f);

		LinearLayout l1 = new LinearLayout(activity);
		l1.setBackgroundColor(backgroundColor);
		parentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(activity, 60));
		if (useLandscapeSetting) {
			parentParams.weight = 1f;
		}

		parentParams.topMargin = margin2;
		l1.setLayoutParams(parentParams);
		l1.setOrientation(LinearLayout.HORIZONTAL);

		params1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		params1.setMargins(0, margin2, margin2, 0);
		params1.weight = 1;

		// Index i runs from 6 to 8, so i + 1 labels the keys "7", "8" and "9".
		for (int i = 6; i < 9; i++) {
			Button btn1 = new Button(activity);
			btn1.setLayoutParams(params1);
			btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
			btn1.setTextColor(0xff333333);
			btn1.setBackgroundDrawable(StdResources.loadDrawableSized(activity, -1,
					0xffeeeeee));
			btn1.setText(String.valueOf(i + 1));
			btn1.setOnClickListener(digitListener);
			Ur.initNative(btn1);
			l1.addView(btn1);
		}

		container.addView(l1);
	}

	private void addRowFour(LinearLayout container) {
		this.addRowFour(container, false);
	}

	/**
	 * Bottom row: an empty cell on the left, the 0 key in the middle and a delete cell on the
	 * right, all sharing one params object so they stay equal in width.
	 */
	private void addRowFour(LinearLayout container,
			boolean useLandscapeSetting) {
		LinearLayout.LayoutParams parentParams;
		LinearLayout.LayoutParams params1;
		int margin2 = useLandscapeSetting ? 1 : DisplayUtils.dp2px(activity, 0.7f);

		LinearLayout l1 = new LinearLayout(activity);
		l1.setBackgroundColor(backgroundColor);
		parentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(activity, 60));
		parentParams.topMargin = margin2;
		if (useLandscapeSetting) {
			parentParams.weight = 1f;
		}

		l1.setLayoutParams(parentParams);
		l1.setOrientation(LinearLayout.HORIZONTAL);

		params1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		params1.weight = 1;
		params1.setMargins(0, margin2, margin2, 0);

		for (int i = 0; i < 2; i++) {
			Button btn1 = new Button(activity);
			btn1.setLayoutParams(params1);
			btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
			btn1.setTextColor(0xff333333);
			// The left cell gets a plain color background, has no text and no listener, and only
			// keeps the grid aligned.
			if (i == 0) {
				btn1.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
			} else {
				btn1.setBackgroundDrawable(StdResources
						.loadDrawableSized(activity, -1, 0xffeeeeee));
			}

			// Only the middle cell becomes a digit key, labelled "0" and wired to the shared digit
			// listener.
			if (i == 1) {
				btn1.setText(String.valueOf(0));
				Ur.initNative(btn1);
				btn1.setOnClickListener(digitListener);
			}

			l1.addView(btn1);
		}

		// The delete key is a RelativeLayout rather than a Button so an image can be centered
		// inside it.
		RelativeLayout deleteBtn = new RelativeLayout(activity);
		deleteBtn.setLayoutParams(params1);
		deleteBtn.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
		deleteBtn.setGravity(Gravity.CENTER);

		ImageView img = new ImageView(activity);
		img.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) img.getLayoutParams()).addRule(
				RelativeLayout.CENTER_IN_PARENT);
		img.setBackgroundDrawable(StdResources.loadDrawableRect(activity, 0x0000728fL,
				0x000000e0L, 0x00007373L, 0x00000102L));
		deleteBtn.addView(img);

		deleteBtn.setOnClickListener(deleteListener);

		// The image gets the same listener as its parent, so a tap that lands on the icon itself
		// triggers delete as well.
		img.setOnClickListener(deleteListener);

		l1.addView(deleteBtn);

		container.addView(l1);
	}

}

/*
 * Builds a payment-success screen entirely in code and returns a result bundle to the caller when
 * the user leaves. initialize first builds the layout that fits the current orientation, then
 * reads a serialized PayResult and a JSON string of pay parameters from the launching Intent, and
 * binds both to the views. onConfigurationChanged builds a fresh layout and rebinds, because every
 * build replaces the TextView fields with new, unfilled views. The amount and time come from
 * PayResult, while the merchant name, goods name and order id come from the JSON params. The first
 * Back press packs six PayResult fields into JSON and finishes through ActivityResultUtils with
 * code 25.
 */
package com.brivofen.nfc.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.core.LogUtils;
import com.common.core.util.ActivityResultUtils;
import com.common.core.util.DisplayUtils;
import com.brivofen.nfc.model.PayResult;
import com.brivofen.nfc.pay.StdResources;
import com.brivofen.nfc.ui.widget.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayResultActivity extends BaseActivity {
  /**
   * Each layout build reassigns these view fields, so they always point at the views of the most
   * recently built layout; bindPayData must run after every build to fill them.
   */
  private TextView totalAmountView;
  private TextView merchantNameView;
  private TextView goodsNameView;
  private TextView orderIdView;
  private TextView transTimeView;
  private Button finishButton;
  /**
   * Set once in initialize and kept across orientation changes; it supplies the displayed amount
   * and time, and every field of the JSON sent back by returnPayResult.
   */
  private PayResult payResult;
  /**
   * Starts as an empty object, not null, so bindPayData's optString lookups still have an object
   * to query when the params string fails to parse.
   */
  private JSONObject payParams = new JSONObject();

  /**
   * The order matters: setContentView(createContentView()) assigns the view fields before the
   * extras are read, so bindPayData has views to write into.
   */
  @Override protected void initialize(Bundle arguments) {
    super.initialize(arguments);
    setContentView(createContentView());
    if (getIntent() != null) {
      // The extra must be stored under "PAYRESULT_KEY" as a serializable PayResult, or the cast
      // fails.
      payResult = (PayResult) getIntent().getExtras().getSerializable("PAYRESULT_KEY");
      try {
        // The params extra is a JSON string; bindPayData later reads only its merchantName,
        // goodsName and outOrderId keys.
        payParams = new JSONObject(getIntent().getStringExtra("PAYPARAM_KEY"));
      } catch (JSONException e) {
        e.printStackTrace();
        // The dialog is shown but initialize does not return, so binding still runs with whatever
        // data was parsed.
        showErrorDialog("数据格式不正确");
      }
    }
    // This runs after both the layout and the data are in place. Unreadable params leave payParams
    // empty, so their fields show blank behind the error dialog.
    bindPayData();
  }

  /**
   * When this callback arrives in place of a restart, the fields and payResult survive, and only
   * the view tree is rebuilt for the new orientation.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Any orientation other than landscape or portrait keeps the current layout, and the
    // bindPayData call below rewrites its existing views.
    if (this.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE) {
      LogUtils.debug("Examplecorp  [ORIENTATION_LANDSCAPE] ");
      setContentView(createLandscapeLayout());
    } else if (this.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_PORTRAIT) {
      LogUtils.debug("Examplecorp  [ORIENTATION_PORTRAIT] ");
      setContentView(createPortraitLayout());
    }
    // Needed after either rebuild: the new views show only the "￥0" and empty-string placeholders
    // until bound.
    bindPayData();
  }

  /**
   * 创建横屏布局
   *
   * @return view
   */
  private View createLandscapeLayout() {
    RelativeLayout rl = new RelativeLayout(context);
    rl.setBackgroundColor(Color.WHITE);

    TextView header = new TextView(context);
    header.setText("交易详情");
    header.setGravity(Gravity.CENTER);
    header.setTextColor(Color.WHITE);
    header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    header.setBackgroundColor(0xff2d3039);
    // This id is the anchor for the BELOW rule on the content row; the portrait layout uses its
    // own header id, 0x10000021.
    header.setId(0x10000023);
    rl.addView(header, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 50)));

    LinearLayout content = new LinearLayout(context);
    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    contentParams.addRule(RelativeLayout.BELOW, 0x10000023);
    content.setOrientation(LinearLayout.HORIZONTAL);
    content.setLayoutParams(contentParams);
    LinearLayout contentLeft = new LinearLayout(context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.weight = 1f;
    contentLeft.setLayoutParams(layoutParams);
    contentLeft.setBackgroundColor(Color.WHITE);
    contentLeft.setOrientation(LinearLayout.VERTICAL);
    contentLeft.setGravity(Gravity.CENTER_HORIZONTAL);
    contentLeft.setPadding(DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 22),
        DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 22));
    // totalParams fills the left half, so the background drawable stretches across it and
    // totalTips centers inside via CENTER_IN_PARENT.
    RelativeLayout totalLayout = new RelativeLayout(context);
    RelativeLayout.LayoutParams totalParams =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    totalLayout.setBackgroundDrawable(StdResources.loadDrawable(context, 986L, 394L));
    LinearLayout totalTips = new LinearLayout(context);
    totalTips.setGravity(Gravity.CENTER);
    totalTips.setOrientation(LinearLayout.VERTICAL);
    totalTips.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) totalTips.getLayoutParams()).addRule(
        RelativeLayout.CENTER_IN_PARENT);
    TextView payTips = new TextView(context);
    payTips.setText("支付成功");
    payTips.setGravity(Gravity.CENTER);
    payTips.setTextColor(0xff333333);
    payTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    payTips.setCompoundDrawablesWithIntrinsicBounds(
        StdResources.loadDrawable(context, 73414L, 1768L), null, null, null);
    payTips.setCompoundDrawablePadding(DisplayUtils.dp2px(context, 10));
    totalTips.addView(payTips, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    totalAmountView = new TextView(context);
    // The placeholder formats the integer 0, giving "￥0"; bindPayData replaces it with the
    // formatted amount.
    totalAmountView.setText(String.format("￥%d", 0));
    totalAmountView.setGravity(Gravity.CENTER);
    // Single line keeps a long amount at 40sp from wrapping inside the half-width column.
    totalAmountView.setSingleLine(true);
    totalAmountView.setTextColor(0xffeb4c3d);
    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
    LinearLayout.LayoutParams tips1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    tips1Params.setMargins(0, DisplayUtils.dp2px(context, 15), 0, 0);
    totalTips.addView(totalAmountView, tips1Params);
    totalLayout.addView(totalTips);
    contentLeft.addView(totalLayout, totalParams);
    content.addView(contentLeft);
    LinearLayout contentRight = new LinearLayout(context);

    contentRight.setLayoutParams(layoutParams);
    contentRight.setOrientation(LinearLayout.VERTICAL);
    contentRight.setGravity(Gravity.CENTER_HORIZONTAL);
    LinearLayout rightContent = new LinearLayout(context);
    rightContent.setPadding(DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 40),
        DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 22));
    rightContent.setOrientation(LinearLayout.VERTICAL);
    // Each detail row is a RelativeLayout with a grey label on the left and a dark value pinned
    // right with ALIGN_PARENT_RIGHT. Only the value view is kept in a field for binding.
    RelativeLayout rlMerchaneNmae = new RelativeLayout(context);
    rlMerchaneNmae.setPadding(DisplayUtils.dp2px(context, 10),
        0, DisplayUtils.dp2px(context, 10), 0);
    TextView merchantLabel = new TextView(context);
    merchantLabel.setText("商户名称");
    merchantLabel.setGravity(Gravity.CENTER);
    merchantLabel.setTextColor(0xff999999);
    merchantLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    rlMerchaneNmae.addView(merchantLabel);

    merchantNameView = new TextView(context);
    // Values start empty and are filled from payParams or payResult by bindPayData.
    merchantNameView.setText("");
    merchantNameView.setGravity(Gravity.CENTER);
    merchantNameView.setTextColor(0xff333333);
    merchantNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    merchantNameView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) merchantNameView.getLayoutParams()).addRule(
        RelativeLayout.ALIGN_PARENT_RIGHT);
    rlMerchaneNmae.addView(merchantNameView);
    rightContent.addView(rlMerchaneNmae, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    // Unlike the first row, this row and the ones below have 10dp top padding, which spaces the
    // four rows evenly.
    RelativeLayout rlGoodsName = new RelativeLayout(context);
    rlGoodsName.setPadding(DisplayUtils.dp2px(context, 10),
        DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 10), 0);
    TextView goodsNameLabel = new TextView(context);
    goodsNameLabel.setText("商品名称");
    goodsNameLabel.setGravity(Gravity.CENTER);
    goodsNameLabel.setTextColor(0xff999999);
    goodsNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    rlGoodsName.addView(goodsNameLabel);

    goodsNameView = new TextView(context);
    goodsNameView.setText("");
    goodsNameView.setGravity(Gravity.CENTER);
    goodsNameView.setTextColor(0xff333333);
    goodsNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    goodsNameView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) goodsNameView.getLayoutParams()).addRule(
        RelativeLayout.ALIGN_PARENT_RIGHT);
    rlGoodsName.addView(goodsNameView);
    rightContent.addView(rlGoodsName, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    RelativeLayout rlmchantNo = new RelativeLayout(context);
    rlmchantNo.setPadding(DisplayUtils.dp2px(context, 10),
        DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 10), 0);
    TextView merchantNoLable = new TextView(context);
    merchantNoLable.setText("商户订单");
    merchantNoLable.setGravity(Gravity.CENTER);
    merchantNoLable.setTextColor(0xff999999);
    merchantNoLable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    rlmchantNo.addView(merchantNoLable);

    orderIdView = new TextView(context);
    orderIdView.setText("");
    orderIdView.setGravity(Gravity.CENTER);
    orderIdView.setTextColor(0xff333333);
    orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    orderIdView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) orderIdView.getLayoutParams()).addRule(
        RelativeLayout.ALIGN_PARENT_RIGHT);
    rlmchantNo.addView(orderIdView);
    rightContent.addView(rlmchantNo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    RelativeLayout rlPayTime = new RelativeLayout(context);
    rlPayTime.setPadding(DisplayUtils.dp2px(context, 10),
        DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 10), 0);
    TextView payTimeLable = new TextView(context);
    payTimeLable.setText("交易时间");
    payTimeLable.setGravity(Gravity.CENTER);
    payTimeLable.setTextColor(0xff999999);
    payTimeLable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    rlPayTime.addView(payTimeLable);

    transTimeView = new TextView(context);
    transTimeView.setText("");
    transTimeView.setGravity(Gravity.CENTER);
    transTimeView.setTextColor(0xff333333);
    transTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    transTimeView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) transTimeView.getLayoutParams()).addRule(
        RelativeLayout.ALIGN_PARENT_RIGHT);
    rlPayTime.addView(transTimeView);
    rightContent.addView(rlPayTime, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    RelativeLayout rlBtn = new RelativeLayout(context);
    finishButton = new Button(context);
    finishButton.setText("完成");
    finishButton.setGravity(Gravity.CENTER);
    finishButton.setTextColor(Color.WHITE);
    finishButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    finishButton.setBackgroundDrawable(StdResources.loadDrawable(context, 1725L, 351L));
    // Height and top margin both depend on DisplayUtils.getScreenSize. At a reported 480 or less
    // the button is 40dp high with a 30dp top margin; at 481 it is 50dp with 40dp.
    RelativeLayout.LayoutParams btnParams =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (DisplayUtils.getScreenSize(context) <= 480) ?
            DisplayUtils.dp2px(context, 40) : DisplayUtils.dp2px(context, 50));
    btnParams.setMargins(0, DisplayUtils.getScreenSize(context) <= 480 ?
        DisplayUtils.dp2px(context, 30) : DisplayUtils.dp2px(context, 40), 0, 0);
    // A new listener is attached on every build because the button itself is a new object each
    // time.
    finishButton.setOnClickListener(new FinishClickListener(this));
    rlBtn.addView(finishButton, btnParams);
    rightContent.addView(rlBtn, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    contentRight.addView(rightContent);
    content.addView(contentRight);
    rl.addView(content);
    return rl;
  }

  /**
   * 创建竖屏布局
   *
   * @return mainView
   */
  private View createPortraitLayout() {

    // 根布局，注意要设置根目录背景色
    RelativeLayout rl = new RelativeLayout(context);
    rl.setBackgroundColor(Color.WHITE);

    // 标题栏View
    TextView header = new TextView(context);
    header.setText("交易详情");
    header.setGravity(Gravity.CENTER);
    header.setTextColor(Color.WHITE);
    header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    header.setBackgroundColor(0xff2d3039);
    header.setId(0x10000021);
    rl.addView(header, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 50)));

    // 底部完成按钮
    finishButton = new Button(context);
    finishButton.setText("完成");
    finishButton.setGravity(Gravity.CENTER);
    finishButton.setTextColor(Color.WHITE);
    finishButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    finishButton.setBackgroundColor(0xffff6307);
    finishButton.setId(0x10000022);
    RelativeLayout.LayoutParams finishButtonParams =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 50));
    finishButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rl.addView(finishButton, finishButtonParams);
    finishButton.setOnClickListener(new FinishClickListener(this));

    // 内容区
    LinearLayout content = new LinearLayout(context);
    // MATCH_PARENT height, combined with the BELOW and ABOVE rules, limits the column to the space
    // between the header and the button.
    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    contentParams.addRule(RelativeLayout.BELOW, 0x10000021);
    contentParams.addRule(RelativeLayout.ABOVE, 0x10000022);
    content.setOrientation(LinearLayout.VERTICAL);
    rl.addView(content, contentParams);

    // 支付成功的提示
    TextView payTips = new TextView(context);

    payTips.setText("支付成功");
    // Vertical-only gravity keeps the banner text and its left icon at the start of the full-width
    // grey strip.
    payTips.setGravity(Gravity.CENTER_VERTICAL);
    payTips.setTextColor(0xffff6307);
    payTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    payTips.setBackgroundColor(0xffeaeaea);
    payTips.setCompoundDrawablesWithIntrinsicBounds(
        StdResources.loadDrawable(context, 73414L, 1768L), null, null, null
    );
    payTips.setCompoundDrawablePadding(DisplayUtils.dp2px(context, 10));
    payTips.setPadding(DisplayUtils.dp2px(context, 20), DisplayUtils.dp2px(context, 10),
        DisplayUtils.dp2px(context, 20), DisplayUtils.dp2px(context, 10));
    content.addView(payTips, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    //金额信息
    LinearLayout totalTips = new LinearLayout(context);
    totalTips.setPadding(DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 30),
        DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 30));
    totalTips.setOrientation(LinearLayout.VERTICAL);
    totalTips.setGravity(Gravity.CENTER_HORIZONTAL);
    TextView tips = new TextView(context);
    tips.setText("付款金额");
    tips.setGravity(Gravity.CENTER_VERTICAL);
    tips.setTextColor(0xff999999);
    tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    totalTips.addView(tips, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    totalAmountView = new TextView(context);
    // Same "￥0" placeholder as the landscape layout; it is replaced when bindPayData runs.
    totalAmountView.setText(String.format("￥%d", 0));
    totalAmountView.setGravity(Gravity.CENTER);
    totalAmountView.setTextColor(0xffeb4c3d);
    totalAmountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
    totalTips.addView(totalAmountView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((LinearLayout.LayoutParams) totalAmountView.getLayoutParams()).topMargin =
        DisplayUtils.dp2px(context, 15);
    content.addView(totalTips, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    // 分割线
    View line = new View(context);
    // The divider is 2 raw pixels high, not dp, and is inset 20dp on each side by the margins set
    // next.
    line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
    ((LinearLayout.LayoutParams) line.getLayoutParams()).leftMargin = DisplayUtils.dp2px(context, 20);
    ((LinearLayout.LayoutParams) line.getLayoutParams()).rightMargin = DisplayUtils.dp2px(context, 20);
    line.setBackgroundColor(0xffeaeaea);
    content.addView(line);

    // 商品信息
    LinearLayout detailTips = new LinearLayout(context);
    detailTips.setPadding(DisplayUtils.dp2px(context, 20), DisplayUtils.dp2px(context, 20),
        DisplayUtils.dp2px(context, 20), DisplayUtils.dp2px(context, 20));
    detailTips.setOrientation(LinearLayout.VERTICAL);
    // The rows repeat the landscape structure at 14sp instead of 16sp, and the value views land in
    // the same fields, so bindPayData works with either layout.
    RelativeLayout rlMerchaneNmae = new RelativeLayout(context);
    rlMerchaneNmae.setPadding(DisplayUtils.dp2px(context, 10),
        0, DisplayUtils.dp2px(context, 10), 0);
    TextView merchantLabel = new TextView(context);
    merchantLabel.setText("商户名称");
    merchantLabel.setGravity(Gravity.CENTER);
    merchantLabel.setTextColor(0xff999999);
    merchantLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    rlMerchaneNmae.addView(merchantLabel);

    merchantNameView = new TextView(context);
    merchantNameView.setText("");
    merchantNameView.setGravity(Gravity.CENTER);
    merchantNameView.setTextColor(0xff333333);
    merchantNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    merchantNameView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) merchantNameView.getLayoutParams()).addRule(
        RelativeLayout.ALIGN_PARENT_RIGHT);
    rlMerchaneNmae.addView(merchantNameView);
    detailTips.addView(rlMerchaneNmae, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    RelativeLayout rlGoodsName = new RelativeLayout(context);
    rlGoodsName.setPadding(DisplayUtils.dp2px(context, 10),
        DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 10), 0);
    TextView goodsNameLabel = new TextView(context);
    goodsNameLabel.setText("商品名称");
    goodsNameLabel.setGravity(Gravity.CENTER);
    goodsNameLabel.setTextColor(0xff999999);
    goodsNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    rlGoodsName.addView(goodsNameLabel);

    goodsNameView = new TextView(context);
    goodsNameView.setText("");
    goodsNameView.setGravity(Gravity.CENTER);
    goodsNameView.setTextColor(0xff333333);
    goodsNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    goodsNameView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) goodsNameView.getLayoutParams()).addRule(
        RelativeLayout.ALIGN_PARENT_RIGHT);
    rlGoodsName.addView(goodsNameView);
    detailTips.addView(rlGoodsName, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    RelativeLayout rlMchantNo = new RelativeLayout(context);
    rlMchantNo.setPadding(DisplayUtils.dp2px(context, 10),
        DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 10), 0);
    TextView merchantNoLable = new TextView(context);
    merchantNoLable.setText("商户订单");
    merchantNoLable.setGravity(Gravity.CENTER);
    merchantNoLable.setTextColor(0xff999999);
    merchantNoLable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    rlMchantNo.addView(merchantNoLable);

    orderIdView = new TextView(context);
    orderIdView.setText("");
    orderIdView.setGravity(Gravity.CENTER);
    orderIdView.setTextColor(0xff333333);
    orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    orderIdView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) orderIdView.getLayoutParams()).addRule(
        RelativeLayout.ALIGN_PARENT_RIGHT);
    rlMchantNo.addView(orderIdView);
    detailTips.addView(rlMchantNo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    RelativeLayout rlReqTime = new RelativeLayout(context);
    rlReqTime.setPadding(DisplayUtils.dp2px(context, 10),
        DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 10), 0);
    TextView reqTimeLable = new TextView(context);
    reqTimeLable.setText("交易时间");
    reqTimeLable.setGravity(Gravity.CENTER);
    reqTimeLable.setTextColor(0xff999999);
    reqTimeLable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    rlReqTime.addView(reqTimeLable);

    transTimeView = new TextView(context);
    transTimeView.setText("");
    transTimeView.setGravity(Gravity.CENTER);
    transTimeView.setTextColor(0xff333333);
    transTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    transTimeView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ((RelativeLayout.LayoutParams) transTimeView.getLayoutParams()).addRule(
        RelativeLayout.ALIGN_PARENT_RIGHT);
    rlReqTime.addView(transTimeView);
    detailTips.addView(rlReqTime, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    content.addView(detailTips);
    // A second divider closes the detail block, matching the one above it.
    View line2 = new View(context);
    line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
    ((LinearLayout.LayoutParams) line2.getLayoutParams()).leftMargin = DisplayUtils.dp2px(context, 20);
    ((LinearLayout.LayoutParams) line2.getLayoutParams()).rightMargin = DisplayUtils.dp2px(context, 20);
    line2.setBackgroundColor(0xffeaeaea);
    content.addView(line2);
    return rl;
  }

  /**
   * Called once from initialize; onConfigurationChanged makes the same orientation check itself
   * and calls the two builders directly.
   */
  protected View createContentView() {
    if (this.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE) {
      return createLandscapeLayout();
    } else if (this.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_PORTRAIT) {
      return createPortraitLayout();
    } else {
      return null;
    }
  }

  /**
   * 将json数据绑定到界面
   */
  private void bindPayData() {
    String totalAmount = String.valueOf(payResult.totalAmount);
    totalAmountView.setText("￥" + DisplayUtils.formatAmount(totalAmount));
    merchantNameView.setText(payParams.optString("merchantName"));
    goodsNameView.setText(payParams.optString("goodsName"));
    orderIdView.setText(payParams.optString("outOrderId"));
    transTimeView.setText(DisplayUtils.formatTime(payResult.transTime));
  }

  /**
   * Dismisses the dialog already held in the shared dialog field before replacing it, so only one
   * dialog is referenced at a time. The confirm button and a cancel each go to a listener built
   * with this activity.
   */
  private void showErrorDialog(String prompt) {
    dismissDialog();
    dialog = new MessageDialog(this, prompt, "确定", null, new ConfirmDialogClickListener(this), null, false);
    dialog.setOnCancelListener(new PayResultCancelListener(this));
    dialog.show();
  }

  /**
   * Only the first Back event (repeat count 0) returns the result. Returning true consumes it, so
   * the default Back handling does not run as well; repeated events from a held key fall through
   * to super.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      returnPayResult();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Package-visible, so other classes in this package can call it as well as the Back handler. The
   * six values are copied from payResult into a JSONObject; a put failure is only printed, and
   * whatever was added before it is still sent.
   */
  final void returnPayResult() {
    JSONObject resultObj = new JSONObject();
    try {
      resultObj.put("merchantCode", payResult.merchantCode);
      resultObj.put("transType", payResult.transType);
      resultObj.put("instructCode", payResult.instructCode);
      resultObj.put("outOrderId", payResult.outOrderId);
      resultObj.put("totalAmount", payResult.totalAmount);
      resultObj.put("transTime", payResult.transTime);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    Bundle dataBundle = new Bundle();

    // The "result" entry is always "success"; the caller gets the details as a JSON string under
    // "data".
    dataBundle.putString("result", "success");
    dataBundle.putString("data", resultObj.toString());
    // Sets the result code 25 with the bundle and finishes the activity, as the helper's name
    // states.
    ActivityResultUtils.setResultAndFinish(this, 25, dataBundle);
  }
}

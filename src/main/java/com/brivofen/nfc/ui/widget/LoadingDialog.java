/*
 * Loading dialog whose layout is built in code. onCreate replaces the ProgressDialog layout with a
 * 160dp square panel holding a spinning progress icon and a white 18sp caption below it.
 * showMessage is the entry point: it shows the dialog, which runs onCreate on the first show and
 * so creates messageView, and only then sets the caption.
 */
package com.brivofen.nfc.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.core.util.DisplayUtils;
import com.brivofen.nfc.pay.StdResources;

public class LoadingDialog extends ProgressDialog {
    private final Context context;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout dialogBox = new LinearLayout(getContext());
        dialogBox.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout contentView = new RelativeLayout(getContext());
        int size = DisplayUtils.dp2px(getContext(), 160);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        contentView.setGravity(Gravity.CENTER);
        contentView.setBackgroundDrawable(StdResources.loadDrawable(this.getContext(), 2080L, 685L));

        ProgressBar loadingIcon = new ProgressBar(context);
        // The caption's BELOW rule refers to this same id; changing one without the other drops
        // the rule and moves the caption to the panel's top.
        loadingIcon.setId(0x1002002);
        loadingIcon.setIndeterminateDrawable(StdResources.loadDrawable(context,29817L, 0x242));
        loadingIcon.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) loadingIcon.getLayoutParams()).topMargin = DisplayUtils.dp2px(context,20);
        ((RelativeLayout.LayoutParams) loadingIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The pivot at half the icon's own width and height spins it about its centre; each full
        // turn takes 1000 ms and repeats without end at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        loadingIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();

        contentView.addView(loadingIcon);

        messageView = new TextView(context);
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = DisplayUtils.dp2px(context, 15);
        layoutParameters.setMargins(DisplayUtils.dp2px(context, 5), margin, DisplayUtils.dp2px(
                context, 5), margin);
        layoutParameters.addRule(RelativeLayout.BELOW, 0x1002002);
        layoutParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageView.setLayoutParams(layoutParameters);
        messageView.setTextSize(18.0F);
        messageView.setTextColor(Color.WHITE);
        contentView.addView(messageView);

        dialogBox.addView(contentView);
        setContentView(dialogBox);
        // Touches outside keep the dialog open; back-key cancelling still follows the dialog's
        // cancelable setting.
        setCanceledOnTouchOutside(false);
    }

    /**
     * show() must come first: messageView is only created in onCreate during the first show, so
     * setting text earlier would hit a null view.
     */
    public void showMessage(String message){
        show();
        messageView.setText(message);
    }

}

/*
 * Message dialog whose whole content view is built in code: a panel at least 330dp by 181dp, with
 * centred 18sp text above a row of up to two buttons. The constructor only stores the texts,
 * listeners and cancelable flag, and onCreate builds the views and then applies them. The positive
 * button reads "确定" and cancels the dialog unless positiveText is set, in which case it calls
 * positiveListener. The negative button appears only when negativeText is non-empty.
 */
package com.brivofen.nfc.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.core.util.DisplayUtils;
import com.brivofen.nfc.pay.StdResources;

public final class MessageDialog extends AlertDialog{
	private Context context;
	private String message;
	private String positiveText;
	private String negativeText;
	private boolean cancelable;
	/**
	 * Package-private so PositiveClickListener and NegativeClickListener can call them; each must
	 * be non-null whenever its button text is set, or a click throws NullPointerException.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;

	private TextView messageView;
	private Button negativeButton;
	private Button positiveButton;

	public MessageDialog(Context context,String message,String positiveText,String negativeText,DialogInterface.OnClickListener positiveListener,DialogInterface.OnClickListener negativeListener,boolean cancelable) {
        super(context);
        this.context = context;
        this.message = message;
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.cancelable = cancelable;
    }

	/**
	 * Builds the view tree and assigns messageView and both buttons; onCreate relies on these
	 * fields being set before it touches them.
	 */
	private View buildContentView() {
		LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		LinearLayout dialogBox = new LinearLayout(context);
		dialogBox.setOrientation(LinearLayout.VERTICAL);
		dialogBox.setGravity(Gravity.CENTER);
		dialogBox.setLayoutParams(layoutParameters);

		LinearLayout messageBox = new LinearLayout(context);
		messageBox.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		messageBox.setMinimumWidth(DisplayUtils.dp2px(context, 330));
		messageBox.setMinimumHeight(DisplayUtils.dp2px(context, 181));
		messageBox.setBackgroundDrawable(StdResources.loadDrawable(context, 65710L, 293L));
		messageBox.setLayoutParams(contentParams);

		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams messageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		int margin = DisplayUtils.dp2px(context, 20);
        messageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageViewParams.setMargins(margin, margin, margin, 0);
        messageView.setLayoutParams(messageViewParams);
        messageView.setMinimumHeight(DisplayUtils.dp2px(context, 84));
        messageView.setTextSize(18.0F);
        messageView.setTextColor(Color.argb(255,51,51,51));
        messageBox.addView(messageView);

        LinearLayout buttonBox = new LinearLayout(context);
        buttonBox.setOrientation(LinearLayout.HORIZONTAL);
        buttonBox.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParameters.setMargins(DisplayUtils.dp2px(
								context, 20), DisplayUtils
								.dp2px(
										context, 7),
								DisplayUtils.dp2px(
										context, 20),
								DisplayUtils.dp2px(
										context, 20));
		layoutParameters.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		buttonBox.setLayoutParams(layoutParameters);

		int gap = DisplayUtils.dp2px(context, 20);
		negativeButton = new Button(context);
		// Zero width with weight 1 splits the row evenly between the two buttons; when the
		// negative button is GONE the positive one takes the whole row.
		layoutParameters = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1);
		layoutParameters.weight = 1.0f;
		layoutParameters.gravity = Gravity.CENTER;
		// The 20dp gap sits only on the negative button's right margin, so hiding that button also
		// removes the gap.
		layoutParameters.setMargins(0, 0, gap, 0);
		negativeButton.setLayoutParams(layoutParameters);
		negativeButton.setTextColor(Color.argb(255,85,85,85));
		negativeButton.setTextSize(18.0F);
		negativeButton.setMinimumHeight(DisplayUtils.dp2px(context, 50));
		negativeButton.setText("");
		negativeButton.setBackgroundDrawable(StdResources.loadDrawable(context, 0x3da, 0x18a));
		buttonBox.addView(negativeButton);

		positiveButton = new Button(context);
		layoutParameters = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1);
		layoutParameters.weight = 1.0f;
		layoutParameters.gravity = Gravity.CENTER;
		layoutParameters.setMargins(0, 0, 0, 0);
		positiveButton.setLayoutParams(layoutParameters);
		positiveButton.setTextColor(Color.WHITE);
		positiveButton.setTextSize(18.0F);
		positiveButton.setMinimumHeight(DisplayUtils.dp2px(context, 50));
		positiveButton.setText("确定");
		positiveButton.setBackgroundDrawable(StdResources.loadDrawable(context, 0x6bd, 0x15f));
		// Default action while positiveText is empty: a click cancels the dialog through
		// CancelClickListener.
		positiveButton.setOnClickListener(new CancelClickListener(this));
		buttonBox.addView(positiveButton);

		messageBox.addView(buttonBox);
		dialogBox.addView(messageBox);

		return dialogBox;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An outside touch never closes the dialog; back-key cancelling follows the cancelable
		// value applied next.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(buildContentView());
		this.setCancelable(cancelable);
		// Calls this class's setMessage, which writes into messageView and so needs
		// buildContentView to have run.
		this.setMessage(message);

		// A null or empty positiveText keeps the default text and cancel-on-click; otherwise
		// positiveListener receives the dialog and which = 1.
		if(!TextUtils.isEmpty(positiveText)){
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new PositiveClickListener(this));
		}
		if(!TextUtils.isEmpty(negativeText)){
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeText);
			// The negative listener receives which = 0; neither value equals
			// DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
			negativeButton.setOnClickListener(new NegativeClickListener(this));
		}else {
			negativeButton.setVisibility(View.GONE);
		}
	}

	//设置消息内容
	public void setMessage(CharSequence message) {
		// Writes to this layout's own text view instead of AlertDialog's message; called before
		// onCreate, messageView is still null and this throws NullPointerException.
		messageView.setText(message);
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		super.show();
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

}

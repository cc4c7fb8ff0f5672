/*
 * Digit-key handler: each press sends the digit to native code and adds one to the dialog's count,
 * up to six digits.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;
import android.view.View.OnClickListener;

import com.brivofen.nfc.utils.Ur;

/**
 * 数字密码按钮事件
 *
 */
class DigitKeyClickListener implements OnClickListener {
	final PasswordDialog dialog;

	DigitKeyClickListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		int mSelectedCount = dialog.getSelectedCount();
		if (mSelectedCount < 6) {
			// The digit comes from the button's tag, so each key view must carry a String tag.
			// Presses after the sixth digit do nothing.
			String str = (String) v.getTag();
			Ur.u3B95960E25161990(str);
			dialog.addSelection();
		}
	}
}

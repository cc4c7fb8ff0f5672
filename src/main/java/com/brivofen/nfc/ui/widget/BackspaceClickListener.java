/*
 * Backspace handler bound to one PasswordDialog; it keeps no state of its own, and both the
 * selected digit count it checks and the selection it removes live in that dialog.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;
import android.view.View.OnClickListener;

import com.brivofen.nfc.utils.Ur;

/**
 * 退格按钮事件
 * 
 *
 */
class BackspaceClickListener implements OnClickListener {
	final PasswordDialog dialog;

	BackspaceClickListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// Stops the native backspace and removeSelection from running when no digits are entered.
		if (dialog.getSelectedCount() == 0)
			return;

		Ur.d88103A7739449C8E();
		dialog.removeSelection();
	}
}

/*
 * Forwards a click on the negative button to the dialog's negativeListener, passing the dialog and
 * which = 0.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;

class NegativeClickListener implements android.view.View.OnClickListener {
	final MessageDialog owner;
	NegativeClickListener(MessageDialog owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.negativeListener.onClick(owner, 0);
	}
}

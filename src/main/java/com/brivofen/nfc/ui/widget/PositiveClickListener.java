/*
 * Forwards a click on the positive button to the dialog's positiveListener, passing the dialog and
 * which = 1.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;

class PositiveClickListener implements android.view.View.OnClickListener {
	final MessageDialog owner;
	PositiveClickListener(MessageDialog owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.positiveListener.onClick(owner, 1);
	}
}

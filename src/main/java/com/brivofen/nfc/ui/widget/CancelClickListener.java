/*
 * View click handler that cancels its MessageDialog; it backs the default positive button.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener {
	final MessageDialog owner;
	CancelClickListener(MessageDialog owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.cancel();
	}
}

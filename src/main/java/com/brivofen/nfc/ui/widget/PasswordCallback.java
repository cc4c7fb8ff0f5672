/*
 * Gets the result of the dialog's PIN encryption, or a cancel notice.
 */
package com.brivofen.nfc.ui.widget;

/**
 * 回调接口
 * 
 *
 */
public abstract interface PasswordCallback {
	public abstract void onComplete(String password);

	public abstract void onCancel();
}

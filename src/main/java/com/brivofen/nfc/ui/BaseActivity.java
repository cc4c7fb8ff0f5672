/*
 * Base activity for the NFC card screens. onCreate stores the activity as context, hides the title
 * bar and calls initialize, which gets the shared NfcController, the default SharedPreferences and
 * a LoadingDialog. While autoManageNfc is true, onResume enables NFC foreground handling for this
 * activity through that controller and onPause disables it, so each resume is matched by a pause.
 * Subclasses get helpers for vibration, toasts, the progress dialog and one shared AlertDialog
 * held in dialog.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.brivofen.nfc.pboc.NfcController;
import com.brivofen.nfc.ui.widget.LoadingDialog;

abstract class BaseActivity extends Activity {

	
	/**
	 * NFC适配器
	 */
	protected NfcController nfcManager;

	protected Context context;

	private LoadingDialog progressDialog;

	protected AlertDialog dialog;
	
	/**
	 * When a subclass sets this to false before onResume, the base class leaves the NFC controller
	 * alone in both onResume and onPause.
	 */
	protected boolean autoManageNfc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// requestWindowFeature only takes effect before any setContentView, so it runs here,
		// before initialize and before subclasses set their layout after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An override of initialize that skips super leaves nfcManager, prefs and progressDialog
		// null, and onResume calls nfcManager directly.
		initialize(savedInstanceState);
	}

	protected void initialize(Bundle savedInstanceState) {
		nfcManager = NfcController.getInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
		progressDialog = new LoadingDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (autoManageNfc) {
			nfcManager.enableForeground(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (autoManageNfc) {
			nfcManager.disableForeground(this);
		}
	}

	/**
	 * 震动
	 */
	protected void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// The duration is in milliseconds, so each call vibrates for 300 ms.
		vibrator.vibrate(300);
	}

	/**
	 * <p/>
	 * <p>
	 * 显示Toast
	 * </p>
	 *
	 * @param message
	 */
	protected void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * <p/>
	 * <p>
	 * 显示进度提示框
	 * </p>
	 *
	 * @param message
	 * @param cancelable 是否可以取消显示
	 */
	protected void showProgress(String message, Boolean cancelable) {
		progressDialog.showMessage(message);
		// cancelable is a boxed Boolean that is unboxed here, so callers must not pass null.
		progressDialog.setCancelable(cancelable);
	}

	/**
	 * <p/>
	 * <p>
	 * 关闭进度提示框
	 * </p>
	 */
	protected void dismissProgress() {
		if (progressDialog.isShowing() && progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * <p/>
	 * <p>
	 * 关闭通用对话框
	 * </p>
	 */
	protected void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
			// Clearing the field after dismiss lets callers build a new dialog and makes a second
			// call do nothing.
			dialog = null;
		}
	}

	/**
	 * SharedPreferences
	 */
	protected SharedPreferences prefs;
}

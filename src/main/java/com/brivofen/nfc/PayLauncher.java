package com.brivofen.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivofen.nfc.ui.PayStartActivity;
import com.brivofen.nfcstd.BrivoFen;

public final class PayLauncher {

	Activity activity;
	Fragment fragment;

	public PayLauncher(Activity activity) {
		this.activity = activity;
	}

	public PayLauncher(Fragment fragment) {
		this.fragment = fragment;
	}

	boolean pending = false;

	/**
	 * Starts PayStartActivity for a result with the raw params string and the mode flag. The
	 * result comes back under BrivoFen.reqCod to the activity or fragment given here.
	 */
	public void start(String params, boolean mode) {
		Intent it = new Intent();
		Bundle bs = new Bundle();
		bs.putBoolean("mode", mode);
		bs.putString("parames", params);
		it.putExtras(bs);
		pending = false;
		if (null != activity || null == fragment) {
			it.setClass(activity, PayStartActivity.class);
			activity.startActivityForResult(it, BrivoFen.reqCod);
		} else {
			it.setClass(fragment.getActivity(), PayStartActivity.class);
			fragment.startActivityForResult(it, BrivoFen.reqCod);
		}
	}

}

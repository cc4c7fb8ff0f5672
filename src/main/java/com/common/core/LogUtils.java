/*
 * Sends debug lines to the Android log under one fixed tag, nfcstd.
 */
package com.common.core;

import android.util.Log;

public final class LogUtils {
	private static final String TAG = "nfcstd";

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}

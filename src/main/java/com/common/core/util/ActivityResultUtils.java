/*
 * Wraps the two ends of Android's start-for-result exchange: startForResult opens a screen with
 * extras and a request code, and setResultAndFinish returns a code and extras to whoever started
 * the current screen.
 */
package com.common.core.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityResultUtils {

	/**
	 * Hands resultCode and the extras to the caller and closes the screen.
	 */
	public static void setResultAndFinish(Activity activity, int resultCode, Bundle extras) {
		// A reply intent is always sent, even with no extras, so callers get non-null data.
		Intent data = new Intent();
		if (extras != null) {
			data.putExtras(extras);
		}
		activity.setResult(resultCode, data);
		activity.finish();
	}

	public static void startForResult(Activity activity, Class<?> target, Bundle extras,
			int requestCode) {
		Intent intent = new Intent(activity, target);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, requestCode);
	}
}

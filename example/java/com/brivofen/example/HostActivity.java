/*
 * Lets a host screen start a payment through BrivoFen and record the reply. pay passes the order
 * with this activity as caller. onActivityResult keeps only replies that carry BrivoFen.reqCod and
 * hands them to received, which the fragment host also calls, so both hosts write the same static
 * fields.
 */
package com.brivofen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivofen.nfcstd.BrivoFen;

/**
 * A host app's screen: it asks BrivoFen for a payment and prints the result it gets back.
 */
public class HostActivity extends Activity {
	/** The latest result a host received, from this screen or from HostFragment. */
	public static int resultCode;
	public static Bundle result;

	public void pay(String order, boolean requestOption) {
		BrivoFen.getInstance().genWepayPayRequestJar(this, order, true, requestOption);
	}

	@Override
	protected void onActivityResult(int requestCode, int code, Intent data) {
		super.onActivityResult(requestCode, code, data);
		if (requestCode == BrivoFen.reqCod) {
			received(code, data);
		}
	}

	static void received(int code, Intent data) {
		resultCode = code;
		// A null reply becomes an empty Bundle, so the print below can still call getString on it.
		result = data == null ? new Bundle() : data.getExtras();
		System.out.println("host received: resultCode=" + code + " result=" + result.getString("result")
				+ (result.containsKey("data") ? " data=" + result.getString("data") : ""));
	}
}

/*
 * Static bridge to a native library: every method here except initNative is native, and the
 * library loads when the class is first initialised.
 */
package com.brivofen.nfc.utils;

import android.widget.TextView;

/**
 * zlinepay_sdk 本地库接口
 *
 */

public class Ur {

	public static native String h218A291B6D5EA418(String value);

	public static native void s07CB8461031AB560(TextView tv);

	public static native void o22FB7BD00BE2565C();

	public static native void f57F6233905987130(String value);

	/*
	 * 密码框输入
	 */
	public static native void u3B95960E25161990(String value);

	public static native void c0E3E286253A54697();

	/*
	 * 密码框回退
	 */
	public static native void d88103A7739449C8E();

	public static native String e5E05B5F51158E97A(String value);

	public static native String d3DFC67313582496A(String mStr);

	/**
	 * Wrapper that hands the console TextView to one of the native methods.
	 */
	public static void initNative(TextView tv_console) {
		s07CB8461031AB560(tv_console);
	}

	static {
		// This runs once, when the class loads. If the library cannot be found, an
		// UnsatisfiedLinkError is thrown and none of the native methods can be used.
		System.loadLibrary("zlinepay_sdk");
	}
}

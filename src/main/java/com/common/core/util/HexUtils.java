/*
 * Formats the current date and time, in the device's default time zone, as the digit strings EMV
 * terminal tags carry.
 */
package com.common.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HexUtils {

	/** Today as YYMMDD, the BCD form of EMV tag 9A. */
	public static String getDate() {
		return new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
	}

	/** Now as HHMMSS, the BCD form of EMV tag 9F21. */
	public static String getTime() {
		return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
	}
}

/*
 * Converts display units and reads screen size from the context's DisplayMetrics, and formats the
 * strings the payment screens show: amounts in fen and the server's compact timestamps.
 */
package com.common.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DisplayUtils {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest instead of truncating: 3dp at density 1.5
		// is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The screen's short side in pixels. */
	public static int getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static boolean isNumeric(String text) {
		// At least one digit is needed, so an empty string is false, and a sign or decimal point
		// never passes.
		return text != null && text.matches("\\d+");
	}

	/** An amount in fen as the 12-digit figure of EMV tag 9F02: "1500" gives "000000001500". */
	public static String toFen(String amount) {
		// Long.parseLong throws NumberFormatException on non-digits or decimals; %012d only pads,
		// so more than 12 digits come out longer than 12.
		return String.format(Locale.US, "%012d", Long.parseLong(amount));
	}

	/** Fen as yuan with two decimals: "1500" gives "15.00". */
	public static String formatAmount(String fen) {
		// A whole number of fen gets scale 2 from movePointLeft, so setScale(2) needs no rounding
		// and "5" gives "0.05"; a fractional input such as "1.5" becomes 0.015 and makes setScale
		// throw ArithmeticException.
		return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
	}

	/** The server's yyyyMMddHHmmss as yyyy-MM-dd HH:mm:ss; other text is shown as it is. */
	public static String formatTime(String time) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			// Non-lenient parsing refuses out-of-range fields such as month 13 instead of rolling
			// them into the next year, so such text is returned unchanged.
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(in.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}

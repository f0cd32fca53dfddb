/*
 * Two string helpers: a blank check and two-digit padding for ball numbers.
 */
package com.calvinor.android.alottery.util;

public final class CommonUtils {

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 5 gives "05" and 12 gives "12".
	 */
	public static String padTwoDigits(Integer n) {
		// Only numbers below 10 get a leading zero; 100 stays "100", and a null n throws on
		// unboxing.
		return n > 9 ? String.valueOf(n) : "0" + n;
	}
}

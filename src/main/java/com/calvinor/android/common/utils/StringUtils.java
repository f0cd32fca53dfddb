/*
 * Unlike CommonUtils.isBlank, this treats whitespace-only text as not empty.
 */
package com.calvinor.android.common.utils;

public final class StringUtils {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}

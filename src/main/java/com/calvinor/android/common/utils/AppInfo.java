/*
 * Reads the app's own PackageInfo on each call and turns a failed lookup into fallback values, so
 * callers always get a number or a string.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Locale;

/**
 * The installed package's version and the device's language.
 */
public final class AppInfo {

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags 0 asks for no extra data. Any exception, such as the package name not being
			// found, ends as null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 0 when the package can't be read.
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * "" when the package can't be read.
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * The context is unused; the language comes from the default locale, e.g. "zh".
	 */
	public static String getLanguage(Context context) {
		return Locale.getDefault().getLanguage();
	}
}

/*
 * Identifies the device by its manufacturer string.
 */
package com.calvinor.android.common.utils;

import android.os.Build;

public final class DeviceUtils {

	public static boolean isLenovo() {
		// Lowercased before the substring match so any capitalisation matches; a null manufacturer
		// gives false.
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("lenovo");
	}
}

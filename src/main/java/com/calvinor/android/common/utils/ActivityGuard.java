/*
 * Holds one check, made before a dialog is shown from an activity that may be finishing.
 */
package com.calvinor.android.common.utils;

import android.app.Activity;

public final class ActivityGuard {

	/**
	 * A dialog needs a window: a finishing activity has none to show it in.
	 */
	public static boolean canShowDialog(Activity activity) {
		return !activity.isFinishing();
	}
}

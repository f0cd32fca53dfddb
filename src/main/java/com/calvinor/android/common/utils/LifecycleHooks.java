/*
 * Lets activities report resume and pause, and lets screens report named events, such as
 * ChooseView's "choose" with the game name as the third argument.
 */
package com.calvinor.android.common.utils;

import android.content.Context;

/**
 * Called by every activity on resume and pause, and by the app for events worth counting.
 */
public interface LifecycleHooks {

	public void onResume(Context context);

	public void onPause(Context context);

	public void onEvent(Context context, String text, String url);
}

/*
 * Receives one call per tracked event, with an event name and a label.
 */
package com.calvinor.android.common.utils;

import android.content.Context;

/**
 * Receives the app's usage events.
 */
public interface StatsTracker {

	public void trackEvent(Context context, String event, String label);
}

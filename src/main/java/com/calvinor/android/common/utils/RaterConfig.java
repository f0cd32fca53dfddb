/*
 * Groups the rate prompt's thresholds with a context, passed around as one object. alwaysShow
 * isn't set by the constructor and so starts false.
 */
package com.calvinor.android.common.utils;

import android.content.Context;

/**
 * When the rate prompt is due: after so many days, uses and events since the first use, and so
 * many days after the user asked to be reminded later.
 */
public class RaterConfig {

	public Context context;
	public boolean alwaysShow;
	/**
	 * LauncherTest sees the prompt with first use four days back, six uses and three events. It
	 * sees nothing with one use and one event on the first day.
	 */
	public int daysUntilPrompt;
	public int usesUntilPrompt;
	public int eventsUntilPrompt;
	public int daysBeforeReminding;

	public RaterConfig(Context context, int daysUntilPrompt, int usesUntilPrompt,
			int eventsUntilPrompt, int daysBeforeReminding) {
		this.context = context;
		this.daysUntilPrompt = daysUntilPrompt;
		this.usesUntilPrompt = usesUntilPrompt;
		this.eventsUntilPrompt = eventsUntilPrompt;
		this.daysBeforeReminding = daysBeforeReminding;
	}
}

package com.calvinor.android.common.stats;

import android.content.Context;

import com.calvinor.android.common.utils.StatsTracker;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the analytics service's tracker, an outside service that is not rebuilt here. It
 * keeps the events it hears, "event:label", and sends nothing.
 */
public final class UmengTracker implements StatsTracker {

    private static final UmengTracker INSTANCE = new UmengTracker();

    public final List<String> events = new ArrayList<String>();

    public static UmengTracker getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void trackEvent(Context context, String event, String label) {
        events.add(event + ":" + label);
    }
}

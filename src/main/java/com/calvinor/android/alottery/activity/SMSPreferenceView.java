/*
 * Shows the preference screen loaded from the smspreferences XML resource, and after creation
 * turns on the action bar home button with an up arrow.
 */
package com.calvinor.android.alottery.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.calvinor.android.alottery.R;
import com.calvinor.android.common.PreferenceActivity;

/** Manages the preferences. */
public class SMSPreferenceView extends PreferenceActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.smspreferences);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // getClass() gives the runtime class, so a subclass whose name contains "MainView" keeps
        // its action bar without the up arrow.
        if (!getClass().getName().contains("MainView")) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

}

/*
 * Preference-screen base that titles itself with the app name and version, finishes on the home
 * button, and forwards resume and pause to the Application's lifecycle hooks.
 */
package com.calvinor.android.common;

import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calvinor.android.common.utils.LifecycleHooks;

public abstract class PreferenceActivity extends SherlockPreferenceActivity {

	/**
	 * True only between onResume and onPause.
	 */
	public boolean resumed;
	/**
	 * Set in onCreate and used in onResume and onPause without a null check, so subclasses must
	 * call super.onCreate.
	 */
	protected LifecycleHooks lifecycleHooks;
	protected int orientation;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onResume() {
		super.onResume();
		this.resumed = true;
		this.lifecycleHooks.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		this.resumed = false;
		this.lifecycleHooks.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application app = (Application) getApplication();
		String appName = app.getAppName();
		String version = app.getVersionName();
		// Example: app name Tool and version 1.2 give the title Tool 1.2.
		setTitle(appName + " " + version);
		this.lifecycleHooks = app.getLifecycleHooks();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.orientation = newConfig.orientation;
	}
}

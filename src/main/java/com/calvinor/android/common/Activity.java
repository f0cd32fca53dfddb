/*
 * Base screen for the app's activities: it hides the action bar when a subclass opts out, finishes
 * on the home button, and forwards resume and pause to the lifecycle hooks that the Application
 * supplies in onCreate. A Handler made in onCreate runs a delayed sweep after a pause that drops
 * finished AsyncTasks from the pending list, while onStop cancels any unfinished task and discards
 * the list. The cleanupScheduled flag keeps onPause from posting a second sweep while one is
 * waiting.
 */
package com.calvinor.android.common;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvinor.android.common.utils.LifecycleHooks;

import java.util.Iterator;
import java.util.List;

public abstract class Activity extends SherlockFragmentActivity {

	/**
	 * True between onResume and onPause; LauncherSupport and ReminderTask read it to decide
	 * whether a dialog may appear.
	 */
	public boolean resumed;

	protected LifecycleHooks lifecycleHooks;
	public Menu optionsMenu;

	private static AbstractCommonBase sharedRaterConfig = null;

	protected int orientation;
	private Handler handler = null;
	private List<AsyncTask> pendingTasks = null;
	/**
	 * Set when a sweep is posted and in onStop, and cleared only by the sweep itself, so once
	 * onStop removes the sweep the flag stays set and later pauses post none.
	 */
	private volatile boolean cleanupScheduled = false;

	// Drops finished tasks from the pending list once the activity has been paused for a while.
	private Runnable cleanupTask = new Runnable() {
		public final void run() {
			if (Activity.this.pendingTasks != null) {
				Iterator<AsyncTask> iterator = Activity.this.pendingTasks
						.iterator();
				while (iterator.hasNext()) {
					AsyncTask task = iterator.next();
					if (task != null && AsyncTask.Status.FINISHED == task.getStatus()) {
						iterator.remove();
					}
				}
			}
			Activity.this.cleanupScheduled = false;
		}
	};

	public boolean showActionBar() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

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
		if (!showActionBar()) {
			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				ab.hide();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The waiting sweep is removed first because the list it walks is about to be dropped.
		cleanupScheduled = true;
		handler.removeCallbacks(cleanupTask);
		if (this.pendingTasks != null) {
			for (AsyncTask task : pendingTasks) {
				if (task != null && (AsyncTask.Status.FINISHED != task.getStatus())) {
					// Passing true lets the task's running thread be interrupted.
					task.cancel(true);
				}
			}
			pendingTasks = null;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.resumed = true;
		// lifecycleHooks is set in onCreate, so it is always present by the first resume.
		lifecycleHooks.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		lifecycleHooks.onPause(this);
		// Example: a pause posts the sweep for 8000 ms later; a second pause before it runs sees
		// the flag and posts nothing.
		if (!cleanupScheduled) {
			cleanupScheduled = true;
			handler.removeCallbacks(cleanupTask);
			handler.postDelayed(cleanupTask, 8000L);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onPause and onStop use this Handler, so they depend on onCreate having run.
		handler = new Handler();
		Application app = (Application) getApplication();
		lifecycleHooks = app.getLifecycleHooks();
		// The cast needs this package's Application subclass, whose onCreate has already built the
		// storage refreshed here.
		app.getStorage().refresh();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.orientation = newConfig.orientation;
	}
}

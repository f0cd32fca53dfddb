/*
 * Per-activity helper holding the dialog texts and update state that ReminderTask and the
 * status-message receiver use. The receiver reads a serialized status message from a broadcast,
 * shows an update dialog when the remote version code is higher and the activity is in the
 * foreground, and hands the message to activities that store it. When a broadcast carries no
 * message, it asks the Application to start the update notification service again after 6 seconds,
 * at most three times.
 */
package com.calvinor.android.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import com.calvinor.android.common.utils.StringUtils;

public final class LauncherSupport {
	
	public Activity activity;
	public Application application;
	public String title;
	public SystemMessageReceiver receiver;
	
	/**
	 * Made with the helper, so it posts to the looper of the thread that built the helper.
	 */
	public Handler handler = new Handler();
	
	Runnable reminderTask = new Runnable() {
		public final void run() {
			LauncherSupport.this.application
			.showUpdateNotification();
		}
	};
	
	public String positiveText;
	public String neutralText;
	public String negativeText;
	public String message;
	public String dismissText;
	public String remindText;
	public String laterText;
	public String rateText;
	
	/**
	 * Counts broadcasts that carried no message; it is never reset here.
	 */
	int retryCount = 0;
	
	public LauncherSupport(Activity activity) {
		this.activity = activity;
		this.application = (Application) this.activity
				.getApplication();
	}
	
	public final class SystemMessageReceiver extends BroadcastReceiver {

		public SystemMessageReceiver() {
		}

		public final void onReceive(Context arg0, Intent intent) {
			boolean needToUpdate = false;
			Bundle extras = intent.getExtras();
			if ((extras != null) && (extras.containsKey("sm"))) {
				final StatusMessage statusMessage = (StatusMessage) extras.getSerializable("sm");
				if (statusMessage != null) {
					// Example: a remote version code of 13 against an installed 12 needs an
					// update; 12 or less does not.
					needToUpdate = statusMessage.getVersionCode() > application.getVersionCode();
					String releaseNote;
					if (activity.resumed && needToUpdate) {
						if (statusMessage.isUpdateEnabled()) {
							releaseNote = statusMessage.getUpdateMessage();
							final String updateUrl = statusMessage.getPageURL();
							if (!StringUtils.isEmpty(updateUrl)) {
								String titleRes = activity.getResources()
										.getString(R.string.kit_update_avalaible);
								String sbText = String.format(titleRes,
										application.getAppName());

								// A non-empty release note replaces the default text, and either
								// is shown as HTML.
								if (!StringUtils.isEmpty(releaseNote)) {
									sbText = releaseNote;
								}
								new AlertDialog.Builder(activity)
										.setMessage(Html.fromHtml(sbText))
										.setTitle(application.getAppName())
										.setIcon(
												android.R.drawable.ic_menu_info_details)
										.setPositiveButton(
												activity.getString(R.string.kit_click_to_view),
												new DialogInterface.OnClickListener() {
													public final void onClick(
															DialogInterface arg0,
															int arg1) {
														Intent viewIntent = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(updateUrl));
														activity.startActivity(viewIntent);
													}
												}).show();
							}
						}
					}
					// Runs whether or not a dialog appeared, so a storing activity keeps the
					// latest message even when no update is needed.
					if (activity instanceof StatusMessageStore) {
						((StatusMessageStore) activity)
								.saveStatusMessage(statusMessage);
					}
				}
			} else {
				// No status message yet: ask again a few times.
				retryCount++;
				// The first three misses bring retryCount to 1, 2 and 3 and each reschedules; the
				// fourth and later do nothing. Removing first keeps at most one post waiting.
				if (retryCount < 4) {
					handler.removeCallbacks(reminderTask);
					handler.postDelayed(reminderTask, 6000L);
				}
			}
		}
	}
}

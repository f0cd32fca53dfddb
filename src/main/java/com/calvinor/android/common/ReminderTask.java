/*
 * Shows the rate-the-app dialog when the stored usage counters allow it. Run as a Runnable, it
 * reads the Application's RaterConfig and the default preferences that Application.onCreate
 * updates, and shows the dialog only while the launcher's activity is resumed, the network is
 * connected and ActivityGuard permits a dialog. Each button writes a preference that shapes later
 * runs: the negative button stamps a reminder date, the positive one marks the current version
 * rated and opens the store page, and the neutral one records a decline.
 */
package com.calvinor.android.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.calvinor.android.common.utils.ActivityGuard;
import com.calvinor.android.common.utils.RaterConfig;

import java.util.Date;

public final class ReminderTask implements Runnable {
    final LauncherSupport launcher;

    public ReminderTask(LauncherSupport launcher) {
        this.launcher = launcher;
    }

    public final void run() {
        final LauncherSupport that = launcher;
        // A null config or a paused activity ends the run with no dialog.
        final RaterConfig raterConfig = that.application.getRaterConfig();
        if ((raterConfig != null) && (that.activity.resumed)) {
            boolean confirmed = false;
            // alwaysShow bypasses every stored counter, date and flag.
            if (raterConfig.alwaysShow) {
            	confirmed = true;
            } else {
                SharedPreferences prefs = 
                		PreferenceManager.getDefaultSharedPreferences(raterConfig.context);
                // A missing first-use date reads as 0, which makes the elapsed time huge, so that
                // condition passes.
                long startDate = prefs.getLong(
                		"APPRATER_KEY_FIRST_USE_DATE", 0L);
                // Example: with daysUntilPrompt 3 the first-use date must be at least 259,200,000
                // ms old, and with usesUntilPrompt 5 the sixth counted start is the first whose
                // count passes.
                long nowDate = new Date().getTime();
                // All conditions must hold. Use and event counts must exceed their thresholds, not
                // merely reach them, and a stored decline or rating blocks the prompt.
                confirmed = ((nowDate - startDate) >= raterConfig.daysUntilPrompt * 86400000L)
                		&& prefs.getInt(
                				"APPRATER_KEY_USE_COUNT", 0) > raterConfig.usesUntilPrompt 
                		&& prefs.getInt(
                				"APPRATER_KEY_SIGNIFICANT_EVENT_COUNT", 0) > raterConfig.eventsUntilPrompt
                		&& !prefs.getBoolean(
                				"APPRATER_KEY_RATE_DECLINED", false)
                		&& (nowDate - prefs.getLong("KEY_REMINDER_REQUEST_DATE", 0L)) > raterConfig.daysBeforeReminding * 86400000L
                		&& !prefs.getBoolean("APPRATER_KEY_RATED_CURRENT_VERSION", false);
            }
            // Even when confirmed, nothing is written unless the dialog is shown and a button
            // pressed, so a dismissed dialog can appear again on the next run.
            if ((confirmed) && (that.application.isNetworkConnected()) && (ActivityGuard.canShowDialog(that.activity))) {
                new AlertDialog.Builder(that.activity).setMessage(that.message)
                        .setTitle(that.title)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setNegativeButton(that.negativeText, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface arg0,
                            		int arg1) {
                                // Stamps the current time, so the prompt waits until more than
                                // daysBeforeReminding days have passed.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(raterConfig.context).edit();
                                editor.putLong("KEY_REMINDER_REQUEST_DATE", new Date().getTime());
                                editor.commit();
                            }
                        })
                        .setPositiveButton(that.positiveText, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface arg0,
                            		int arg1) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(raterConfig.context).edit();
                                // Written before opening the store, so the prompt stays off even
                                // when no app handles the intent and the exception is swallowed.
                                editor.putBoolean("APPRATER_KEY_RATED_CURRENT_VERSION", true);
                                editor.commit();
                                try {
                                    that.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "market://details?id=" + that.activity.getPackageName())));
                                } catch (Exception e) {
                                }
                            }
                        })
                        .setNeutralButton(that.neutralText, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface arg0,
                            		int arg1) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(raterConfig.context).edit();
                                // A decline blocks every later prompt unless alwaysShow is set.
                                editor.putBoolean("APPRATER_KEY_RATE_DECLINED", true);
                                editor.commit();
                            }
                        }).show();
            }
        }
    }
}

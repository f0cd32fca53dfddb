/*
 * Builds the feedback mail intent and starts it through a chooser.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class FeedbackSender {

	/**
	 * Opens the user's e-mail app with the message filled in, through a chooser titled with the
	 * app's name.
	 */
	public static void send(Context context, String appName, String subject, String address,
			String text) {
		// ACTION_SENDTO with a mailto URI is matched by mail apps; the same address also goes into
		// EXTRA_EMAIL. LauncherTest reads this intent back from the chooser's EXTRA_INTENT.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, appName));
	}
}

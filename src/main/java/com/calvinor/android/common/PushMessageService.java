/*
 * Background service that polls a remote endpoint for push messages, posts one notification
 * covering those it has not seen, and records the newest sequence number. The endpoint comes from
 * the remote config, gets the last seen sequence and system info appended, and must answer with a
 * JSON array of message objects. The new messages ride on the main intent as an extra. Every run,
 * even a failed or skipped one, ends with a broadcast announcing that the poll finished.
 */
package com.calvinor.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageService extends AsyncService {

	NotificationManager notificationManager;
	SharedPreferences prefs;

	public void onCreate() {
		super.onCreate();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
	}

	protected void onHandleIntent(Intent intent) {
		try {
			Application app = (Application) getApplication();
			if (app.isNetworkConnected()) {
				String url = app.getConfig("push_message_url", "");
				if (!TextUtils.isEmpty(url)) {
					// Defaults to 0 on the first run, so every message with a positive sequence
					// counts as new.
					int latest = prefs.getInt("push_message_latest_sequence", 0);

					// Example: base u with stored 4 becomes u?latest=4, and u?a=1 becomes
					// u?a=1&latest=4; the system info query is then joined with &.
					if (url.contains("?")) {
						url = url + "&latest=" + latest;
					} else {
						url = url + "?latest=" + latest;
					}
					url = url + "&" + app.getSystemInfoQuery();
					String str = app.getHttpClient().fetchString(url, "utf-8");
					if (str != null) {
						JSONArray jsonArray = new JSONArray(str);
						int size = jsonArray.length();
						List<PushMessage> messages = new ArrayList<PushMessage>();
						int latestRemote = 0;
						// Collect only messages newer than the last seen sequence.
						for (int i = 0; i < size; i++) {
							JSONObject messageJson = jsonArray.getJSONObject(i);
							int sequence = messageJson.optInt("sequence");
							// Example: stored 4 and remote sequences 3, 5 and 7 keep the messages
							// 5 and 7 and set latestRemote to 7.
							if (sequence > latest) {
								String title = messageJson.optString("title");
								String desc = messageJson.optString("desc");
								String msg_url = messageJson.optString("url");
								long create_time = messageJson.optLong("create_time");
								long expire_time = messageJson.optLong("expire_time");
								PushMessage message = new PushMessage();
								message.sequence = sequence;
								message.title = title;
								message.desc = desc;
								message.url = msg_url;
								message.create_time = create_time;
								message.expire_time = expire_time;
								latestRemote = Math.max(sequence, latestRemote);
								messages.add(message);
							}
						}
						if (!messages.isEmpty() && latestRemote > latest) {
							if (!messages.isEmpty()) {
								Application application = (Application) getApplication();
								application.initialize();
								String pushText = getString(R.string.kit_push_message_title);
								long now = System.currentTimeMillis();
								Context context = getApplicationContext();
								String contentText = buildSummary(messages);
								Intent messageIntent = application.getMainIntent();
								// The whole ArrayList goes in as one Serializable extra under
								// messages.
								messageIntent.putExtra("messages", (Serializable) messages);
								// Using the current time as both request code and notification id
								// gives each poll its own notification and PendingIntent instead
								// of replacing the last one.
								int notifyId = (int) System.currentTimeMillis();
								PendingIntent contentIntent = PendingIntent.getActivity(this,
										notifyId, messageIntent, 0);
								Notification notification = new Notification(
										com.calvinor.android.alottery.R.drawable.icon,
										pushText, now);
								notification.setLatestEventInfo(context, 
										pushText, contentText,
										contentIntent);
								// The default sound plays, and tapping the notification dismisses
								// it.
								notification.defaults |= Notification.DEFAULT_SOUND;
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								notificationManager.notify(notifyId, notification);
							}
							// The sequence is stored only after the notification is posted, so a
							// run that throws earlier fetches the same messages again next time.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("push_message_latest_sequence", latestRemote);
							editor.commit();
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Sent outside the try, so listeners hear of every finished run, including skipped or
		// failed ones.
		sendBroadcast(new Intent("com.example.android.pushmessage.arrived"));
	}

	/**
	 * Joins titles with commas, so titles A, B and C give A, B, C and an empty list gives an empty
	 * string.
	 */
	private static String buildSummary(List<PushMessage> messages) {
		StringBuffer contentText = new StringBuffer();
		int size = messages.size();
		for (int i = 0; i < size; i++) {
			PushMessage message = messages.get(i);
			String title = message.title;
			if (i != size - 1)
				contentText.append(title + ", ");
			else {
				contentText.append(title);
			}
		}
		return contentText.toString();
	}
}

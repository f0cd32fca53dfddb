/*
 * Background service that checks a remote endpoint for a newer app version and announces the
 * result. onHandleIntent copies the notification text, icon, fallback text and endpoint URL from
 * the intent extras into fields. It then asks fetchStatusMessage for a StatusMessage, which reuses
 * the Application's cached copy for up to a minute and otherwise downloads JSON, fills a new
 * StatusMessage, caches it and stores the raw response. When the fetched versionCode exceeds the
 * installed one and a page URL is present, a notification that opens that URL is posted. A
 * broadcast on the action from getActionName then reports the outcome.
 */
package com.calvinor.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calvinor.android.common.http.HttpFetcher;
import com.calvinor.android.common.utils.StringUtils;

import org.json.JSONObject;

public class SystemMessageService extends AsyncService {

    /**
     * Extra keys that callers put in the starting intent; onHandleIntent reads each one on every
     * request and overwrites the fields below.
     */
    public static String updateNotifyTextKey = "SYSTEM_MESSAGE_UPDATE_NOTIFY_TEXT";

    public static String updateNotifyIconResIdKey = "SYSTEM_MESSAGE_UPDATE_NOTIFY_ICON_RES_ID";

    public static String secondaryUpdateNotifyTextKey = "SYSTEM_MESSAGE_SECONDARY_UPDATE_NOTIFY_TEXT";

    public static String baseUrlKey = "SYSTEM_MESSAGE_BASE_URL";

    NotificationManager notificationManager;

    SharedPreferences preferences;

    long lastCheckTime = 0;

    int checkIntervalMillis = 120 * 1000;

    String updateTitle;

    int iconResId;

    String secondaryText;

    String baseUrl;

    /**
     * Builds the broadcast action from the app package name, a dot and this class's simple name,
     * so receivers listen on a per-package action; for example, package p gives
     * p.SystemMessageService.
     */
    public static String getActionName(android.app.Application context) {
        String packageName = context.getPackageName();
        String cls = SystemMessageService.class.getName();
        int idx = cls.lastIndexOf('.');
        if (idx >= 0) {
            cls = cls.substring(idx + 1);
        }
        return packageName + "." + cls;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean show = false;
        // Callers must start the service with an extras bundle because it is read here without a
        // check; missing keys give null strings or icon id 0.
        Bundle bundle = intent.getExtras();
        updateTitle = bundle.getString(updateNotifyTextKey);
        iconResId = bundle.getInt(updateNotifyIconResIdKey);
        secondaryText = bundle.getString(secondaryUpdateNotifyTextKey);
        baseUrl = bundle.getString(baseUrlKey);
        StatusMessage sm = fetchStatusMessage();
        // With no status (offline, or a fetch or parse failure), the broadcast carries no extras,
        // so receivers must handle a missing "sm".
        if (sm == null) {
            Intent action = new Intent(getActionName(getApplication()));
            sendBroadcast(action);
        } else {
            PackageInfo pi = null;
            // If the app's own package info can't be read, pi stays null and no broadcast is sent
            // at all.
            try {
                pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (pi != null) {
                int newVersionCode = sm.getVersionCode();
                int currentVersionCode = pi.versionCode;
                // Example: server versionCode 12 against installed 11 sets show; equal codes leave
                // show false but still broadcast.
                if (newVersionCode > currentVersionCode) {
                    show = true;
                    String url = sm.getPageURL();
                    // show stays true even when no page URL is given; only the notification is
                    // skipped.
                    if (!StringUtils.isEmpty(url)) {
                        String msg = sm.getUpdateMessage();
                        CharSequence title = updateTitle;
                        int iconResId = this.iconResId;
                        CharSequence tickerText = title;
                        long when = System.currentTimeMillis();
                        Context context = getApplicationContext();
                        CharSequence contentTitle = title;
                        CharSequence contentText = msg;
                        // An empty updateMessage from the server falls back to the secondary text
                        // from the intent.
                        if (StringUtils.isEmpty(msg)) {
                            contentText = secondaryText;
                        }
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(
                                Intent.ACTION_VIEW, Uri.parse(url)), 0);
                        Notification notification = new Notification(iconResId, tickerText, when);
                        notification.setLatestEventInfo(context, contentTitle, contentText,
                                contentIntent);
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        // The fixed id 1 makes a later update notification replace the earlier
                        // one, and auto-cancel removes it once tapped.
                        notificationManager.notify(1, notification);
                    }
                }
                Intent action = new Intent(getActionName(getApplication()));
                Bundle extras = new Bundle();
                // Receivers read the StatusMessage under "sm" and the flag under "update".
                extras.putSerializable("sm", sm);
                extras.putBoolean("update", show);
                action.putExtras(extras);
                sendBroadcast(action);
            }
        }
    }

    /**
     * Returns null when the network is down or when any step of the fetch or parse throws;
     * otherwise returns the cached or freshly built StatusMessage.
     */
    private StatusMessage fetchStatusMessage() {
        StatusMessage sm = null;
        try {
            Application app = (Application) getApplication();
            boolean isActive = app.isNetworkConnected();
            if (!isActive) {
                return null;
            }
            sm = app.getStatusMessage();
            // The cache lives 60 s: a message updated at t is reused until t+59999 ms and
            // refetched from t+60000 ms because of the <= test.
            if (sm == null || (sm.getUpdateTime() + 60L * 1000L) <= System.currentTimeMillis()) {
                sm = new StatusMessage();
                HttpFetcher fetcher = app.getHttpClient();
                // The request appends the Application's system-info query after a "?", so baseUrl
                // must not carry a query string of its own.
                final String remoteString = fetcher.fetchString(baseUrl + "?"
                        + app.getSystemInfoQuery(), "utf-8");

                JSONObject json = new JSONObject(remoteString);
                String pageURL = json.optString("pageURL");
                String versionName = json.optString("versionName");
                // versionCode is mandatory: getInt throws when it is absent and the catch turns
                // that into a null result, while the other keys default to empty strings or false.
                int versionCode = json.getInt("versionCode");
                String message = json.optString("message");
                String updateMessage = json.optString("updateMessage");
                boolean forceUpdate = json.optBoolean("forceUpdate");

                sm.pageURL = pageURL;
                sm.versionCode = versionCode;
                sm.versionName = versionName;
                sm.message = message;
                sm.updateMessage = updateMessage;
                sm.forceUpdate = forceUpdate;
                sm.extras = json.optString("extras");
                sm.updateTime = System.currentTimeMillis();

                // The message is cached before the configs step, so an exception there leaves it
                // cached even though null is returned.
                app.setStatusMessage(sm);

                // 与远程同步应用程序配置
                if (!TextUtils.isEmpty(remoteString)) {
                    app.setConfigs(json.optJSONObject("configs"));
                    // The raw response is kept in the private "_appconfigs" preferences under
                    // "_appconfigs_key"; commit writes before returning.
                    SharedPreferences configs = getSharedPreferences("_appconfigs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = configs.edit();
                    editor.putString("_appconfigs_key", remoteString);
                    editor.commit();
                }
            }
        } catch (Exception ex) {
            sm = null;
        }
        return sm;
    }
}

/*
 * Application base that sets up shared services at process start and hands them to activities and
 * services. onCreate relaxes the StrictMode thread policy, records the screen density class, loads
 * cached remote configs from private preferences, counts the start for the rate reminder, builds
 * AppStorage and registers a connectivity handler that refreshes that storage. setConfigs can
 * later replace the configs and notifies the ad setting's listener, and getConfig reads from them.
 * It also builds system-info strings for HTTP queries and feedback mail, and starts the update
 * notification service.
 */
package com.calvinor.android.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calvinor.android.common.http.HttpFetcher;
import com.calvinor.android.common.storage.FileStorage;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.AppStorage;
import com.calvinor.android.common.utils.FeedbackSender;
import com.calvinor.android.common.utils.LifecycleHooks;
import com.calvinor.android.common.utils.NetworkConnectivityListener;
import com.calvinor.android.common.utils.RaterConfig;
import com.calvinor.android.common.utils.Setting;
import com.calvinor.android.common.utils.StatsTracker;
import com.calvinor.android.common.utils.StringUtils;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class Application extends android.app.Application {

	/**
	 * Holds the object under configs from the cached JSON; it stays null when nothing valid is
	 * cached, and then getConfig returns its defaults.
	 */
	private JSONObject remoteConfigs;
	private StatusMessage statusMessage;
	private Handler connectivityHandler;
	private NetworkConnectivityListener connectivityListener;
	/**
	 * Null until onCreate builds it, so getStorage, getMetadataPath and showUpdateNotification
	 * need onCreate to have run.
	 */
	public AppStorage storage;

	private Map<String, FileStorage> fileStorages = new HashMap<String, FileStorage>();

	/**
	 * At most one of the three density flags is set, in onCreate.
	 */
	private boolean highDensity;
	private boolean lowDensity;
	private boolean mediumDensity;

	private RaterConfig raterConfig;

	/**
	 * The ad setting, one of the remote configs. Its listener hears of each new set of configs.
	 */
	public final Setting adSetting = new Setting(this, "ad_setting", "");

	Handler mainHandler = new Handler();

	public final AppStorage getStorage() {
		return this.storage;
	}

	public abstract LifecycleHooks createLifecycleHooks();

	private String getMetadataPath() {
		String path = this.storage.getBasePath();
		return path + "/app_metadata";
	}

	/**
	 * createLifecycleHooks is called anew on each call; when it returns null a fresh hooks object
	 * that does nothing is returned, so callers can invoke the hooks without a null check.
	 */
	public final LifecycleHooks getLifecycleHooks() {
		LifecycleHooks hooks = createLifecycleHooks();
		if (hooks == null) {
			hooks = new LifecycleHooks() {
				public final void onResume(Context context) {
				}

				public final void onPause(Context context) {
				}

				public final void onEvent(Context context, String text, String url) {
				}
			};
		}
		return hooks;
	}

	public final HttpFetcher getHttpClient() {
		return HttpFetcher.getInstance(this);
	}

	public final StatusMessage getStatusMessage() {
		return this.statusMessage;
	}

	public final void setStatusMessage(StatusMessage statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * Example: with configs holding push_message_url as u, getConfig("push_message_url", "")
	 * returns u; a missing key or no configs at all returns defaultVal.
	 */
	public final String getConfig(String key, String defaultVal) {
		if (this.remoteConfigs != null && this.remoteConfigs.has(key)) {
			return this.remoteConfigs.optString(key);
		}
		return defaultVal;
	}

	public final int getVersionCode() {
		return AppInfo.getVersionCode(this);
	}

	public final String getVersionName() {
		return AppInfo.getVersionName(this);
	}

	/**
	 * Builds a URL query of device and app fields, each text value encoded as UTF-8, such as
	 * sdk=17&model=m&appName=pkg&versionCode=12&versionName=1.2&lang=en. The string is assigned
	 * only after the whole expression succeeds, so any exception yields an empty string rather
	 * than a partial query.
	 */
	public final String getSystemInfoQuery() {
		String sdk = Build.VERSION.SDK;
		String model = Build.MODEL;
		String appName = getPackageName();
		int versionCode = getVersionCode();
		String versionName = getVersionName();
		String language = AppInfo.getLanguage(this);
		String query = "";
		try {
			query = "sdk=" + URLEncoder.encode(sdk, "utf-8")
					+ "&model=" + URLEncoder.encode(model, "utf-8")
					+ "&appName=" + URLEncoder.encode(appName, "utf-8")
					+ "&versionCode=" + versionCode
					+ "&versionName=" + URLEncoder.encode(versionName, "utf-8")
					+ "&lang=" + URLEncoder.encode(language, "utf-8");
		} catch (Exception e) {
		}
		return query;
	}

	public abstract String getAppName();

	public abstract int getIcon();

	/**
	 * May return null: no events are tracked then.
	 */
	public abstract StatsTracker getStats();

	public abstract Intent getSettingsIntent();

	/**
	 * Builds one pipe-separated line for feedback mail, such as
	 * S:17|M:m|V:12|N:WIFI|L:en|C:us|O:carrier|T:+0100. Timezone, country and carrier stay N/A
	 * when their lookups throw, and with no active network N holds the text null.
	 */
	private String getDeviceInfo() {
		String sdk = Build.VERSION.SDK;
		String model = Build.MODEL;
		int versionCode = getVersionCode();
		String language = AppInfo.getLanguage(this);
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Any other type than WiFi reports its subtype name.
		String networkType = info != null ? info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info
				.getSubtypeName() : "null";
		String timezone = "N/A";
		try {
			// The Z pattern gives the UTC offset, such as +0100.
			timezone = new SimpleDateFormat("Z").format(new Date());
		} catch (Exception e) {
		}
		String country = "N/A";
		String carrier = "N/A";
		try {
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			country = tm.getSimCountryIso();
			carrier = tm.getNetworkOperatorName();
		} catch (Exception e) {
		}
		StringBuilder sb = new StringBuilder("S:");
		sb.append(sdk).append("|M:").append(model).append("|V:")
				.append(versionCode).append("|N:").append(networkType)
				.append("|L:").append(language).append("|C:").append(country)
				.append("|O:").append(carrier).append("|T:").append(timezone);
		return sb.toString();
	}

	/**
	 * The subject reads AppName (versionName, package); the body starts with blank lines for the
	 * user's text, then a separator, the device line and a localized notice.
	 */
	public final void sendFeedback(Context context) {
		StringBuilder sb = new StringBuilder(getAppName());
		sb.append(" (").append(AppInfo.getVersionName(this)).append(", ")
				.append(getPackageName()).append(")");

		String subject = sb.toString();
		StringBuilder textBuilder = new StringBuilder("\n\n\n\n-----------\n");
		textBuilder.append(getDeviceInfo());
		textBuilder.append("\n").append(getString(R.string.kit_feedback_notice));
		FeedbackSender.send(context, getAppName(), subject, "feedback@mail.example",
				textBuilder.toString());
	}

	public final RaterConfig getRaterConfig() {
		return this.raterConfig;
	}

	public abstract Intent getMainIntent();

	/**
	 * False both when there is no active network and when one exists but is not connected.
	 */
	public final boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Removes the handler before stopping the listener, undoing the last steps of onCreate.
	 */
	public void onTerminate() {
		if (connectivityListener != null) {
			connectivityListener.handlers.remove(this.connectivityHandler);
			connectivityListener.stopListening();
		}

		super.onTerminate();
	}

	public abstract int initialize();

	/**
	 * Order matters here: the thread policy is relaxed before super.onCreate, and storage exists
	 * before the connectivity handler that refreshes it is registered.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public void onCreate() {
		// Relax StrictMode's thread policy where the platform has it, looked up by reflection.
		try {
			Class<?> strictModeClass 
				= Class.forName("android.os.StrictMode");
			Class<?> strictModeThreadPolicyClass 
				= Class.forName("android.os.StrictMode$ThreadPolicy");
			Object laxThreadPolicyObj = strictModeThreadPolicyClass
					.getField("LAX").get(null);
			Method setThreadPolicy = strictModeClass.getMethod(
					"setThreadPolicy", strictModeThreadPolicyClass);
			setThreadPolicy.invoke(null, laxThreadPolicyObj);
		} catch (Throwable e) {
		}
		super.onCreate();
		float density = getResources().getDisplayMetrics().density;
		// Example: density 1.5 or 2.0 sets highDensity, 0.75 sets lowDensity, 1.0 or 1.33 sets
		// mediumDensity.
		if (density >= 1.5f) {
			this.highDensity = true;
		} else if (density < 1.0f) {
			this.lowDensity = true;
		} else if ((density >= 1.0f) && (density < 1.5f)) {
			this.mediumDensity = true;
		}
		// The cached value is a JSON string whose configs object becomes remoteConfigs; an empty,
		// missing or unparsable value leaves remoteConfigs null.
		if (this.remoteConfigs == null) {
			SharedPreferences sp = getSharedPreferences("_appconfigs", MODE_PRIVATE);
			if (sp != null) {
				String key = sp.getString("_appconfigs_key", null);
				if (!TextUtils.isEmpty(key)) {
					try {
						this.remoteConfigs = new JSONObject(key)
								.optJSONObject("configs");
					} catch (Exception e) {
					}
				}
			}
		}
		// The rate reminder is due after 3 days, more than 5 uses and more than 2 events, and 2
		// days after "later". Each start counts as a use; the first also sets the first-use date.
		this.raterConfig = new RaterConfig(this, 3, 5, 2, 2);
		SharedPreferences rater = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor raterEditor = rater.edit();
		raterEditor.putInt("APPRATER_KEY_USE_COUNT", rater.getInt("APPRATER_KEY_USE_COUNT", 0) + 1);
		if (rater.getLong("APPRATER_KEY_FIRST_USE_DATE", 0L) == 0L) {
			raterEditor.putLong("APPRATER_KEY_FIRST_USE_DATE", System.currentTimeMillis());
		}
		raterEditor.commit();
		this.storage = new AppStorage(this);
		// The handler is stored in the listener's handlers map with value 1, and onTerminate
		// removes it by the same key.
		this.connectivityHandler = new RefreshCallback(this);
		this.connectivityListener = new NetworkConnectivityListener();
		this.connectivityListener.startListening(this);
		this.connectivityListener.handlers.put(this.connectivityHandler, 1);
	}

	/**
	 * Connectivity handler for the listener: on a message it casts its argument to Application and
	 * refreshes that Application's storage.
	 */
	private static final class RefreshCallback extends WeakHandler {

		public RefreshCallback(Application parent) {
			super(parent);
		}
		
		@Override
		public final void onReferentMessage(Object args) {
			Application that = (Application) args;
			that.storage.refresh();
		}
	}

	/**
	 * Starts SystemMessageService with the metadata path as base URL, the update text, a tap hint
	 * and the app icon; LauncherSupport also calls this to retry. It reads storage through
	 * getMetadataPath, so it needs onCreate to have run.
	 */
	public final void showUpdateNotification() {
		if (!StringUtils.isEmpty(getMetadataPath())) {
			String textRes = getResources()
					.getString(R.string.kit_update_avalaible);
			// The update text resource is a format string filled with the app name.
			String sbText = String.format(textRes, getAppName());

			Intent intent = new Intent(this, SystemMessageService.class);
			Bundle pb = new Bundle();
			pb.putString(SystemMessageService.baseUrlKey, getMetadataPath());
			pb.putString(SystemMessageService.updateNotifyTextKey, sbText);
			pb.putString(SystemMessageService.secondaryUpdateNotifyTextKey,
					getString(R.string.kit_click_to_view));
			pb.putInt(SystemMessageService.updateNotifyIconResIdKey,
					com.calvinor.android.alottery.R.drawable.icon);
			intent.putExtras(pb);
			startService(intent);
		}
	}

	/**
	 * Replaces the configs in memory only; nothing here writes them to the cached preference that
	 * onCreate reads.
	 */
	public final void setConfigs(JSONObject configs) {
		this.remoteConfigs = configs;
		if (adSetting.listener != null) {
			adSetting.listener.onChanged(adSetting.getValue());
		}
	}
}

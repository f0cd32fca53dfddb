/*
 * Keeps the server's base address in memory. It reads the address from default shared preferences
 * at construction and again on each refresh. getBasePath never reads the setting itself, so a
 * changed preference takes effect only after refresh.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvinor.android.common.R;

/**
 * Where the app's server is. The setting "server_base_url" holds it; its default points at this
 * machine's server stand-in.
 */
public class AppStorage {

	public static final String BASE_URL_KEY = "server_base_url";

	private final Context context;
	private String basePath;

	public AppStorage(Context context) {
		this.context = context;
		refresh();
	}

	/**
	 * Reads the setting again, so a changed address is used without a restart.
	 */
	public final void refresh() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The resource string is used while the setting has never been written.
		String url = prefs.getString(BASE_URL_KEY, context.getString(R.string.server_base_url));
		// One trailing slash is dropped, so paths such as "/push_messages" can be appended
		// directly.
		basePath = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public final String getBasePath() {
		return basePath;
	}
}

/*
 * Looks up one named config through the Application on every getValue call, so it reflects the
 * latest configs without caching. The default given here is the fallback.
 */
package com.calvinor.android.common.utils;

import com.calvinor.android.common.Application;

/**
 * One of the app's remote configs. The Application tells the listener when new configs arrive.
 */
public class Setting {

	public interface Listener {
		public void onChanged(String value);
	}

	/**
	 * Stays null until a caller assigns it.
	 */
	public Listener listener;

	private final Application app;
	private final String key;
	private final String defaultValue;

	public Setting(Application app, String key, String defaultValue) {
		this.app = app;
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public String getValue() {
		return app.getConfig(key, defaultValue);
	}
}

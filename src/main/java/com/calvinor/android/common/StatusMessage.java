/*
 * Carries the server's status reply. Its fields match the JSON keys of the status data one to one,
 * and the getters only read them. Sessions compare versionCode with the installed version to
 * choose between message and updateMessage.
 */
package com.calvinor.android.common;

import java.io.Serializable;

/**
 * The app's status as the server reports it: the latest version, a message for the system panel
 * and the release note of an update.
 */
public class StatusMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String pageURL;
	/**
	 * LauncherTest sends 3 against an installed 2 to get the update text, and 2 to get the plain
	 * message.
	 */
	public int versionCode;
	public String versionName;
	public String message;
	public String updateMessage;
	public boolean forceUpdate;
	public String extras;
	public long updateTime;

	public final int getVersionCode() {
		return versionCode;
	}

	public final String getMessage() {
		return message;
	}

	public final String getUpdateMessage() {
		return updateMessage;
	}

	public final String getPageURL() {
		return pageURL;
	}

	public final long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Returns forceUpdate; there is no separate enabled flag.
	 */
	public final boolean isUpdateEnabled() {
		return forceUpdate;
	}
}

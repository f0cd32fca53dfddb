/*
 * Holds one pushed message in public fields, with a fixed serialVersionUID so serialized copies
 * stay readable while the fields don't change.
 */
package com.calvinor.android.common;

import java.io.Serializable;

/**
 * One message pushed by the server, as PushMessageService reads it.
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Order number of the message; LauncherTest shows the highest one seen being stored as
	 * push_message_latest_sequence.
	 */
	public int sequence;
	public String title;
	public String desc;
	public String url;
	public long create_time;
	public long expire_time;
}

/*
 * Registers one receiver for connectivity broadcasts and forwards each one as an empty message to
 * every handler in the map, using that handler's code as what. startListening registers only while
 * no context is held. stopListening unregisters and clears the context, so a second start is
 * ignored until a stop.
 */
package com.calvinor.android.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells each registered handler, with its own message code, when the connectivity changes.
 */
public class NetworkConnectivityListener {

	/**
	 * Handler to the message code (what) it is sent.
	 */
	public Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();

	private Context context;

	/**
	 * Runs on the main thread for each broadcast; a handler added to the map later is reached from
	 * the next broadcast on.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
				entry.getKey().sendEmptyMessage(entry.getValue());
			}
		}
	};

	public void startListening(Context context) {
		// The held context doubles as the registered flag.
		if (this.context == null) {
			this.context = context;
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void stopListening() {
		if (context != null) {
			// Must be the same context that registered the receiver, which is why it is stored.
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}

/*
 * Gives every subclass the no-argument constructor Android needs to create a service, with a fixed
 * worker-thread name.
 */
package com.calvinor.android.common;

import android.app.IntentService;

/**
 * Base of the app's services: each intent is handled by onHandleIntent on a worker thread.
 */
public abstract class AsyncService extends IntentService {

	public AsyncService() {
		super("AsyncService");
	}
}

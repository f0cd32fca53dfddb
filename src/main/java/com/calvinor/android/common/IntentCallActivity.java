/*
 * Invisible activity that splits its data URI into a target and parameters, passes them with the
 * extras to handleIntent, and then finishes in every case. Any exception, such as missing data or
 * an empty target, is swallowed.
 */
package com.calvinor.android.common;

import android.os.Bundle;
import android.text.TextUtils;

public abstract class IntentCallActivity extends Activity {

	@Override
	public final boolean showActionBar() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Splits the data URI after "://" into a target and optional parameters.
		try {
			String rawUri = getIntent().getData().toString();
			String uri = rawUri.substring(rawUri.indexOf("://") + 3);
			int pos = uri.indexOf("/");
			String target = null;
			String params = null;
			if (pos > 0) {
				target = uri.substring(0, pos);
				params = uri.substring(pos + 1, uri.length());
			} else {
				target = uri;
			}
			if (TextUtils.isEmpty(target)) {
				throw new Exception("");
			}
			handleIntent(target, params, getIntent().getExtras());
		} catch (Exception e) {
		}
		finish();
	}

	protected abstract void handleIntent(String intent, String param, Bundle data);
}

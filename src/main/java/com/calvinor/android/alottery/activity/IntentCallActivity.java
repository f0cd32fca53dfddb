/*
 * Routes an incoming call by messageType. Type "0" opens MainView when data is empty. Otherwise
 * data is split on "/": the first part is loaded as an activity class, and any second part is
 * passed as the "__data" extra. Type "1" opens WebViewActivity with data as its "url". A class
 * that cannot be loaded, and any other type, start nothing.
 */
package com.calvinor.android.alottery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvinor.android.common.WebViewActivity;

public class IntentCallActivity extends
        com.calvinor.android.common.IntentCallActivity {
  @Override
  protected final void handleIntent(String messageType, String data, Bundle bundle) {
    if(messageType.equals("0")) {
      if(TextUtils.isEmpty(data)) {
        Intent i = new Intent(this, MainView.class);
        startActivity(i);
      } else {
        // Example: "a.b.SomeView/42" starts a.b.SomeView with "__data" set to "42". Parts after
        // the second are dropped.
        String[] items = data.split("/");
        Class<?> c = null;
        try {
          c = Class.forName(items[0]);
        } catch (Exception e) {
        }

        if(c != null) {
          Intent i = new Intent(this, c);
          // The caller's extras are kept and extended, and a fresh Bundle is used when none came
          // in.
          if (bundle == null)
            bundle = new Bundle();
          if(items.length > 1) {
            bundle.putString("__data", items[1]);
          }
          i.putExtras(bundle);
          startActivity(i);
        }
      }
    } else if(messageType.equals("1")) {
      Intent i = new Intent(this, WebViewActivity.class);
      Bundle b = new Bundle();
      b.putString("url", data);
      i.putExtras(b);
      startActivity(i);
    }
  }

}

package com.calvinor.android.alottery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as a user would: the manifest's launcher activity, through the manifest's
 * Application, under Robolectric. It waits for the load from the server (see README) and prints
 * what the main screen shows. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    @Test
    public void show() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        final TextView status = (TextView) activity.findViewById(R.id.listTitleText);
        try {
            TestSupport.idleUntil(() -> !status.getText().toString().startsWith("数据更新中")
                    && status.getText().length() > 0, 20000);
        } catch (AssertionError e) {
            // print what shows
        }
        System.out.println("== " + activity.getTitle());
        System.out.println(status.getText());
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            System.out.println(TestSupport.texts(adapter.getView(i, null, list)));
        }
    }
}

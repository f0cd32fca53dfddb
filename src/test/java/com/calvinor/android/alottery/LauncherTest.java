/*
 * Runs the whole app under Robolectric against local test servers to check start-up behaviour. It
 * covers the status message and update prompt, retries when no status arrives, pushed
 * notifications, the rate and changelog dialogs, the feedback mail, deep links and the server
 * address refresh. The tests share the Application and its default preferences. startWith points
 * the app at a server before MainView is built. runService executes the started IntentService
 * synchronously on the test thread. Dialog checks idle the main looper because the prompts are
 * posted with delays.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.android.alottery.activity.ChooseView;
import com.calvinor.android.alottery.activity.IntentCallActivity;
import com.calvinor.android.alottery.activity.MainView;
import com.calvinor.android.alottery.activity.PreferenceView;
import com.calvinor.android.alottery.activity.ShakeView;
import com.calvinor.android.common.PushMessageService;
import com.calvinor.android.common.SystemMessageService;
import com.calvinor.android.common.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The app's own Application subclass, used for its configs and storage.
     */
    final Application app = (Application) RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Builds a status reply whose versionCode is compared with the installed 2. "{base}" reaches
     * the app as the server's address, as the push_message_url assertion shows.
     */
    static String metadata(int versionCode, String message, String updateMessage, boolean forceUpdate) {
        return "{\"pageURL\":\"{base}/download\",\"versionName\":\"x\",\"versionCode\":" + versionCode
                + ",\"message\":\"" + message + "\",\"updateMessage\":\"" + updateMessage + "\",\"forceUpdate\":"
                + forceUpdate + ",\"extras\":\"\",\"configs\":{\"push_message_url\":\"{base}/push_messages\"}}";
    }

    MainView startWith(String base) {
        // Written before the activity is built so the services it starts contact this server.
        prefs.edit().putString("server_base_url", base).commit();
        return Robolectric.buildActivity(MainView.class).setup().get();
    }

    /** Runs the next service the app started, which must be of that class. */
    void runService(Class<? extends android.app.IntentService> service) {
        // Takes the oldest queued start, so services must be run in the order they were started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // handleIntent runs onHandleIntent on this thread, so the work is done when it returns.
        // Idling the main looper afterwards lets the posted UI updates run.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void statusMessageShowsInTheSystemPanelAndItsConfigsAreKept() throws Exception {
        // versionCode 2 equals the installed version, so the plain message is shown and not an
        // update.
        String base = TestSupport.startServer(18081, "stubs/server/data",
                metadata(2, "今晚开奖 <a href='http://localhost/news'>详情</a>", "", false));
        MainView activity = startWith(base);
        runService(SystemMessageService.class);
        TextView panel = (TextView) activity.findViewById(R.id.systemText);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // HTML tags are dropped from the panel text while the link stays clickable.
        assertEquals("今晚开奖 详情", panel.getText().toString());
        // Blue marks a plain message; the next test shows red for an update.
        assertEquals(app.getResources().getColor(R.color.blue), panel.getCurrentTextColor());
        panel.performClick();
        assertEquals("http://localhost/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // A plain message makes no notification.
        assertTrue(notifications().isEmpty());

        assertEquals(base + "/push_messages", app.getConfig("push_message_url", null));
        // Clearing configs in memory and running onCreate again restores push_message_url, so the
        // configs are persisted.
        app.setConfigs(null);
        app.onCreate();
        assertEquals(base + "/push_messages", app.getConfig("push_message_url", null));
    }

    @Test
    public void newerVersionShowsTheUpdateTextDialogAndNotification() throws Exception {
        // versionCode 3 is above the installed 2, so the update text replaces message, in red,
        // with a dialog and one notification.
        String base = TestSupport.startServer(18082, "stubs/server/data",
                metadata(3, "", "新版本 1.2 <a href='{base}/download'>下载</a>", true));
        MainView activity = startWith(base);
        runService(SystemMessageService.class);
        TextView panel = (TextView) activity.findViewById(R.id.systemText);
        assertEquals("新版本 1.2 下载", panel.getText().toString());
        assertEquals(app.getResources().getColor(R.color.red), panel.getCurrentTextColor());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 1.2 下载", shadowOf(dialog).getMessage().toString());
        TestSupport.click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The dialog's positive button and the notification both open the download page.
        assertEquals(base + "/download", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, notifications().size());
        assertEquals(base + "/download", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void noStatusAsksAgainAtMostThreeTimesSixSecondsApart() throws Exception {
        // Nothing listens on port 1, so every status request fails.
        MainView activity = startWith("http://localhost:1");
        for (int i = 0; i < 4; i++) {
            runService(SystemMessageService.class);
            // Only the first failed run also starts PushMessageService. Popping it here leaves the
            // queue clear for the retry checks.
            if (i == 0) {
                assertEquals(PushMessageService.class.getName(),
                        shadowOf(app).getNextStartedService().getComponent().getClassName());
            }
            // At 5.9 s no retry has started. After 0.2 s more, at 6.1 s, the next run is queued,
            // and the next loop pass pops and runs it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
            if (i < 3) {
                assertNull(shadowOf(app).peekNextStartedService());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        }
        // After the fourth run, one first try and three retries, nothing more starts even after 10
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pushesAreFetchedAboveTheStoredSequenceAndNotifiedOnce() throws Exception {
        TestSupport.startServer();
        startWith("http://localhost:" + TestSupport.PORT);
        runService(SystemMessageService.class);
        runService(PushMessageService.class);
        // Pushes merge into one notification with the titles joined by ", ", and tapping it opens
        // MainView.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("双色球开奖提醒, 大乐透加奖", shadowOf(notification).getContentText().toString());
        assertEquals(MainView.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The highest sequence seen, 2, is stored. The second run therefore finds nothing above it
        // and adds no notification.
        assertEquals(2, prefs.getInt("push_message_latest_sequence", 0));

        Intent again = new Intent(app, PushMessageService.class);
        Robolectric.buildIntentService(PushMessageService.class, again).create().handleIntent();
        assertEquals(1, notifications().size());
    }

    @Test
    public void rateReminderShowsWhenDueAndNeverMeansNever() throws Exception {
        // One use is already counted before any screen is built here.
        assertEquals(1, prefs.getInt("APPRATER_KEY_USE_COUNT", 0));
        ChooseView choose = Robolectric.buildActivity(ChooseView.class, new Intent().putExtra("lottery", "15选5")).setup().get();
        ChooseViewTest.tap(choose, R.id.redBalls, 1, 2, 3, 4, 5);
        // A saved pick counts as a significant event.
        choose.findViewById(R.id.saveButton).performClick();
        assertEquals(1, prefs.getInt("APPRATER_KEY_SIGNIFICANT_EVENT_COUNT", 0));

        MainView early = startWith("http://localhost:1");
        // The prompt is posted after a delay, so each check idles 1.6 s first. With one use and
        // one event on the first day nothing shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        long fourDaysAgo = System.currentTimeMillis() - 4 * 86400000L;
        // Four days since first use, six uses and three events make the prompt due.
        prefs.edit().putLong("APPRATER_KEY_FIRST_USE_DATE", fourDaysAgo).putInt("APPRATER_KEY_USE_COUNT", 6)
                .putInt("APPRATER_KEY_SIGNIFICANT_EVENT_COUNT", 3).commit();
        Robolectric.buildActivity(MainView.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.kit_rate_title), shadowOf(later).getTitle().toString());
        // Negative means remind later. It stores the current time as the reminder date, so the
        // next launch stays quiet.
        TestSupport.click(later, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getLong("KEY_REMINDER_REQUEST_DATE", 0) > fourDaysAgo);
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainView.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Moving the reminder date four days back makes the prompt due again.
        prefs.edit().putLong("KEY_REMINDER_REQUEST_DATE", fourDaysAgo).commit();
        Robolectric.buildActivity(MainView.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Neutral declines for good: even with the reminder date cleared, nothing shows.
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(prefs.getBoolean("APPRATER_KEY_RATE_DECLINED", false));
        ShadowAlertDialog.reset();
        prefs.edit().putLong("KEY_REMINDER_REQUEST_DATE", 0).commit();
        Robolectric.buildActivity(MainView.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the decline flag brings the prompt back. Positive marks this version rated and
        // opens the store page for the package.
        prefs.edit().putBoolean("APPRATER_KEY_RATE_DECLINED", false).commit();
        MainView rate = Robolectric.buildActivity(MainView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("APPRATER_KEY_RATED_CURRENT_VERSION", false));
        assertEquals("market://details?id=com.calvinor.android.alottery",
                shadowOf(rate).getNextStartedActivity().getDataString());
    }

    @Test
    public void changelogShowsOnceAfterAnUpgradeOnly() {
        // A first start shows no changelog and records the installed version 2 as viewed.
        Robolectric.buildActivity(MainView.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, prefs.getInt("KEY_CHANGELOG_VERSION_VIEWED", 0));

        // A lower viewed version, as after an upgrade, shows the changelog titled with the app
        // name and version name. The viewed version is recorded again, so the next start is quiet.
        prefs.edit().putInt("KEY_CHANGELOG_VERSION_VIEWED", 1).commit();
        Robolectric.buildActivity(MainView.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.changelog), shadowOf(dialog).getMessage().toString());
        assertEquals("爱彩票 1.1", shadowOf(dialog).getTitle().toString());
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainView.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void contactTheAuthorMailsTheDeviceLine() {
        PreferenceView settings = Robolectric.buildActivity(PreferenceView.class).setup().get();
        // The help item opens a confirm dialog; its positive button starts a chooser around the
        // mail intent.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("__HELP"));
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject is the app name, version name and package. The body holds a device line with
        // the version code after "|V:".
        assertEquals("爱彩票 (1.1, com.calvinor.android.alottery)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("|V:2|N:"));
    }

    Intent deepLink(String uri) {
        // IntentCallActivity finishes itself in every case below, whether or not it forwards
        // anything.
        IntentCallActivity activity = Robolectric.buildActivity(IntentCallActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        String scheme = app.getPackageName() + "://";
        // Path "0" opens the main screen, and "0/<class>/<data>" opens that class with the data in
        // "__data". "1/<url>" opens the web view with the URL, and "-1" forwards nothing.
        assertEquals(MainView.class.getName(), deepLink(scheme + "0").getComponent().getClassName());
        Intent shake = deepLink(scheme + "0/" + ShakeView.class.getName() + "/abc");
        assertEquals(ShakeView.class.getName(), shake.getComponent().getClassName());
        assertEquals("abc", shake.getStringExtra("__data"));
        Intent web = deepLink(scheme + "1/http://localhost/page");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/page", web.getStringExtra("url"));
        assertNull(deepLink(scheme + "-1/empty"));
    }

    @Test
    public void connectivityChangeRefreshesTheServerAddress() {
        // The preference changes, but AppStorage keeps the address it read earlier until refresh
        // runs.
        prefs.edit().putString("server_base_url", "http://localhost:9/").commit();
        assertEquals("http://localhost:18080", app.getStorage().getBasePath());
        // A connectivity broadcast makes the app refresh the address, which also drops the
        // trailing slash.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:9", app.getStorage().getBasePath());
    }
}

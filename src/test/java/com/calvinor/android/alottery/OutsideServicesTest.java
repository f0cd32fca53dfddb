/*
 * Robolectric tests of the settings the app receives from its server and how screens apply them.
 * startWithConfigs builds the home screen, takes the service intent it started, runs
 * SystemMessageService by hand and then drains the main looper; Robolectric records started
 * services without running them, so the configs exist only after this. The tests then check the
 * buy button and its page, the ad switch, the ad banner and the statistics tracker.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calvinor.android.alottery.activity.LotteryView;
import com.calvinor.android.alottery.activity.MainView;
import com.calvinor.android.common.SystemMessageService;
import com.calvinor.android.common.WebViewActivity;
import com.calvinor.android.common.stats.UmengTracker;
import com.calvinor.android.kit.ad.AdKit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote configs as the app uses them: the buy link, the ad setting and the statistics. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

    /**
     * This is the single Application Robolectric creates for the test, so configs set on it are
     * what every activity built in the test sees.
     */
    final Application app = (Application) RuntimeEnvironment.getApplication();

    /** Starts the app against the stand-in and runs its status check, which brings the configs. */
    MainView startWithConfigs() throws Exception {
        TestSupport.startServer();
        MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
        Intent status = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work on the test thread. The looper idle that follows
        // lets any main-thread follow-up run before the method returns.
        Robolectric.buildIntentService(SystemMessageService.class, status).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void buyLinkOpensItsPageAndIsTracked() throws Exception {
        startWithConfigs();
        // The detail screen is built after the configs have arrived; its buy button, label and
        // caption are checked against them.
        LotteryView detail = Robolectric.buildActivity(LotteryView.class,
                new Intent().putExtra("lottery", "双色球")).setup().get();
        Button buy = (Button) detail.findViewById(R.id.buyButton);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("购买双色球", buy.getText().toString());
        assertEquals("在线购买，开奖后自动对奖", ((TextView) detail.findViewById(R.id.buyText)).getText().toString());
        buy.performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL carries the game's type index, 0 here, and the same index shows up in the
        // tracked goto_buy event.
        assertEquals("http://localhost:18080/buy?type=0", page.getStringExtra("url"));
        assertEquals("购买双色球", page.getStringExtra("title"));
        assertTrue(UmengTracker.getInstance().events.contains("goto_buy:0"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The page's WebView is taken as the first child of the container, and its chrome client
        // is the object under test.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webViewContainer)).getChildAt(0);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // The activity is finished before the JavaScript dialogs are raised. Each callback must
        // then cancel its result instead of showing anything.
        web.finish();
        JsResult alert = new JsResult(null);
        JsResult confirm = new JsResult(null);
        JsPromptResult prompt = new JsPromptResult(null);
        chrome.onJsAlert(view, "", "alert", alert);
        chrome.onJsConfirm(view, "", "confirm", confirm);
        chrome.onJsPrompt(view, "", "prompt", "", prompt);
        assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());

        LotteryView other = Robolectric.buildActivity(LotteryView.class,
                new Intent().putExtra("lottery", "大乐透")).setup().get();
        // The buy button is GONE for a game that isn't the one set up for buying.
        assertEquals(View.GONE, other.findViewById(R.id.buyButton).getVisibility());
    }

    @Test
    public void adSettingIsAppliedAtStartAndOnEachChange() throws Exception {
        // The ad setting stays empty until the configs come in, and startWithConfigs turns it on.
        assertEquals("", AdKit.Config.current());
        startWithConfigs();
        assertEquals("on", AdKit.Config.current());
        // setConfigs applies a changed ad setting at once, with no screen restart.
        app.setConfigs(new JSONObject("{\"ad_setting\":\"off\"}"));
        assertEquals("off", AdKit.Config.current());
    }

    @Test
    public void adBannerHidesAndShowsAgain() {
        MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
        // The banner is found by its tag inside the wrapper. setAdVisibility switches it between
        // GONE and VISIBLE, and it can be turned back on.
        View banner = activity.findViewById(R.id.lottery_wrapper).findViewWithTag("adwhirl");
        AdVisibility.setAdVisibility(activity, false);
        assertEquals(View.GONE, banner.getVisibility());
        AdVisibility.setAdVisibility(activity, true);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void statisticsGoToTheTrackerUnlessTurnedOff() throws Exception {
        // By default getStats returns the shared tracker instance. The statistics flag set to the
        // string "false" makes it return null.
        assertSame(UmengTracker.getInstance(), app.getStats());
        app.setConfigs(new JSONObject("{\"use_stats_umeng\":\"false\"}"));
        assertNull(app.getStats());
    }
}

package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.calvinor.android.alottery.activity.StatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StatViewTest {

    /** The page's setStatData argument, once the history is cached and the page said it loaded. */
    static String pushed(String name, int type) throws Exception {
        TestSupport.startServer();
        Intent intent = new Intent().putExtra("lottery", name);
        StatView activity = Robolectric.buildActivity(StatView.class, intent).setup().get();
        TestSupport.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("LOTTERY_DATA_" + type, null) != null, 20000);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        TestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 3000);
        assertEquals("file:///android_asset/chart.html", shadowOf(webView).getLastLoadedUrl());
        activity.markLoaded();
        TestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"), 5000);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:setStatData('[{name: "));
        return url.replace("\\u0022", "\"");
    }

    /** The sum of the counts of one chart record. */
    static int total(String data, String chart) {
        Matcher record = Pattern.compile("name: \"" + chart + "\", type: \"\\w+\",  data:\\{([^}]*)\\}").matcher(data);
        assertTrue(chart, record.find());
        Matcher count = Pattern.compile(":(\\d+)").matcher(record.group(1));
        int sum = 0;
        while (count.find()) {
            sum += Integer.parseInt(count.group(1));
        }
        return sum;
    }

    @Test
    public void ballGameChartsComeFromTheFetchedHistory() throws Exception {
        String data = pushed("双色球", 0);
        assertEquals(20 * 6, total(data, "红球奇偶比"));
        assertEquals(20 * 6, total(data, "红球分布"));
        assertEquals(20, total(data, "蓝球大小比"));
        assertTrue(data.contains("\"33\":"));
    }

    @Test
    public void digitGameChartsComeFromTheFetchedHistory() throws Exception {
        String data = pushed("3D", 4);
        assertEquals(20, total(data, "第一位号码分布"));
        assertEquals(20, total(data, "第三位号码分布"));
        assertEquals(20, total(data, "和值大小"));
    }
}

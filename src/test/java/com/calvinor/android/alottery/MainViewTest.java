/*
 * Robolectric tests of the home list. They cover the rows for the nine games, the load of every
 * latest draw, the failure path when the server can't be reached, and the row click and context
 * menu. startLoaded waits until the list title starts with the update prefix, the point at which
 * rows hold their draws. row reads a row's joined text by game index.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.calvinor.android.alottery.activity.LotteryView;
import com.calvinor.android.alottery.activity.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

    /**
     * The index is a game position. getHeaderViewsCount is added because the adapter also counts
     * the header, so index 0 maps to adapter position 1 when there is one header.
     */
    static String row(MainView activity, int index) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        return TestSupport.texts(list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list));
    }

    static MainView startLoaded() throws Exception {
        TestSupport.startServer();
        MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
        final TextView status = (TextView) activity.findViewById(R.id.listTitleText);
        TestSupport.idleUntil(() -> status.getText().toString().startsWith("数据更新于: "), 20000);
        return activity;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void startShowsTheNineLotteriesWithTheirNumberPatterns() {
        // No server is started here, so only the static layout of the rows is checked, not their
        // draws.
        MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
        assertTrue(activity.getApplication() instanceof Application);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter count includes the header, so subtracting it leaves the nine game rows.
        assertEquals(9, list.getAdapter().getCount() - list.getHeaderViewsCount());
        for (int i = 0; i < 9; i++) {
            // i + 1 skips the single header, the same one-header assumption that row() relies on.
            View row = list.getAdapter().getView(i + 1, null, list);
            assertEquals(LotteryHelper.TYPE_NAMES[i], ((TextView) row.findViewById(R.id.name)).getText());
            // Splitting a pattern on commas and bars gives one slot per ball. For example, six
            // numbers, a bar, then one more number give seven slots and so seven child views.
            int slots = LotteryHelper.NUMBER_PATTERNS[i].split("[,|]").length;
            assertEquals(slots, ((LinearLayout) row.findViewById(R.id.balls)).getChildCount());
        }
        View ball = ((LinearLayout) list.getAdapter().getView(1, null, list).findViewById(R.id.balls)).getChildAt(0);
        // The margin is measured under the xhdpi qualifier from the Config annotation, so the
        // expected 6 holds only at that density.
        assertEquals(6, ((LinearLayout.LayoutParams) ball.getLayoutParams()).rightMargin);
    }

    @Test
    public void loadShowsEachLatestDrawAndRefreshLoadsAgain() throws Exception {
        MainView activity = startLoaded();
        // Rows 0, 7 and 8 are the first game and the last two. Each row's text runs name, then
        // date and term in parentheses, then the numbers.
        assertEquals("双色球 (2026-12-15, 第2026140期) 05 07 17 18 25 29 16", row(activity, 0));
        assertEquals("胜负彩 (2026-12-15, 第26190期) 0 3 0 1 3 0 1 0 1 3 0 3 0 1", row(activity, 7));
        assertEquals("15选5 (2026-12-15, 第2026140期) 01 03 07 09 12", row(activity, 8));

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored update time is read before the refresh so the wait below can tell a new load
        // from the old one.
        final long loaded = prefs.getLong("LOTTERY_ALL_DATA_UPDATE_TIME", 0);
        // Sleeping 5 ms keeps the next stored time from landing in the same millisecond as the old
        // one. Without it the strict greater-than test could run until the timeout.
        Thread.sleep(5);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        TestSupport.idleUntil(() -> prefs.getLong("LOTTERY_ALL_DATA_UPDATE_TIME", 0) > loaded, 20000);
    }

    @Test
    public void unreachableServerShowsTheFailure() throws Exception {
        // This points the base URL at localhost port 1, where nothing answers, so the load fails.
        // commit writes the value before the activity is built and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_base_url", "http://localhost:1").commit();
        MainView activity = Robolectric.buildActivity(MainView.class).setup().get();
        final TextView status = (TextView) activity.findViewById(R.id.listTitleText);
        TestSupport.idleUntil(() -> status.getText().toString().startsWith("数据更新失败！"), 30000);
        // On failure the activity both sets the failure prefix in the title and shows the network
        // error toast.
        assertEquals(activity.getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
        // After the failure the list still has its game rows. Position 1 is the first game after
        // the header, and getView is given a null parent.
        assertEquals("双色球", ((TextView) ((ListView) activity.findViewById(R.id.list)).getAdapter()
                .getView(1, null, null).findViewById(R.id.name)).getText());
    }

    @Test
    public void rowsOpenTheDetailAndTheirMenuCopiesSharesAndTexts() throws Exception {
        MainView activity = startLoaded();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Position 3 less the one header is game index 2, the same number passed as the id, so
        // this opens the third game.
        list.performItemClick(null, 3, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LotteryView.class.getName(), detail.getComponent().getClassName());
        assertEquals("大乐透", detail.getStringExtra("lottery"));

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The menu is built directly with a menu info for position 1, the first game, so every
        // item below acts on that game.
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 1, 0));
        assertEquals(4, menu.size());
        // Items count up from Menu.FIRST in this order: open, copy, share, text.
        menu.performIdentifierAction(android.view.Menu.FIRST, 0);
        assertEquals("双色球", shadowOf(activity).getNextStartedActivity().getStringExtra("lottery"));
        menu.performIdentifierAction(android.view.Menu.FIRST + 1, 0);
        String text = "双色球, 2026140期 : 05,07,17,18,25,29|16";
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());
        menu.performIdentifierAction(android.view.Menu.FIRST + 2, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(android.view.Menu.FIRST + 3, 0);
        // The text item is checked only by its sms_body content.
        assertEquals(text, shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
    }
}

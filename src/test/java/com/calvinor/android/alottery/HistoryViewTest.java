/*
 * Checks HistoryView against the test server. It covers the first page of draws, paging through a
 * trailing load row, the reset when stored data change, opening a draw, and the context menu's
 * copy, share and SMS actions. start waits because the list fills asynchronously: it needs five
 * draws plus the load row, and a first draw that has a name.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.calvinor.android.alottery.activity.HistoryView;
import com.calvinor.android.alottery.activity.ShakeView;
import com.calvinor.android.alottery.service.Lottery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryViewTest {

    static HistoryView start(String name) throws Exception {
        TestSupport.startServer();
        Intent intent = new Intent().putExtra("lottery", name);
        HistoryView activity = Robolectric.buildActivity(HistoryView.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Six items means five draws and the load row at index 5; a null name means the rows are
        // not filled yet.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6
                && ((Lottery) list.getAdapter().getItem(0)).getName() != null, 20000);
        return activity;
    }

    @Test
    public void showsFiveDrawsAndLoadsFiveMoreUpToFifteen() throws Exception {
        HistoryView activity = start("双色球");
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Row text is the term followed by the ball numbers, seven for 双色球.
        assertEquals("第2026140期 05 07 17 18 25 29 16", TestSupport.texts(adapter.getView(0, null, list)));
        assertEquals("更多...", TestSupport.texts(adapter.getView(5, null, list)));

        // Clicking the load row fetches five older draws. Six items become 11, and the new row 5
        // has term 2026135, five below 2026140.
        list.performItemClick(adapter.getView(5, null, list), 5, 5);
        TestSupport.idleUntil(() -> adapter.getCount() == 11, 5000);
        assertEquals("第2026135期", TestSupport.texts(adapter.getView(5, null, list)).split(" ")[0]);
        // A second load stops at 15 items with no load row left, so fifteen draws is the cap.
        list.performItemClick(adapter.getView(10, null, list), 10, 10);
        TestSupport.idleUntil(() -> adapter.getCount() == 15, 5000);
        assertTrue(!((Lottery) adapter.getItem(14)).isForLoad());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Appending a space changes the stored data string. The list then returns to its first
        // page, with the load row back at index 5.
        prefs.edit().putString("LOTTERY_DATA_0", prefs.getString("LOTTERY_DATA_0", "") + " ").commit();
        TestSupport.idleUntil(() -> adapter.getCount() == 6 && ((Lottery) adapter.getItem(5)).isForLoad(), 5000);
        list.performItemClick(adapter.getView(5, null, list), 5, 5);
        TestSupport.idleUntil(() -> adapter.getCount() == 11, 5000);
        assertEquals("第2026135期", TestSupport.texts(adapter.getView(5, null, list)).split(" ")[0]);

        // A normal game's draw row opens ShakeView with the game name in the "lottery" extra.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        Intent shake = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShakeView.class.getName(), shake.getComponent().getClassName());
        assertEquals("双色球", shake.getStringExtra("lottery"));
    }

    @Test
    public void sportsDrawsOpenNothingAndTheMenuCopiesSharesAndTexts() throws Exception {
        HistoryView activity = start("胜负彩");
        ListView list = (ListView) activity.findViewById(R.id.list);
        // 胜负彩 fails isNotSportsLottery, so clicking a draw starts nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Opens the menu for position 1. Ids 2, 3 and 4 are copy, share and SMS, and all three use
        // the same "name, term期 : balls" text.
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 1, 1));
        String text = "胜负彩, 26189期 : 3,0,0,1,0,3,1,1,0,1,3,1,0,0";
        menu.performIdentifierAction(2, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());
        menu.performIdentifierAction(3, 0);
        // Sharing goes through a chooser, so the text sits on the intent wrapped in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(4, 0);
        assertEquals(text, shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
    }
}

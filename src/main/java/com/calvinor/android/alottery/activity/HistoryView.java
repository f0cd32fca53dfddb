/*
 * Shows the draw history of one lottery, named by the intent's "lottery" extra, as a paged list.
 * The raw history string is read from shared preferences under a per-lottery key, parsed by
 * SingleLotteryService and kept in lotteries. Background runnables cut five-item pages from that
 * list into pageItems, and showPage copies them into displayed, the list behind the adapter, on
 * the UI thread. A fresh load is requested from Application when the cache is missing or more than
 * eight minutes old. Load progress arrives through the handler, and new data arrives through the
 * preference listener, which re-runs loadCache.
 */
package com.calvinor.android.alottery.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.calvinor.android.alottery.Application;
import com.calvinor.android.alottery.HistoryAdapter;
import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.service.Lottery;
import com.calvinor.android.alottery.service.SingleLotteryService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryView extends BaseView {
    
    /**
     * Registered with Application under lotteryName in onCreate. Message 101 turns the refresh
     * indicator on, 102 turns it off, and 103 turns it off and may report a network error.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 101:
                refreshData(true);
                break;
            case 102:
                refreshData(false);
                break;
            case 103:
                refreshData(false);
                // The toast only appears while the activity is resumed. With nothing parsed yet,
                // the options menu is opened so the refresh item is in reach.
                if (resumed) {
                    Toast.makeText(HistoryView.this, R.string.network_error_msg, Toast.LENGTH_LONG).show();
                    if (lotteries == null) {
                        openOptionsMenu();
                    }
                }
                break;
            }
        }
    };
    
    /**
     * Only toggles the refresh indicator. The list itself is refilled through loadCache, not from
     * here.
     */
    protected final void refreshData(boolean s) {
        setRefreshing(s);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // A new load is requested only when Application reports none already running for this
            // lottery; otherwise the tap does nothing.
            if (!app.isLoading(lotteryName)) {
                fetchData();
            }
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }

        return ret;
    }
    
    /**
     * Returns nothing. Progress shows up through the handler messages, and any changed cache shows
     * up through the preference listener registered in onCreate.
     */
    private void fetchData() {
        app.requestLoad(lotteryName);
    }

    Application app;
    TextView dateText;
    ArrayAdapter<Lottery> adapter;
    /**
     * Full parsed history. It stays null until a cached string parses, and every page is cut from
     * it.
     */
    List<Lottery> lotteries;
    /**
     * Raw cached string last handed to the parser, compared in loadCache to avoid reparsing the
     * same data.
     */
    String lastData;
    SharedPreferences prefs;
  public  String lotteryName;
    int lotteryId;
  ListView listView;
    SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    /**
     * Backing list of the adapter. It is changed in place, on the UI thread, by resetItems and
     * showPage.
     */
    List<Lottery> displayed;
    /**
     * Written by the background page runnables and read by showPage after runOnUiThread hands
     * control back.
     */
    List<Lottery> pageItems;
    
    @Override
    public void onDestroy() {
        // Undoes the two registrations made in onCreate, so neither the handler nor the listener
        // receives updates after the activity is destroyed.
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        app.removeListener(lotteryName, handler);
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        app = ((Application) getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.history_view);
        // The launching intent must carry a "lottery" string extra, as LotteryView's history
        // button supplies. lotteryId is derived from it and used in every preference key.
        lotteryName = getIntent().getExtras().getString("lottery");
        lotteryId = LotteryHelper.indexOfTicketType(lotteryName);
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only this lottery's data key triggers a reload. Changes to the update-time key
                // alone are ignored here.
                if (key.equals("LOTTERY_DATA_" + lotteryId)) {
                    loadCache();
                }
            }
        };
        dateText = (TextView) findViewById(R.id.dateText);
        setTitle(lotteryName);
        
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View v, final int position,
                    long id) {
                ((HistoryAdapter) adapter).handleItemClick(position, v);
            }
        });
        registerForContextMenu(listView);
        
        listView.setTextFilterEnabled(true);
        displayed = new ArrayList<Lottery>();
        pageItems = new ArrayList<Lottery>();
        // Runs before the adapter exists, so the placeholder rows are in displayed from the first
        // layout and resetItems skips its notify.
        resetItems();
        adapter = new HistoryAdapter(this, displayed);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The cache is read before the listener is registered, so the first parse comes from this
        // call rather than from a change event.
        loadCache();
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        app.addListener(lotteryName, handler);
        if (app.isLoading(lotteryName)) {
            setRefreshing(true);
        } else {
            setRefreshing(false);
            // A load is needed when nothing is cached or parsing produced no list.
            boolean needLoad = lastData == null || lotteries == null;
            if (!needLoad) {
                long t = prefs.getLong("LOTTERY_DATA_UPDATE_TIME_" + lotteryId, 0);
                if (t == 0) {
                    needLoad = true;
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(t);
                    // The cache counts as stale eight minutes after its stored update time.
                    // Example: data updated at 10:00 is reused at 10:05 and refetched at 10:09.
                    c.add(Calendar.MINUTE, 8);
                    Calendar c2 = Calendar.getInstance();
                    if (c2.after(c)) {
                        needLoad = true;
                    }
                }
            }
            if (needLoad) {
                fetchData();
            }
        }
        // Starts the first-page thread unconditionally. With lotteries still null the thread does
        // nothing, and the placeholders stay.
        restartLoading();
    }
    
    /**
     * Returns true only when a new or changed cached string parsed into a non-null list. It always
     * refreshes the update-time label when a time is stored.
     */
    private boolean loadCache() {
        boolean updated = false;
        String data = prefs.getString("LOTTERY_DATA_" + lotteryId, null);
        // Parsing is skipped when the string equals lastData and a list already exists. A null
        // list forces a retry even for the same string.
        if (data != null && (lastData == null || !data.equals(lastData) || lotteries == null)) {
            lastData = data;
            try {
                // lastData is set before parsing, and a thrown exception is swallowed, leaving
                // lotteries at its previous value.
                lotteries = SingleLotteryService.parseHistory(lotteryName, lastData);
                if (lotteries != null) {
                    // A successful parse resets paging to page 1 and reloads the first page from
                    // the new list.
                    restartLoading();
                    updated = true;
                }
            } catch (Exception e) {
            }
        }
        
        long updateTime = prefs.getLong("LOTTERY_DATA_UPDATE_TIME_" + lotteryId, 0);
        // A stored time of 0 means never updated, and the label is left as it was.
        if (updateTime != 0) {
            Date now = new Date();
            now.setTime(updateTime);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            String time = sdf.format(now);
            dateText.setText("数据更新于: " + time);
        }
        
        return updated;
    }
    
    /**
     * Fills the list with five placeholder rows drawn with the lottery's number pattern and a
     * blank term, so the layout has shape before data arrives. pageItems is refilled too, and the
     * adapter is notified once it exists.
     */
    private void resetItems() {
        displayed.clear();
        pageItems.clear();
        int index = -1;
        for (int i = 0; i < LotteryHelper.TYPE_NAMES.length; i++) {
            String s = LotteryHelper.TYPE_NAMES[i];
            if (s.equals(lotteryName)) {
                index = i;
                break;
            }
        }
        String pattern = null;
        // When the name is not in TYPE_NAMES, the pattern stays null and is passed to setBalls as
        // is.
        if (index >= 0)
            pattern = LotteryHelper.NUMBER_PATTERNS[index];
        for (int i = 0; i < 5; i++) {
            Lottery lottery = new Lottery((byte) 0);
            lottery.setBalls(pattern);
            lottery.setTerm("         ");
            pageItems.add(lottery);
        }
        displayed.addAll(pageItems);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The header starts as a generic title and is replaced by the row's name once the row is
        // found.
        menu.setHeaderTitle("操作");
        Lottery selectedLottery = null;
        try {
            // The adapter row id is used as the index into displayed. Any failure here, such as a
            // bad cast or index, is swallowed and leaves selectedLottery null.
            long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
            int position = (int) id;
            selectedLottery = displayed.get(position);
            menu.setHeaderTitle(selectedLottery.getName());
        } catch (Exception e) {
        }
        final Lottery selected = selectedLottery;
        // Copy, share and SMS items are added only for a row with both balls and a name. Blank
        // rows get just the header.
        if (selected != null && selected.getBalls() != null && selected.getName() != null) {
            // 复制
            menu.add(0, 2, 0, "复制到剪贴板").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    try {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Clipboard text is the name, the term with its period suffix, and the
                        // balls, in that order.
                        cm.setText(selected.getName() + ", " + selected.getTerm() + "期 : " + selected.getBalls());
                        Toast.makeText(HistoryView.this, "复制好了", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    return true;
                }
            });

            // 分享
            menu.add(0, 3, 0, "分享给朋友").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    shareResult(selected);
                    return true;
                }
            });

            // 发送短信
            menu.add(0, 4, 0, "直接发送短信").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    sendResultBySms(selected);
                    return true;
                }
            });
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Returns paging to its starting state. After more pages have been appended, displayed goes
     * back to the five placeholders until the first page replaces them.
     */
    private void restartLoading() {
        loading = false;
        page = 1;
        if (displayed.size() > 5) {
            resetItems();
        }
        // The page is cut on a new thread, and showPage is then posted back to the UI thread.
        new Thread(null, loadFirstPage).start();
    }
    
    /**
     * loading tells showPage whether to append a page (true, set by loadMore) or replace the list
     * (false). page counts the pages already shown.
     */
    boolean loading = false;
    int page = 1;
    private Runnable loadFirstPage = new Runnable() {
        public final void run() {
            // Always the first page, whatever page currently holds.
            int p = 1;
            if (lotteries != null) {
                try {
                    int start = (p - 1) * 5;
                    // The end is clamped to the list size. Example: a 3-entry history gives
                    // subList(0, 3).
                    int end = Math.min(p * 5, lotteries.size());
                    pageItems = lotteries.subList(start, end);
                    runOnUiThread(showPage);
                } catch (Exception e) {
                }
            }
        }
    };
    
    private Runnable showPage = new Runnable() {
        public final void run() {
            // Works on displayed directly, so the adapter sees the changes once
            // notifyDataSetChanged runs.
            List<Lottery> list = displayed;

            int size = list.size();
            // When appending, the last row is assumed to be the trailing extra row added on the
            // previous pass, and it is dropped before the new page goes in.
            if (size > 0 && loading) {
                list.remove(size - 1);
            }
            if (loading) {
                page++;
            } else {
                list.clear();
            }
            list.addAll(pageItems);
            size = list.size();
            // An empty Lottery row is appended after a full page until 15 rows are shown. Example:
            // the first page gives 5 rows and 5 > 0, so a sixth, empty row is added. The second
            // page gives 10 and 10 > 5, so an eleventh is added. The third gives 15, and no extra
            // row is added.
            if (size < 15 && size > (page - 1) * 5) {
                list.add(new Lottery());
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Sets loading, which stays true until restartLoading clears it, and cuts the page after the
     * current one on a background thread. showPage then increments page.
     */
    public final void loadMore() {
        loading = true;
        Runnable loadMoreItems = new Runnable() {
            public final void run() {
                int p = page + 1;
                if (lotteries != null) {
                    try {
                        // Page p covers indices (p-1)*5 up to p*5. Example: page 2 is entries 5
                        // through 9.
                        int start = (p - 1) * 5;
                        int end = p * 5;
                        pageItems = lotteries.subList(start, end);
                        runOnUiThread(showPage);
                    } catch (Exception e) {
                    }
                }
            }
        };
        new Thread(null, loadMoreItems).start();
    }
}

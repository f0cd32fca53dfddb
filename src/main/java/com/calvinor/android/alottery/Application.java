/*
 * Loads lottery data in the background and passes the results to handlers registered for each
 * type. requestLoad posts the type to a handler on LoaderThread. That handler starts a new thread,
 * which claims the type in loadingState and runs loadData. loadData reports started, finished or
 * failed through messageHandler. messageHandler saves each fetched raw string and its fetch time
 * to the default preferences, then forwards the event to the listeners for that type. The empty
 * type stands for all lotteries at once, and onCreate must run before requestLoad can do anything.
 */
package com.calvinor.android.alottery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.calvinor.android.alottery.activity.MainView;
import com.calvinor.android.alottery.service.AllLotteriesService;
import com.calvinor.android.alottery.service.SingleLotteryService;
import com.calvinor.android.common.stats.UmengTracker;
import com.calvinor.android.common.utils.LifecycleHooks;
import com.calvinor.android.common.utils.Setting;
import com.calvinor.android.common.utils.StatsTracker;
import com.calvinor.android.kit.ad.AdKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Application extends com.calvinor.android.common.Application {

    /**
     * Per-type loading flag, written from worker threads; a missing entry reads as not loading.
     * setupHandler locks this map so that it can test and set a flag in one step.
     */
    Map<String, Boolean> loadingState = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Handlers to notify for each type; addListener keeps each list free of duplicates, and the ""
     * key holds the listeners for the all-lotteries load.
     */
    Map<String, List<Handler>> listeners = new HashMap<String, List<Handler>>();

    SharedPreferences prefs;

    /**
     * Handler on the LoaderThread looper; it stays null until onCreate has run setupHandler, and
     * requestLoad drops requests while it is null.
     */
    private Handler loaderHandler;

    /**
     * Built in a field initializer, so the no-argument Handler binds to the looper of the thread
     * that constructs the Application, the main thread; worker threads post here, and listeners
     * are notified from that thread.
     */
    private Handler messageHandler = new Handler() {

        public final void handleMessage(Message msg) {
            String type = null;
            List<Handler> list = null;
            switch (msg.what) {
            case 101: // started
                type = (String) msg.obj;
                list = listeners.get(type);
                if (list == null) {
                    break;
                }
                Iterator<Handler> iterator2 = list.iterator();
                while (iterator2.hasNext()) {
                    iterator2.next().sendEmptyMessage(101);
                }
                break;
            case 102: // finished
                Object[] lotteryInfo = (Object[]) msg.obj;
                type = (String) lotteryInfo[0];
                Object[] objs = (Object[]) lotteryInfo[1];
                String rawString = (String) objs[0];
                long now = new Date().getTime();
                Editor editor = prefs.edit();
                // Type "" writes LOTTERY_ALL_DATA and LOTTERY_ALL_DATA_UPDATE_TIME; a single type
                // whose index is 3 writes LOTTERY_DATA_3 and LOTTERY_DATA_UPDATE_TIME_3.
                if (type.length() == 0) {
                    editor.putString("LOTTERY_ALL_DATA", rawString);
                    editor.putLong("LOTTERY_ALL_DATA_UPDATE_TIME", now);
                } else {
                    int lotteryIdx = LotteryHelper.indexOfTicketType(type);

                    editor.putString("LOTTERY_DATA_" + lotteryIdx, rawString);
                    editor.putLong("LOTTERY_DATA_UPDATE_TIME_" + lotteryIdx, now);
                }
                // The data is committed before any listener hears of it, so a listener that reads
                // the preferences on message 102 sees the new string; listeners receive the whole
                // contents array.
                editor.commit();
                list = listeners.get(type);
                if (list == null) {
                    break;
                }
                Iterator<Handler> iterator1 = list.iterator();
                while (iterator1.hasNext()) {
                    Handler handler = iterator1.next();
                    handler.sendMessage(handler.obtainMessage(102, objs));
                }
                break;
            case 103: // failed
                type = (String) msg.obj;
                list = listeners.get(type);
                if (list == null) {
                    break;
                }
                Iterator<Handler> iterator = list.iterator();
                while (iterator.hasNext()) {
                    iterator.next().sendEmptyMessage(103);
                }
                break;
            }
        }

    };

    public final boolean isLoading(String type) {
        Boolean loading = loadingState.get(type);
        return (loading != null) && loading;
    }

    public final void addListener(String type, Handler handler) {
        List<Handler> list = listeners.get(type);
        if (list == null) {
            List<Handler> handlers = new ArrayList<Handler>();
            handlers.add(handler);
            listeners.put(type, handlers);
        } else {
            // Adding a handler that is already in the list does nothing, so no handler gets the
            // same event twice.
            if (!list.contains(handler)) {
                list.add(handler);
                return;
            }
        }
    }

    /**
     * Returns false when the type has no list or the handler is not in it, and true after removing
     * it.
     */
    public final boolean removeListener(String type, Handler handler) {
        List<Handler> list = listeners.get(type);
        boolean retval = true;
        if (list == null) {
            retval = false;
        } else {
            if (list.contains(handler)) {
                list.remove(handler);
            } else {
                retval = false;
            }
        }
        return retval;
    }

    /**
     * Runs on a worker thread and blocks it with sleeps. Each of its outcomes clears the type's
     * flag and posts one final message: 103 when there is no network or no data, 102 with the
     * data.
     */
    protected final void loadData(String type) {
        loadingState.put(type, true);
        // Listeners get 101 before the network check, so a failed load is still preceded by a
        // started event.
        messageHandler.sendMessage(messageHandler.obtainMessage(101, type));

        // Without a network, the load fails after a fixed 2000 ms wait and no fetch is tried.
        if (!isNetworkConnected()) {
            try {
                Thread.sleep(1000 * 2);
            } catch (Exception ignored) {
            }
            messageHandler.sendMessage(messageHandler.obtainMessage(103, type));
            loadingState.put(type, false);
            return;
        }

        Object[] contents = null;
        int cnt = 0;
        // A null result means the fetch failed.
        if (type.length() == 0) {
            contents = AllLotteriesService.fetchTotalData(this);
        } else {
            contents = SingleLotteryService.fetchHistory(this, type);
        }
        // retry up to two more times
        while (contents == null && cnt < 2) {
            try {
                Thread.sleep(1000 * 3);
                cnt++;
                if (type.length() == 0) {
                    contents = AllLotteriesService.fetchTotalData(this);
                } else {
                    contents = SingleLotteryService.fetchHistory(this, type);
                }
            } catch (Exception e) {
                // nothing
            }
        }
        // In the worst case there are three fetch attempts with two 3000 ms pauses, so at least 6
        // seconds pass before 103 is sent.
        if (contents == null) {
            loadingState.put(type, false);
            messageHandler.sendMessage(messageHandler.obtainMessage(103, type));
        } else {
            // Pairs the type with its contents so messageHandler can pick the preference key and
            // the listener list; contents[0] must be the raw string that it stores.
            Object[] lotteries = {type, contents};

            loadingState.put(type, false);
            messageHandler.sendMessage(messageHandler.obtainMessage(102, lotteries));
        }
    }

    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // start must come before setupHandler, because a HandlerThread's getLooper returns null
        // until the thread is started and then waits for the looper to be ready.
        LoaderThread loaderThread = new LoaderThread("");
        loaderThread.start();
        loaderThread.setupHandler();

        // The ad config is applied once from adSetting's current value and again each time the
        // setting reports a change.
        AdKit.Config.apply(adSetting.getValue());
        // 设置广告操作代理
        adSetting.listener = new Setting.Listener() {
            @Override
            public void onChanged(String value) {
                AdKit.Config.apply(value);
            }
        };
    }

    /**
     * Inner Classes of the Application
     *
     * 内部类
     */
    final class LoaderThread extends HandlerThread {

        public LoaderThread(String s) {
            super(s);
        }

        /**
         * Each request runs loadData on a new thread so its sleeps never block the loader looper.
         * Types already flagged as loading are skipped: the check and the flag are taken together
         * under the map's lock, so two quick requests for one type load it once.
         */
        public final void setupHandler() {
            Looper looper = getLooper();
            loaderHandler = new Handler(looper) {

                public final void handleMessage(Message msg) {
                    final String type = (String) msg.obj;
                    (new Thread(new Runnable() {

                        public final void run() {
                            synchronized (loadingState) {
                                Boolean loading = loadingState.get(type);
                                if (loading != null && loading) {
                                    return;
                                }
                                loadingState.put(type, true);
                            }
                            loadData(type);
                        }

                    })).start();
                }

            };
        }

    }

    /**
     * The type travels as msg.obj; the what code 1 is not read by the loader handler.
     */
    public final void requestLoad(String type) {
        if (loaderHandler != null) {
            Message msg = loaderHandler.obtainMessage(1, type);
            loaderHandler.sendMessage(msg);
        }
    }

    @Override
    public final LifecycleHooks createLifecycleHooks() {
        return new LifecycleHooks() {
            public final void onResume(Context context) {
            }

            public final void onPause(Context context) {
            }

            /**
             * A significant event, such as a pick kept: counted for the rate reminder.
             */
            public final void onEvent(Context context, String text, String url) {
                // A missing counter reads as 0, so the first event stores 1.
                prefs.edit().putInt("APPRATER_KEY_SIGNIFICANT_EVENT_COUNT",
                        prefs.getInt("APPRATER_KEY_SIGNIFICANT_EVENT_COUNT", 0) + 1).commit();
            }
        };
    }

    @Override
    public final Intent getMainIntent() {
        return new Intent(this, MainView.class);
    }

    /**
     * onCreate has set up all there is: nothing is left to start.
     */
    @Override
    public final int initialize() {
        return 0;
    }

    @Override
    public final int getIcon() {
        return R.drawable.icon;
    }

    @Override
    public final String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public final StatsTracker getStats() {
        // Stats stay on unless the config value is something other than "true"; for example,
        // "false" makes this return null.
        String useUmeng = getConfig("use_stats_umeng", "true");
        return useUmeng != null && useUmeng.equals("true") ? UmengTracker.getInstance() : null;
    }

    @Override
    public final Intent getSettingsIntent() {
        return null;
    }

}

/*
 * Shows the latest draw for one lottery, named by the intent's "lottery" extra, and links to its
 * history, statistics, shake, choose and match screens. Data comes from one combined cache of all
 * lotteries in shared preferences. loadAllData parses that cache, picks this lottery's entry into
 * selectedLottery and draws its balls and term. Loads are requested from Application under an
 * empty key shared by every lottery. Progress returns through the handler, and new data returns
 * through the preference listener. An optional buy button is set up from Application config values
 * keyed by lotteryId.
 */
package com.calvinor.android.alottery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.calvinor.android.alottery.Application;
import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.service.AllLotteriesService;
import com.calvinor.android.alottery.service.Lottery;
import com.calvinor.android.alottery.util.CommonUtils;
import com.calvinor.android.common.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LotteryView extends BaseView {
    TextView dateText, termText;
    Button optButton;
    String lotteryName;
    int lotteryId;
    Application app;
    LinearLayout balls;
    Button historyButton, statButton, shakeButton, chooseButton;
    View historyWrapper, statWrapper, shakeWrapper, chooseWrapper;
    Button buyButton;
    TextView buyText;
    Button matchButton;
    /**
     * True once loadAllData has found and drawn this lottery's entry. It decides whether a load is
     * needed at start and whether a failed load opens the menu.
     */
    boolean hasAllData = false;
    SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    /**
     * Entry from the combined cache matching lotteryName. The option dialog reads it, and it stays
     * null until a parse finds a match.
     */
    Lottery selectedLottery;
    SharedPreferences prefs;
    /**
     * Last stored update time of the combined cache. It is set by loadAllData and by the staleness
     * check in onCreate.
     */
    private long updateTime;

    /**
     * Messages 101 and 102 turn the refresh indicator on and off, and 102 also re-parses the
     * cache. Message 103 turns it off and reports a network error while the activity is resumed.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 101:
                refreshData(true);
                break;
            case 102:
                refreshData(false);
                hasAllData = loadAllData();
                break;
            case 103:
                refreshData(false);
                if (resumed) {
                    Toast.makeText(LotteryView.this, R.string.network_error_msg, Toast.LENGTH_LONG).show();
                    // Without any drawn data, the options menu is opened so the refresh item is
                    // reachable.
                    if (!hasAllData) {
                        openOptionsMenu();
                    }
                }
                break;       
          default:
              break;
            }
        }
    };

    protected final void refreshData(boolean s) {
        setRefreshing(s);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        app = ((Application) getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The intent must carry the "lottery" extra. The lottery's index is derived from it and
        // used in the buy config keys.
        lotteryName = getIntent().getExtras().getString("lottery");
        lotteryId = LotteryHelper.indexOfTicketType(lotteryName);

        setContentView(R.layout.lottery_view_new);
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Either the data key or its time key changing triggers a full re-parse, so the
                // date label follows the time alone too.
                if (key.equals("LOTTERY_ALL_DATA")
                        || key.equals("LOTTERY_ALL_DATA_UPDATE_TIME")) {
                    hasAllData = loadAllData();
                }
            }
        };
        TextView textView = (TextView) findViewById(R.id.listTitleText);
        textView.setText(lotteryName);
        
        ImageView logoView = (ImageView) findViewById(R.id.logo2);
        // Assumes LOGO_RES has an entry for this name, since the result is passed straight to
        // setImageResource.
        logoView.setImageResource(LotteryHelper.LOGO_RES.get(lotteryName));
        setTitle(lotteryName);
        termText = (TextView) findViewById(R.id.termText);
        balls = (LinearLayout) findViewById(R.id.balls);
        dateText = (TextView) findViewById(R.id.date);
        
        historyButton = (Button) findViewById(R.id.historyButton);
        statButton = (Button) findViewById(R.id.statButton);
        shakeButton = (Button) findViewById(R.id.shakeButton);
        chooseButton = (Button) findViewById(R.id.chooseButton);
        historyWrapper = findViewById(R.id.historyWrapper);
        shakeWrapper = findViewById(R.id.shakeWrapper);
        statWrapper = findViewById(R.id.statWrapper);
        chooseWrapper = findViewById(R.id.chooseWrapper);
        
        historyButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
                Intent i = new Intent(LotteryView.this, HistoryView.class);
                Bundle b = new Bundle();
                b.putString("lottery", lotteryName);
                i.putExtras(b);
                startActivity(i);
            }
        });
        
        statButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
                Intent i = new Intent(LotteryView.this, StatView.class);
                Bundle b = new Bundle();
                b.putString("lottery", lotteryName);
                i.putExtras(b);
                startActivity(i);
            }

        });
        
        shakeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
                Intent i = new Intent(LotteryView.this, ShakeView.class);
                Bundle b = new Bundle();
                b.putString("lottery", lotteryName);
                i.putExtras(b);
                startActivity(i);
            }

        });
        
        chooseButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
                Intent i = new Intent(LotteryView.this, ChooseView.class);
                Bundle b = new Bundle();
                b.putString("lottery", lotteryName);
                i.putExtras(b);
                startActivity(i);
            }

        });
        
        matchButton = (Button) findViewById(R.id.matchButton);
        matchButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
                Intent i = new Intent(LotteryView.this, MatchView.class);
                Bundle b = new Bundle();
                b.putString("lottery", lotteryName);
                i.putExtras(b);
                startActivity(i);
            }

        });
        optButton = (Button) findViewById(R.id.optButton);
        optButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
                final CharSequence[] items = { "复制", "分享给朋友", "直接发送短信" };
                AlertDialog.Builder builder = new AlertDialog.Builder(LotteryView.this);
                builder.setTitle("操作");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int item) {
                        switch(item) {
                        case 0:
                   // 复制
                            try {
                              ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                              cm.setText(selectedLottery.getName() + ", " + selectedLottery.getTerm() + "期 : " + selectedLottery.getBalls());
                              Toast.makeText(LotteryView.this, "复制好了", Toast.LENGTH_SHORT).show();
                          } catch (Exception e) {
                          }
                            break;
                        case 1:
                          // 分享
                          shareResult(selectedLottery);
                          break;
                          
                        case 2:
                          // 发送短信
                          sendResultBySms(selectedLottery);
                          break;
                          default:
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        });
        
        // Match shows when isChoosable is true. Shake shows when isNotSportsLottery is true. Stats
        // are hidden for 胜负彩 and 15选5, and choose appears only for 双色球, 大乐透, 七乐彩 and 15选5.
        matchButton.setVisibility(isChoosable(lotteryName) ? View.VISIBLE : View.GONE);
        shakeWrapper.setVisibility(isNotSportsLottery(lotteryName) ? View.VISIBLE : View.GONE);
        statWrapper.setVisibility((lotteryName != null && !lotteryName.equals("胜负彩")
                && !lotteryName.equals("15选5")) ? View.VISIBLE : View.GONE);
        chooseWrapper.setVisibility((lotteryName != null && (lotteryName.equals("双色球")
                || lotteryName.equals("大乐透") || lotteryName.equals("七乐彩") || lotteryName
                .equals("15选5"))) ? View.VISIBLE : View.GONE);
        
        
        int index = -1;
        for (int i = 0; i < LotteryHelper.TYPE_NAMES.length; i++) {
            String s = LotteryHelper.TYPE_NAMES[i];
            if (s.equals(lotteryName)) {
                index = i;
                break;
            }
        }
        // Before data arrives, the ticket is drawn from the lottery's number pattern. loadAllData
        // later redraws it with real balls. The last flag is true only for 胜负彩.
        if (index >= 0) {
            String pattern = LotteryHelper.NUMBER_PATTERNS[index];
            LotteryHelper.showTicket(this, balls, pattern, true, lotteryName.equals("胜负彩"));
        }
        // The listener, the loading check and fetchData all use the same empty key, so every
        // lottery's view shares one combined load.
        app.addListener("", handler);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        // Runs after registration, so a change that lands after this parse still reaches the
        // listener.
        hasAllData = loadAllData();
        if (app.isLoading("")) {
            setRefreshing(true);
        } else {
            setRefreshing(false);
            boolean needLoad = !hasAllData;
            if (!needLoad) {
                updateTime = prefs.getLong("LOTTERY_ALL_DATA_UPDATE_TIME", 0);
                if (updateTime == 0) {
                    needLoad = true;
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(updateTime);
                    // Same eight-minute rule as the history view. Example: a cache stamped 10:00
                    // is reused at 10:07 and refetched at 10:08:01.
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
        
        buyText = (TextView) findViewById(R.id.buyText);
        buyButton = (Button) findViewById(R.id.buyButton);
        // Both buy views start hidden, and the button is shown only when the config has a
        // non-empty URL and title.
        buyButton.setVisibility(View.GONE);
        buyText.setVisibility(View.GONE);
        final String buyUrl = app.getConfig("buy_url_" + lotteryId, "");
        final String buyTitle = app.getConfig("buy_title_" + lotteryId, "");
        String buyDesc = app.getConfig("buy_desc_" + lotteryId, "");
        if (!TextUtils.isEmpty(buyUrl) && !TextUtils.isEmpty(buyTitle)) {
          // The description is optional, and its text view stays hidden when the description is
          // empty.
          if (!TextUtils.isEmpty(buyDesc)) {
            buyText.setVisibility(View.VISIBLE);
            buyText.setText(buyDesc);
          }
          buyButton.setVisibility(View.VISIBLE);
          buyButton.setText(buyTitle);
          buyButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View arg0) {
              try {
                Intent i = new Intent(LotteryView.this, WebViewActivity.class);
                // The click opens the URL in WebViewActivity with the title, then tracks a
                // "goto_buy" event tagged with lotteryId. Exceptions are swallowed.
                i.putExtra("url", buyUrl);
                i.putExtra("title", buyTitle);
                startActivity(i);
                app.getStats().trackEvent(LotteryView.this, "goto_buy", lotteryId + "");
              } catch (Exception e) {
              }
            }
          });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate, so later updates no longer reach this destroyed
        // activity.
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        app.removeListener("", handler);
    }

    /**
     * Returns true only when the cached string parses and contains an entry named lotteryName.
     * Parse errors are swallowed, and the method then returns false.
     */
    private boolean loadAllData() {
      boolean ret = false;
        String data = prefs.getString("LOTTERY_ALL_DATA", null);
        updateTime = prefs.getLong("LOTTERY_ALL_DATA_UPDATE_TIME", 0);
        try {
            if (data != null) {
                List<Lottery> lotteries = AllLotteriesService.parseTotalData(data);
                if (lotteries != null && lotteries.size() > 0) {

                    // The local copy shadows the field. The date label uses the time read at the
                    // top of this call.
                    long updateTime = this.updateTime;
                    String balls = null;
                    Lottery selectedLottery = null;
                    for (Lottery lottery : lotteries) {
                        // Lotteries are compared by name, and the first match wins.
                        if (lottery.getName().equals(lotteryName)) {
                                selectedLottery = lottery;
                                this.selectedLottery = lottery;
                                balls = lottery.getBalls();
                                break;
                        }
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                    String timeStr = sdf.format(new Date(updateTime));
                    // The update time is shown even when no entry matches this lottery.
                    dateText.setText("更新于:" + timeStr);
                    if (balls == null || selectedLottery == null) {
                    } else {
                        LotteryHelper.showTicket(this, this.balls, balls, true, lotteryName.equals("胜负彩"));
                        // 显示期号／开奖日期
                        String dateStr = selectedLottery.getTime();
                        String term = selectedLottery.getTerm();
                        StringBuffer sb = new StringBuffer();
                        // Builds "(date, 第term期)" from whichever parts are non-blank. Example: a
                        // time D and term T give "(D, 第T期)", term T alone gives "(第T期)", and
                        // neither gives an empty label.
                        if (!CommonUtils.isBlank(dateStr)) {
                            sb.append(dateStr);
                        }
                        if (!CommonUtils.isBlank(term) && !CommonUtils.isBlank(dateStr)) {
                            sb.append(", ");
                        }
                        if (!CommonUtils.isBlank(term)) {
                            String s = "第" + term + "期";
                            sb.append(s);
                        }
                        if (sb.length() > 0) {
                            termText.setText("(" + sb + ")");
                        }else {
                            termText.setText("");
                          }
                        // Match and the option button are enabled only once a matching entry has
                        // been drawn.
                        matchButton.setEnabled(true);
                        optButton.setEnabled(true);
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // Skips the request when the shared combined load is already running.
            if (!app.isLoading("")) {
                fetchData();
            }
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }

        return ret;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      getSupportMenuInflater().inflate(R.menu.refresh, menu);
      return super.onCreateOptionsMenu(menu);
    }

    private void fetchData() {
        app.requestLoad("");
    }
}

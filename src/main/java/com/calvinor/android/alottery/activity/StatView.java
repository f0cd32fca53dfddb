/*
 * Shows charts for one lottery in a WebView. It reads cached history JSON from shared preferences,
 * parses it with SingleLotteryService, builds chart records with the LotteryCharts builder that
 * matches the type index, and sends them to the page as a JavaScript call. The two flags
 * dataLoaded and pageLoaded gate that call: it runs once the data is parsed and the page has
 * called markLoaded through the "server" interface, whichever of the two happens second. Refreshes
 * go through the Application, which reports progress to the handler, and a preference listener
 * reparses whenever this lottery's data key changes. onCreate registers both listeners and
 * onDestroy removes them.
 */
package com.calvinor.android.alottery.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvinor.android.alottery.Application;
import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.TicketRecord;
import com.calvinor.android.alottery.service.Lottery;
import com.calvinor.android.alottery.service.LotteryCharts;
import com.calvinor.android.alottery.service.SingleLotteryService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 彩票的统计视图
 * 
 */
public class StatView extends BaseView {

  Application application;

  SharedPreferences preferences;

  OnSharedPreferenceChangeListener preferenceListener;

  TextView loadingText;

  View loadingView;

  WebView webView;

  /**
   * Set once cached data parses into a non-null list; with pageLoaded it decides which side calls
   * pushStatData.
   */
  boolean dataLoaded = false;

  /**
   * Set on the UI thread by markLoaded when the chart page reports it is ready.
   */
  boolean pageLoaded = false;

  String lotteryName;

  /**
   * Index from LotteryHelper.indexOfTicketType; it picks both preference keys and the chart
   * builder in loadLocalData.
   */
  int lotteryType;

  /**
   * Last cached string that was parsed, so a preference change carrying identical text is not
   * rebuilt and pushed again.
   */
  String lastData;

  /**
   * 彩票的期号列表
   */
  List<Lottery> lotteries;

  /**
   * 彩票统计数据
   */
  List<TicketRecord> statItems;

  ProgressBar progressBar;
  TextView dateText;

  /**
   * 接受数据变化的状态变化
   */
  private Handler handler = new Handler() {

    @Override
    public final void handleMessage(Message msg) {
      boolean toast = false;
      // Codes from the Application listener: 101 turns the refresh indicator on, 102 turns it off,
      // and 103 turns it off and shows the network error toast only while the activity is resumed;
      // other codes do nothing.
      switch (msg.what) {
      case 101:
        updateStatus(true);
        break;
      case 102:
        updateStatus(false);
        break;
      case 103:
        updateStatus(false);
        if (resumed)
          toast = true;
        break;
      }
      if (toast) {
        // When no data has been loaded yet, the options menu is opened as well, exposing the
        // refresh item.
        if (!dataLoaded)
          openOptionsMenu();
        Toast.makeText(StatView.this, R.string.network_error_msg, Toast.LENGTH_LONG).show();
      }
    }
  };

  protected final void updateStatus(boolean status) {
    setRefreshing(status);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getSupportMenuInflater().inflate(R.menu.refresh, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_refresh:
      // A tap is ignored while a load for this lottery is already running, so requests do not
      // stack.
      if (!application.isLoading(lotteryName)) {
        requestRefresh();
      }
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  private void requestRefresh() {
    application.requestLoad(lotteryName);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The same handler and listener instances registered in onCreate must be passed here for the
    // removal to match.
    application.removeListener(lotteryName, handler);
    preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
  }
  
  private void loadLocalData() {
    List<TicketRecord> items = null;
    showUpdateTime();
    // Reparses only when the cached text differs from lastData; a null value means nothing is
    // cached and leaves all state as it is.
    String data = preferences.getString("LOTTERY_DATA_" + lotteryType, null);
    if (data != null && (lastData == null || !lastData.equals(data))) {
      try {
        // lastData is set before parsing, so text that fails to parse is not tried again until it
        // changes.
        lastData = data;
        lotteries = SingleLotteryService.parseHistory(lotteryName, data);
        if (lotteries != null) {
          // Type index selects the builder; 4 and 5 share the three-position builder, and any
          // other index leaves statItems null, which pushStatData treats as nothing to send.
          switch (lotteryType) {
          case 0:
            items = LotteryCharts.buildRedBlueCharts(lotteries);
            break;
          case 1:
            items = LotteryCharts.buildBasicSpecialCharts(lotteries);
            break;
          case 2:
            items = LotteryCharts.buildFrontBackCharts(lotteries);
            break;
          case 3:
            items = LotteryCharts.buildSevenPositionCharts(lotteries);
            break;
          case 4:
            items = LotteryCharts.buildThreePositionCharts(lotteries);
            break;
          case 5:
            items = LotteryCharts.buildThreePositionCharts(lotteries);
            break;
          case 6:
            items = LotteryCharts.buildFivePositionCharts(lotteries);
            break;
          default:
            break;
          }
          statItems = items;
          dataLoaded = true;
          // If the page is not ready yet, markLoaded will push later because dataLoaded is now
          // true.
          if (pageLoaded) {
            pushStatData();
          }
        }
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    application = (Application) getApplication();
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // The intent must carry a "lottery" extra; that name keys the Application listener and yields
    // the type index.
    lotteryName = getIntent().getExtras().getString("lottery");
    lotteryType = LotteryHelper.indexOfTicketType(lotteryName);
    preferenceListener = new OnSharedPreferenceChangeListener() {
      @Override
      public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this lottery's data key triggers a reparse; update-time keys and other lotteries'
        // keys are ignored.
        if (key.equals("LOTTERY_DATA_" + lotteryType)) {
          loadLocalData();
        }
      }
    };
    preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

    setContentView(R.layout.stat_view);
    setTitle(lotteryName);
    loadingText = (TextView) findViewById(R.id.loadingText);
    loadingView = findViewById(R.id.webviewLoading);
    dateText = (TextView) findViewById(R.id.dateText);
    setTitle(lotteryName);
    webView = (WebView) findViewById(R.id.webview);
    webView.setBackgroundColor(Color.TRANSPARENT);
    progressBar = (ProgressBar) findViewById(R.id.loading);
    // Parses cached data before the page loads, so dataLoaded is known for the refresh decision
    // below.
    loadLocalData();
    // Exposes this activity to page scripts as "server", through which they can call markLoaded
    // and redrawed.
    webView.addJavascriptInterface(this, "server");
    webView.getSettings().setJavaScriptEnabled(true);
    // Posted to the main-thread handler, so the chart page starts loading 50 ms later, after
    // onCreate has returned.
    handler.postDelayed(new Runnable() {
      @Override
      public final void run() {
        String url = "file:///android_asset/chart.html";
        webView.loadUrl(url);
      }
    }, 50);
    application.addListener(lotteryName, handler);
    // Fetches nothing while a load is running; otherwise fetches when nothing is cached, when no
    // update time is stored, or when the stored time is more than 8 minutes old.
    boolean load = false;
    if (application.isLoading(lotteryName)) {
      setRefreshing(true);
    } else {
      setRefreshing(false);
      if (!dataLoaded) {
        load = true;
      } else {
        long time = preferences.getLong("LOTTERY_DATA_UPDATE_TIME_"
            + lotteryType, 0L);
        if (time == 0L) {
          load = true;
        } else {
          // Example: data saved at 10:00 gives a limit of 10:08; opening at 10:05 keeps the cache,
          // opening at 10:09 requests a refresh.
          Calendar c = Calendar.getInstance();
          c.setTimeInMillis(time);
          c.add(Calendar.MINUTE, 8);
          Calendar now = Calendar.getInstance();
          if (now.after(c)) {
            load = true;
          }
        }
      }
      if (load)
        requestRefresh();
    }
  }
  
  private void showUpdateTime() {
    long time = preferences.getLong("LOTTERY_DATA_UPDATE_TIME_"
        + lotteryType, 0L);
    // Zero means no update time was recorded, and the label keeps its layout text.
    if (time != 0L) {
      Date date = new Date();
      date.setTime(time);
      SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
      String dateString = sdf.format(date);
      dateText.setText("数据更新于: " + dateString);
    }
  }

  protected final void pushStatData() {
    if (statItems != null) {
      List<TicketRecord> records = statItems;
      // Builds a JavaScript array literal with one object per record: name and type hold the
      // escaped record name and code, and data holds the extras map.
      StringBuffer result = new StringBuffer("[");
      for (TicketRecord record : records) {
        Map<String, Object> extras = record.extras;
        StringBuffer sb = new StringBuffer("{");
        for (String k : extras.keySet()) {
          // Keys are escaped and quoted, but values go in through their string form unquoted, so
          // the page receives them as bare literals such as numbers.
          sb.append("\"" + escapeJs(k) + "\":" + extras.get(k) + ",");
        }
        // Drops the trailing comma, so extras holding a=1 turn the text {"a":1, into {"a":1 before
        // the closing brace; an empty map gives {}.
        if (!extras.isEmpty())
          sb.deleteCharAt(sb.length()-1);
        sb.append("}");
        result.append("{name: \"" + escapeJs(String.valueOf(record.name)) + "\", type: \"" + escapeJs(String.valueOf(record.code)) + "\",  data:" + sb.toString() + "},");
      }
      // Same trailing-comma removal for the array; an empty record list yields [].
      if (!records.isEmpty())
        result.deleteCharAt(result.length() - 1);
      result.append("]");
      // The whole literal is escaped again to sit inside a single-quoted argument, so every quote
      // in it is escaped and the argument stays one string.
      String jsData = "javascript:setStatData('" + escapeJs(result.toString()) + "')";
      webView.loadUrl(jsData);
    }
    showUpdateTime();
    // The loading overlay is hidden one second after the first push that has data; later pushes
    // find it gone and skip this.
    if (statItems != null && loadingView.getVisibility() == View.VISIBLE) {
      handler.postDelayed(new Runnable() {
        @Override
        public final void run() {
          loadingView.setVisibility(View.GONE);
        }
      }, 1000);
    }
  }

  /**
   * Replaces control characters, backslash, both quote marks, angle brackets, ampersand, percent
   * and the two Unicode line and paragraph separators with a backslash, the letter u and four hex
   * digits; a double quote (0x22) becomes backslash, u, 0022.
   */
  private static String escapeJs(String value) {
    StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
          || c == '&' || c == '%' || c == '\u2028' || c == '\u2029') {
        out.append(String.format("\\u%04x", (int) c));
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * JavaScript interface calls arrive off the UI thread, so the work is posted with runOnUiThread;
   * it sets pageLoaded and pushes at once if data is already parsed, closing the handshake with
   * loadLocalData.
   */
  public void markLoaded() {
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        progressBar.setVisibility(View.GONE);
        loadingText.setText("等待数据的载入");
        pageLoaded = true;
        if (dataLoaded) {
          pushStatData();
        }
      }
    });
  }

  /**
   * postInvalidate can be called from the non-UI thread that runs page callbacks, asking the
   * WebView to redraw.
   */
  public void redrawed() {
    webView.postInvalidate();
  }
}

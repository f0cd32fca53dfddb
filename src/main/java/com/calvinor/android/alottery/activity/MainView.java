/*
 * Shows a list of lottery draw results, seeded with placeholder entries and filled from a JSON
 * string cached in default shared preferences. It also shows a header panel for app-update and
 * system messages. onCreate wires the launcher support, a preference listener and a loading
 * handler registered with the Application. The first onResume builds the header, the list and its
 * adapter, loads the cache and after 200 ms asks the Application to reload unless the cache is
 * under eight minutes old. Load progress returns through the handler as message codes, and a new
 * cache string written to preferences triggers loadCachedData through the listener.
 */
package com.calvinor.android.alottery.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvinor.android.alottery.Application;
import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.alottery.LotteryListAdapter;
import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.service.AllLotteriesService;
import com.calvinor.android.alottery.service.Lottery;
import com.calvinor.android.common.Activity;
import com.calvinor.android.common.LauncherSupport;
import com.calvinor.android.common.PushMessageService;
import com.calvinor.android.common.ReminderTask;
import com.calvinor.android.common.StatusMessage;
import com.calvinor.android.common.StatusMessageStore;
import com.calvinor.android.common.SystemMessageService;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.DensityUtils;
import com.calvinor.android.common.utils.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainView extends BaseView implements StatusMessageStore {

	ArrayAdapter<Lottery> lotteryAdapter;
	ListView listView;
	TextView statusText;
	/**
	 * Holds the same Lottery objects the adapter shows; loadCachedData updates them in place, so
	 * the list is never replaced after onResume.
	 */
	List<Lottery> lotteries;
	Application app;
	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	/**
	 * Link opened when systemText is tapped; saveStatusMessage sets or clears it on every message.
	 */
	String pendingUrl;

	TextView systemText;

	LauncherSupport launcherSupport;

	/**
	 * Receives load progress from the Application: code 101 turns the refresh indicator on, 102
	 * turns it off, and 103 turns it off and reports a failure. The status text only changes while
	 * no data has been loaded, so a failed refresh never hides older results.
	 */
	final private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				if (!dataLoaded) {
					statusText.setText("数据更新中");
				}
				setLoading(true);
				break;
			case 102:
				setLoading(false);
				break;
			case 103:
				setLoading(false);
				if (!dataLoaded) {
					statusText.setText("数据更新失败！请检查网络，点击菜单，重新刷新。");
				}
				// The toast is shown only while the activity is in the foreground; with nothing
				// loaded yet, the options menu is also opened so the refresh item can be reached.
				if (resumed) {
					Toast.makeText(MainView.this, R.string.network_error_msg,
							Toast.LENGTH_LONG).show();
					if (!dataLoaded) {
						openOptionsMenu();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retvalue = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A second load request is not issued while one is still running.
			if (!app.isLoading("")) {
				refresh();
			}
			break;
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferenceView.class));
			break;
		default:
			retvalue = super.onOptionsItemSelected(item);
			break;
		}
		return retvalue;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		String headText = null;
		Lottery found = null;
		// Any failure here, such as a bad cast or an index out of range, is swallowed and leaves
		// found null, so no actions are added.
		try {
			long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
			final int position = (int) id;
			found = lotteries.get(position);
			headText = found.getName();
			menu.setHeaderTitle(headText);
		} catch (Exception e) {
		}
		if (found != null && found.getBalls() != null && found.getName() != null) {
			final Lottery selected = found;
			menu.add(Menu.NONE, Menu.FIRST, 0, "查看详细").setOnMenuItemClickListener(
					new android.view.MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(android.view.MenuItem item) {
							// Looks the entry up again when the item is clicked, so the position
							// passed to openLottery matches the current list.
							final int position = lotteries.indexOf(selected);
							((LotteryListAdapter) lotteryAdapter).openLottery(position);
							return true;
						}
					});
			menu.add(Menu.NONE, Menu.FIRST + 1, 0, "复制到剪贴板")
					.setOnMenuItemClickListener(
							new android.view.MenuItem.OnMenuItemClickListener() {
								public boolean onMenuItemClick(android.view.MenuItem item) {
									try {
										ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										String buffer = new StringBuilder().append(selected.getName()).append(", ").append(selected.getTerm()).append("期 : ").append(selected.getBalls()).toString();
										cm.setText(buffer);
										Toast.makeText(MainView.this, "复制好了",
												Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
									}
									return true;
								}
							});
			menu.add(Menu.NONE, Menu.FIRST + 2, 0, "分享给朋友").setOnMenuItemClickListener(
					new android.view.MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(android.view.MenuItem item) {
							shareResult(selected);
							return true;
						}
					});
			menu.add(Menu.NONE, Menu.FIRST + 3, 0, "直接发送短信").setOnMenuItemClickListener(
					new android.view.MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(android.view.MenuItem item) {
							sendResultBySms(selected);
							return true;
						}
					});
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * 更新时间
	 */
	private long updateTime;

	/**
	 * A stored time of 0 means no update has been recorded, so the status text is left as it is.
	 * For example, a stored time of 14:05 on March 3 is shown as 03-03 14:05.
	 */
	private void showUpdateTime() {
		updateTime = prefs.getLong("LOTTERY_ALL_DATA_UPDATE_TIME", 0);
		if (updateTime > 0) {
			Date date = new Date();
			date.setTime(updateTime);
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			String updateTimeText = format.format(date);
			statusText.setText("数据更新于: " + updateTimeText
					+ "。点击列表查看详细。");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Application) getApplication();
		// footerText must be set before getKey is read below, because getKey returns it as the
		// changelog text.
		footerText = getString(R.string.changelog);

		launcherSupport = new LauncherSupport(this);
		launcherSupport.message = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_msg);
		launcherSupport.title = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_title);
		launcherSupport.positiveText = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_sure);
		launcherSupport.neutralText = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_no);
		launcherSupport.negativeText = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_rate_later);
		String changelogTitle = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_changelog_title);
		launcherSupport.dismissText = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_changelog_close);
		String changelogSeeMore = launcherSupport.activity.getString(com.calvinor.android.common.R.string.kit_changelog_seemore);
		String changelogText = null;
		if (launcherSupport.activity instanceof StatusMessageStore) {
			changelogText = ((StatusMessageStore) launcherSupport.activity).getKey();
		}

		// 版本升级后首次启动时显示更新日志
		Activity activity = launcherSupport.activity;
		int versionCode = AppInfo.getVersionCode(activity);
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int viewedVersion = defaultPrefs.getInt("KEY_CHANGELOG_VERSION_VIEWED", 0);
		boolean showChangelog = false;
		// Each version is recorded only once. A stored value of 0 means a fresh install, so the
		// version is saved but no dialog appears; for example, viewed 5 and installed 7 stores 7
		// and shows the changelog.
		if (viewedVersion < versionCode) {
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putInt("KEY_CHANGELOG_VERSION_VIEWED", versionCode);
			editor.commit();
			showChangelog = viewedVersion != 0;
		}
		if (showChangelog && !TextUtils.isEmpty(changelogText)) {
			new AlertDialog.Builder(launcherSupport.activity).setMessage(changelogText)
					.setTitle(launcherSupport.application.getAppName() + " " + launcherSupport.application.getVersionName())
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setNegativeButton(launcherSupport.dismissText, null).show();
		}
		// The receiver is unregistered in onDestroy; registering it here pairs with that call.
		launcherSupport.receiver = launcherSupport.new SystemMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SystemMessageService.getActionName(launcherSupport.application));
		launcherSupport.activity.registerReceiver(launcherSupport.receiver, filter);
		launcherSupport.application.showUpdateNotification();
		launcherSupport.activity.startService(new Intent(launcherSupport.activity, PushMessageService.class));
		// The reminder runs 1.5 seconds after creation, once the layout has had time to appear.
		launcherSupport.handler.postDelayed(new ReminderTask(launcherSupport), 1500L);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.main_view);
		statusText = (TextView) findViewById(R.id.listTitleText);
		listView = (ListView) findViewById(R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is the header panel added in onResume, so list rows are shifted by
				// one.
				if (position != 0) {
					((LotteryListAdapter) lotteryAdapter).openLottery(position - 1);
				}
			}
		});

		updateTime = prefs.getLong("LOTTERY_ALL_DATA_UPDATE_TIME", 0);

		// Parses the cache again when the data key changes and refreshes the status line when the
		// time key changes; it is removed in onDestroy.
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public final void onSharedPreferenceChanged(SharedPreferences sp,
					String key) {
				if (key.equals("LOTTERY_ALL_DATA")) {
					loadCachedData();
				} else if (key.equals("LOTTERY_ALL_DATA_UPDATE_TIME")) {
					showUpdateTime();
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		app.addListener("", handler);
	}

	/**
	 * Becomes true once cached data has been merged into at least one entry; it gates the status
	 * messages and the refresh check.
	 */
	boolean dataLoaded = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The one-time setup runs on the first resume only; later resumes keep the existing list
		// and header.
		if (!panelInflated) {
			showUpdateTime();
            // 上头那块填充
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View panel = mInflater.inflate(R.layout.system_panel, null, false);
            systemText = (TextView) panel.findViewById(R.id.systemText);
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(panel);
            systemText.setVisibility(View.GONE);
            systemText.setClickable(true);
            systemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    openPendingUrl();
                }
            });
			
			lotteries = new ArrayList<Lottery>();

			// Seeds one placeholder per type, with the name and number pattern taken from the same
			// index of the two arrays.
			for (int i = 0; i < LotteryHelper.TYPE_NAMES.length; i++) {
				String name = LotteryHelper.TYPE_NAMES[i];
				String balls = LotteryHelper.NUMBER_PATTERNS[i];

				Lottery tmp = new Lottery();
				tmp.setName(name);
				tmp.setBalls(balls);

				lotteries.add(tmp);
			}

			lotteryAdapter = new LotteryListAdapter(this, lotteries);
			listView.setAdapter(lotteryAdapter);
			lotteryAdapter.notifyDataSetChanged();
			registerForContextMenu(listView);
			loadCachedData();
			// The 200 ms delay lets loadCachedData and any load already running settle first. A
			// refresh is requested unless the cache was loaded and updated within 8 minutes:
			// updated at 10:00 means no reload at 10:05, but a reload at 10:09. With no stored
			// time, a reload always follows.
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					if (app.isLoading("")) {
						setLoading(true);
					} else {
						setLoading(false);
						boolean flag = true;
						String prefJson = cachedData;
						if (prefJson != null && dataLoaded) {
							updateTime = prefs.getLong("LOTTERY_ALL_DATA_UPDATE_TIME", 0);
							if (updateTime != 0) {
								Calendar pref = Calendar.getInstance();
								pref.setTimeInMillis(updateTime);
								pref.add(Calendar.MINUTE, 8);
								flag = Calendar.getInstance().after(pref);
							}
						}
						if (flag) {
							refresh();
						}
					}
				}
			}, 200);
			panelInflated = true;
		}
	}

	protected final void setLoading(boolean b) {
		setRefreshing(b);
	}

	/**
	 * The last cache string that was parsed, compared on each call so the same data is not parsed
	 * again after a successful load.
	 */
	private String cachedData;
	
	@Override
	public final String getKey() {
		return footerText;
	}

	/**
	 * Parses only when a stored string exists and it differs from the last one or nothing has
	 * loaded yet. Fresh entries are matched by name onto the existing objects, and entries with no
	 * match keep their old values. It returns true only when at least one entry was updated, and
	 * parse errors are swallowed.
	 */
	protected final boolean loadCachedData() {
		boolean retValue = false;
		String prefData = prefs.getString("LOTTERY_ALL_DATA", null);
		if (prefData != null && (cachedData == null || !prefData.equals(cachedData) || !dataLoaded)) {
			cachedData = prefData;
			try {
				List<Lottery> newData = AllLotteriesService.parseTotalData(prefData);
				if (newData != null && newData.size() > 0) {
					boolean reloaded = false;
					for (Lottery oldData : lotteries) {
						Lottery freshData = LotteryHelper.findLottery(newData, oldData.getName());
						if (freshData != null) {
							oldData.setTerm(freshData.getTerm());
							oldData.setTime(freshData.getTime());
							oldData.setBalls(freshData.getBalls());
							reloaded = true;
						}
					}
					if (reloaded) {
						lotteryAdapter.notifyDataSetChanged();
						dataLoaded = true;
					}
					retValue = reloaded;
				}
			} catch (Exception e) {
			}
		}
		return retValue;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (launcherSupport != null) {
			if (launcherSupport.receiver != null) {
				launcherSupport.activity.unregisterReceiver(launcherSupport.receiver);
			}
		}
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		app.removeListener("", handler);
	}

	public final void refresh() {
		app.requestLoad("");
	}

	private boolean panelInflated;

	private String footerText = "";

	@Override
	public final void saveStatusMessage(StatusMessage message) {
		int red = getResources().getColor(R.color.red);
		int blue = getResources().getColor(R.color.blue);
		systemText.setVisibility(View.GONE);
		pendingUrl = null;
		String pendingText = message.getMessage();
		String titleText = message.getUpdateMessage();
		if (StringUtils.isEmpty(titleText)) {
			titleText = "App有了更新";
		}
		String systemUrl = message.getPageURL();
		int appVersionCode = app.getVersionCode();
		boolean hasNews = message.getVersionCode() > appVersionCode;
		if (hasNews) {
			systemText.setVisibility(View.VISIBLE);
			Spanned result = DensityUtils.toStyledText(this, titleText,
					DensityUtils.dipToPx(this, 15), red);
			
			// 将唯一链接的地址替换为本应用的空地址
			
			URLSpan[] spans = result.getSpans(0, result.length(),
					URLSpan.class);
			// Only a text with exactly one link is rewritten. The span's private mURL field is set
			// by reflection to a link under the package name, so tapping it does not open the
			// original address; if reflection fails the span keeps its address.
			if (spans != null && spans.length == 1) {
				final URLSpan firstSpan = spans[0];
				String spanUrl = firstSpan.getURL();
				if (!TextUtils.isEmpty(spanUrl)) {
					try {
						String protocol = new StringBuilder()
								.append(getPackageName()).append("://-1/empty")
								.toString();
						Field field = URLSpan.class.getDeclaredField("mURL");
						field.setAccessible(true);
						field.set(firstSpan, protocol);
					} catch (Exception e) {
					}
				}
			}
			
			systemText.setText(result);
			systemText.setMovementMethod(LinkMovementMethod.getInstance());
			systemText.setTextColor(red);
			pendingUrl = systemUrl;
		} else if (!StringUtils.isEmpty(pendingText)) {
			systemText.setVisibility(View.VISIBLE);
			systemText.setTextColor(blue);
			Spanned result = DensityUtils.toStyledText(this, pendingText,
					DensityUtils.dipToPx(this, 15), blue);
			
			// 将唯一链接的地址替换为本应用的空地址，原地址留作点击时打开
			
			URLSpan[] spans = result.getSpans(0, result.length(),
					URLSpan.class);
			if (spans != null && spans.length == 1) {
				final URLSpan firstSpan = spans[0];
				final String oldUrl = firstSpan.getURL();
				if (!TextUtils.isEmpty(oldUrl)) {
					try {
						String protocol = new StringBuilder()
								.append(getPackageName()).append("://-1/empty")
								.toString();
						Field field = URLSpan.class.getDeclaredField("mURL");
						field.setAccessible(true);
						field.set(firstSpan, protocol);
					} catch (Exception e) {
					}
					// The original address of the single link is kept, so a tap on the panel opens
					// it through openPendingUrl.
					pendingUrl = oldUrl;
				}
			}
			
			systemText.setText(result);
			systemText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			pendingUrl = null;
			systemText.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the saved link with a view intent; errors such as no app being able to handle it are
	 * swallowed, so a tap then does nothing.
	 */
	final void openPendingUrl() {
		if (!TextUtils.isEmpty(pendingUrl)) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(pendingUrl)));
			} catch (Exception e) {
			}
		}
	}

}

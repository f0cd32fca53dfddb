/*
 * Shows one lottery's recent draws as swipeable pages above a list of the user's saved picks, and
 * marks each pick with the prize it would win against the draw now shown. onCreate reads the
 * lottery name from the intent, finds that lottery's summary draw in the cached all-lotteries XML,
 * and registers for preference changes and application load events; onDestroy unregisters both.
 * onStart rebuilds the pick list from preferences, calls refreshTerms to rebuild the draw pages
 * from the cached history, and asks the application to reload when that cache is missing or older
 * than eight minutes. Swipes and every page rebuild call updateTermTags, which rechecks every pick
 * against the balls string stored as the tag of the displayed page.
 */
package com.calvinor.android.alottery.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvinor.android.alottery.Application;
import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.alottery.MatchItem;
import com.calvinor.android.alottery.MatchListAdapter;
import com.calvinor.android.alottery.PrizeChecker;
import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.SwipeCallback;
import com.calvinor.android.alottery.SwipeListener;
import com.calvinor.android.alottery.service.AllLotteriesService;
import com.calvinor.android.alottery.service.Lottery;
import com.calvinor.android.alottery.service.SingleLotteryService;
import com.calvinor.android.alottery.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Implements SwipeCallback so the SwipeListener attached to termFlipper can report swipe
 * directions to onSwipe.
 */
public class MatchView extends BaseView implements SwipeCallback {

	public String lotteryName;
	/**
	 * Index of lotteryName from LotteryHelper.indexOfTicketType; it forms the keys
	 * LOTTERY_DATA_<id> and LOTTERY_DATA_UPDATE_TIME_<id> that hold this lottery's cached history
	 * and the time it was stored.
	 */
	int lotteryId;

	TextView listTitle;
	ViewFlipper termFlipper;
	LinearLayout ballsLayout;
	TextView termText;

	SharedPreferences prefs;

	/**
	 * Both headers and all picks in list order; click positions index straight into it, so it must
	 * stay the same list that was handed to adapter.
	 */
	List<MatchItem> items;
	MatchListAdapter adapter;

	Drawable ballFocusDrawable;
	Drawable ballBlueDrawable;
	Drawable ballRedDrawable;
	SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	SwipeListener touchListener;
	/**
	 * Latest draw of this lottery from the all-lotteries summary, or null when that cache is
	 * absent, fails to parse or lacks this name; loadLotteries uses it to judge whether the
	 * history is current.
	 */
	Lottery currentLottery;
	
	Application app;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		// The handler is removed under the same name it was added with in onCreate, so load events
		// stop reaching this activity after it is destroyed.
		app.removeListener(lotteryName, handler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.match_view);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The starting intent must carry the lottery name under the "lottery" extra; ChooseView
		// and ShakeView are started below with the same key.
		lotteryName = getIntent().getExtras().getString("lottery");
		lotteryId = LotteryHelper.indexOfTicketType(lotteryName);

		String lotteriesXML = prefs.getString("LOTTERY_ALL_DATA", null);
		if (lotteriesXML != null) {
			// A parse failure leaves currentLottery null, which loadLotteries treats the same as
			// having no summary.
			try {
				List<Lottery> lotteries = AllLotteriesService
						.parseTotalData(lotteriesXML);
				for (int i = 0; i < lotteries.size(); i++) {
					Lottery lottery = lotteries.get(i);
					// The first lottery with a matching name wins.
					if (lottery.getName().equals(lotteryName)) {
						currentLottery = lottery;
						break;
					}
				}
			} catch (Exception ex) {

			}
		}

		ballFocusDrawable = getResources().getDrawable(
				R.drawable.ball_btn_focus);
		ballBlueDrawable = getResources().getDrawable(R.drawable.ball_btn_blue);
		ballRedDrawable = getResources().getDrawable(R.drawable.ball_btn_red);

		this.setTitle(lotteryName);
		listTitle = (TextView) findViewById(R.id.listTitleText);

		termFlipper = (ViewFlipper) findViewById(R.id.termLayout);
		ballsLayout = (LinearLayout) findViewById(R.id.balls);
		termText = (TextView) findViewById(R.id.termText);

		// Touches on the draw pages go to the SwipeListener, which reports a direction to onSwipe;
		// the flipper is made focusable, in touch mode as well.
		touchListener = new SwipeListener(this, this);
		termFlipper.setFocusable(true);
		termFlipper.setFocusableInTouchMode(true);
		termFlipper.setOnTouchListener(touchListener);

		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences pref,
					String key) {
				// Pages are rebuilt only through this listener, when this lottery's history key
				// changes; the handler below only toggles the refresh indicator.
				if (key.equals("LOTTERY_DATA_" + lotteryId)) {
					refreshTerms();
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		
		app = (Application) getApplication();
		// Registers handler for this lottery's load events 101, 102 and 103.
		app.addListener(lotteryName, handler);
	}
	
	protected final void setLoadingState(boolean loading) {
		setRefreshing(loading);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// While a load for this lottery is in progress the refresh tap does nothing, so
			// repeated taps start no second request from here.
			if (!app.isLoading(lotteryName)) {
				requestRefresh();
			}
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start and rebuilds the list from preferences, so it reflects any records
		// saved while the activity was stopped.
		try {
			ListView listView = (ListView) findViewById(R.id.list);
			List<MatchItem> tmpItems = new ArrayList<MatchItem>();
			// Order matters: the manual-pick header and its picks come first, then the draw-record
			// header and its records; e.g. 2 picks and 1 record give 5 items with headers at
			// positions 0 and 3.
			tmpItems.addAll(buildChooseItems());
			tmpItems.addAll(buildRecordItems());
			items = tmpItems;
			adapter = new MatchListAdapter(this, items);
			listView.setAdapter(adapter);

			// Both headers are always listed, so a list of just the two means no picks at all.
			if (items.size() == 2) {
				Toast.makeText(this, "请首先选择号码", Toast.LENGTH_SHORT).show();
			}

			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int pos, long id) {
					// Only header rows react: the header whose title contains 摇奖 opens ShakeView,
					// the other opens ChooseView, each passed the lottery name under the "lottery"
					// extra.
					MatchItem item = items.get(pos);
					if (item.isHeader) {
						if (!item.headerTitle.contains("摇奖")) {
							Intent intent = new Intent(MatchView.this,
									ChooseView.class);
							Bundle bundle = new Bundle();
							bundle.putString("lottery", lotteryName);
							intent.putExtras(bundle);
							MatchView.this.startActivity(intent);
						} else {
							Intent intent = new Intent(MatchView.this,
									ShakeView.class);
							Bundle bundle = new Bundle();
							bundle.putString("lottery", lotteryName);
							intent.putExtras(bundle);
							MatchView.this.startActivity(intent);
						}
					}
				}
			});

			// Pages are built before the loading check so cached draws show even while a new load
			// runs; the updateTermTags call inside also fills in prizes for the freshly built
			// items.
			refreshTerms();
			
			if (app.isLoading(lotteryName)) {
				setRefreshing(true);
			} else {
				setRefreshing(false);
				boolean needRequest = false;
				String lotteryXML = prefs.getString("LOTTERY_DATA_" + lotteryId, null);
				if (lotteryXML == null) {
					needRequest = true;
				} else {
					// A missing time reads as 0 and forces a load.
					long updateTime = prefs.getLong("LOTTERY_DATA_UPDATE_TIME_" + lotteryId, 0);
					// update by intervals
					if (updateTime == 0) {
						needRequest = true;
					} else {
						Calendar lastUpdateTime = Calendar.getInstance();
						lastUpdateTime.setTimeInMillis(updateTime);
						// A cache stored at 10:00 is reused until 10:08; a start strictly after
						// 10:08 requests a reload.
						lastUpdateTime.add(Calendar.MINUTE, 8);
						Calendar now = Calendar.getInstance();
						needRequest = now.after(lastUpdateTime);
					}
				}
				
				if (needRequest) {
					requestRefresh();
				}
			}
		} catch (Exception ex) {

		}
	}

	
	// 101: loading started, 102: loading finished, 103: loading failed
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				setLoadingState(true);
				break;
			case 102:
				setLoadingState(false);
				break;
			case 103:
				setLoadingState(false);
				// The failure toast appears only while the inherited resumed flag is set; the
				// indicator is cleared either way.
				if (resumed) {
					Toast.makeText(MatchView.this, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	private void requestRefresh() {
		app.requestLoad(lotteryName);
	}

	/**
	 * Returns up to five history draws in parsed order, or just the summary draw, or an empty
	 * list. E.g. history terms 105 down to 101 with summary term 106 give only the summary draw;
	 * with summary term 105 they give all five history draws.
	 */
	private List<Lottery> loadLotteries() {
		List<Lottery> results = new ArrayList<Lottery>();

		String lotteryXML = prefs.getString("LOTTERY_DATA_" + lotteryId, null);

		List<Lottery> sLotteries = null;
		if (lotteryXML != null) {
			try {
				sLotteries = SingleLotteryService.parseHistory(lotteryName,
						lotteryXML);

				// Keeps only the first five draws, which become the pages the user can swipe
				// through.
				if (sLotteries != null && sLotteries.size() > 5) {
					sLotteries = sLotteries.subList(0, 5);
				}
			} catch (Exception ex) {
				// A parse failure is handled like having no cached history.
				ex.printStackTrace();
				sLotteries = null;
			}
		}

		if (sLotteries != null) {
			String currentTerm = "";
			if (currentLottery != null) {
				currentTerm = currentLottery.getTerm();
			}

			// The history is shown only when its newest term matches the summary's current term.
			// Otherwise the history is older than the summary, and only the summary draw is shown.
			// Without a summary the history is shown as it is.
			if (currentLottery != null && !currentTerm.equals(sLotteries.get(0).getTerm())) {
				if (currentLottery != null) {
					results.add(currentLottery);
				}
			} else {
				results = sLotteries;
			}
		} else {
			if (currentLottery != null) {
				results.add(currentLottery);
			}
		}

		return results;
	}

	/**
	 * Rebuilds every flipper page from scratch, one RelativeLayout per draw with the term title
	 * above its balls; with no draws the flipper is left empty and updateTermTags changes no
	 * prizes.
	 */
	private void refreshTerms() {
		List<Lottery> lotteries = loadLotteries();
		termFlipper.removeAllViews();
		for (Lottery lottery : lotteries) {
			String term = lottery.getTerm();
			String balls = lottery.getBalls();

			RelativeLayout termLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			termLayout.setLayoutParams(rp);

			TextView termTextView = new TextView(this);
			termTextView.setGravity(Gravity.CENTER);

			termTextView.setLayoutParams(rp);
			termTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			termTextView.setTypeface(null, Typeface.BOLD);
			// The fixed id 456 only has to be unique within each page, because the balls row below
			// is placed under the title by this id.
			termTextView.setId(456);

			LinearLayout ballsLayout = new LinearLayout(this);
			ballsLayout.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rp2.addRule(RelativeLayout.BELOW, 456);
			ballsLayout.setLayoutParams(rp2);

			termTextView.setText("第" + term + "期");
			// Only the lottery named 胜负彩 passes true as the last argument of
			// LotteryHelper.showTicket.
			boolean isDoubleBalls = lotteryName.equals("胜负彩");
			LotteryHelper.showTicket(this, ballsLayout, balls, false, isDoubleBalls);

			termLayout.addView(termTextView);
			termLayout.addView(ballsLayout);

			// The raw balls string on the tag is what updateTermTags checks the picks against.
			termLayout.setTag(balls);

			termFlipper.addView(termLayout);
		}

		updateTermTags();
	}

	@Override
	public final void onSwipe(int direction) {
		int viewIndex = termFlipper.getDisplayedChild();
		int size = termFlipper.getChildCount();

		// 3: show the next term, 4: show the previous term
		if (direction == 3) {
			// Forward moves only when the shown page isn't the last, e.g. with 5 pages the index
			// must be below 4; the new page slides in from the right while the old one leaves to
			// the left, each over 350 ms.
			if (size != viewIndex + 1) {
				Animation inFromRight = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				inFromRight.setDuration(350);
				inFromRight.setInterpolator(new AccelerateInterpolator());
				termFlipper.setInAnimation(inFromRight);
				Animation outToLeft = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				outToLeft.setDuration(350);
				outToLeft.setInterpolator(new AccelerateInterpolator());
				termFlipper.setOutAnimation(outToLeft);
				termFlipper.showNext();
				updateTermTags();
			}
		}
		if (direction == 4) {
			// Backward moves only from index 1 or more, with the slide directions mirrored; both
			// branches recheck prizes after the page changes.
			if (viewIndex > 0) {
				Animation inFromLeft = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				inFromLeft.setDuration(350);
				inFromLeft.setInterpolator(new AccelerateInterpolator());
				termFlipper.setInAnimation(inFromLeft);
				Animation outToRight = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				outToRight.setDuration(350);
				outToRight.setInterpolator(new AccelerateInterpolator());
				termFlipper.setOutAnimation(outToRight);
				termFlipper.showPrevious();
				updateTermTags();
			}
		}
	}

	/**
	 * Recomputes each pick's prize with PrizeChecker.checkPrize against the shown draw and skips
	 * headers; any exception, such as no page being shown, leaves the prizes as they were.
	 */
	private void updateTermTags() {
		try {
			final View termLayout = termFlipper.getCurrentView();

			String balls = (String) termLayout.getTag();
			
			// items stays null until onStart has built it, which matters when the preference
			// listener fires before the first start.
			if (items != null) {
				for (MatchItem item : items) {
					if (!item.isHeader) {
						item.prize = PrizeChecker.checkPrize(lotteryName, balls, item.numbers);
					}
				}

				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Always returns the manual-pick header, then one item per caret-separated entry of the
	 * <name>_choose_records preference; e.g. "a^b" gives the header, a and b, while a blank or
	 * missing value gives the header alone.
	 */
	private Collection<? extends MatchItem> buildChooseItems() {
		List<MatchItem> chooseItems = new ArrayList<MatchItem>();

		MatchItem chooseHeader = new MatchItem();
		chooseHeader.isHeader = true;
		chooseHeader.headerTitle = "自选号码";
		chooseItems.add(chooseHeader);

		String chooseString = prefs.getString(lotteryName + "_choose_records",
				null);

		if (!CommonUtils.isBlank(chooseString)) {
			String[] chooseStrings = chooseString.split("\\^");

			for (String chooseStr : chooseStrings) {
				MatchItem chooseItem = new MatchItem();
				chooseItem.headerTitle="自选号码";
				chooseItem.numbers = chooseStr;
				chooseItems.add(chooseItem);
			}
		}

		return chooseItems;
	}

	/**
	 * Same shape as buildChooseItems but reads <name>_records under the draw-record header, so
	 * that header is listed even with no records.
	 */
	private Collection<? extends MatchItem> buildRecordItems() {
		List<MatchItem> recordItems = new ArrayList<MatchItem>();

		String recordString = prefs.getString(lotteryName + "_records", null);

		MatchItem recordHeader = new MatchItem();
		recordHeader.isHeader = true;
		recordHeader.headerTitle = "幸运摇奖号码";

		recordItems.add(recordHeader);

		if (!CommonUtils.isBlank(recordString)) {

			String[] recordStrings = recordString.split("\\^");

			for (String recordStr : recordStrings) {
				MatchItem recordItem = new MatchItem();
				recordItem.headerTitle = "幸运摇奖号码";
				recordItem.numbers = recordStr;
				recordItems.add(recordItem);

			}
		}

		return recordItems;
	}

}

/*
 * Lets the user pick numbers by hand for one game and stores each complete pick. onCreate sets the
 * counts and ranges from the game name, then addBalls builds one tappable ball per number. Each
 * ball's listener toggles its number in selectedRed or selectedBlue and swaps its background.
 * savePick checks the counts, formats the sorted pick and appends it to the stored records. It
 * then clears both lists and resets every ball in ballViews, so the screen is ready for the next
 * pick without being rebuilt.
 */
package com.calvinor.android.alottery.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.alottery.PredicateLayout;
import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks numbers by hand for the lottery named by the "lottery" extra, with the counts and ranges
 * of LotteryHelper's random picks, and keeps each pick in "<name>_choose_records", joined by "^".
 */
public class ChooseView extends BaseView {

	String lotteryName;
	SharedPreferences prefs;

	/** Red count, red range, blue count, blue range; no blue group where the count is 0. */
	int redCount, redMax, blueCount, blueMax;

	/** What to pick, as the title and the refusal say it. */
	String countText;

	final List<Integer> selectedRed = new ArrayList<Integer>();
	final List<Integer> selectedBlue = new ArrayList<Integer>();
	final List<TextView> ballViews = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_view);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The extras and the "lottery" string must be present; the title and every count below
		// depend on it.
		lotteryName = getIntent().getExtras().getString("lottery");
		setTitle(lotteryName);

		// Names outside these four leave all four values at 0, so no balls are built in either
		// group.
		if (lotteryName.equals("双色球")) {
			redCount = 6; redMax = 33; blueCount = 1; blueMax = 16;
		} else if (lotteryName.equals("大乐透")) {
			redCount = 5; redMax = 35; blueCount = 2; blueMax = 12;
		} else if (lotteryName.equals("七乐彩")) {
			redCount = 7; redMax = 30;
		} else if (lotteryName.equals("15选5")) {
			redCount = 5; redMax = 15;
		}

		// For 大乐透 this gives "选择5个红球和2个蓝球"; for 15选5 the blue part drops out, giving "选择5个红球".
		countText = "选择" + redCount + "个红球" + (blueCount > 0 ? "和" + blueCount + "个蓝球" : "");
		TextView title = (TextView) findViewById(R.id.listTitleText);
		title.setText(lotteryName + ": " + countText);
		addBalls((PredicateLayout) findViewById(R.id.redBalls), redMax, "red", selectedRed);
		PredicateLayout blueBalls = (PredicateLayout) findViewById(R.id.blueBalls);
		// Balls are added before visibility is set; where blueCount is 0, blueMax is also 0, so
		// the hidden group holds no balls.
		addBalls(blueBalls, blueMax, "blue", selectedBlue);
		blueBalls.setVisibility(blueCount > 0 ? View.VISIBLE : View.GONE);

		Button saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePick();
			}
		});
	}

	private void addBalls(PredicateLayout layout, int max, final String colorCode,
			final List<Integer> selected) {
		for (int i = 1; i <= max; i++) {
			// Boxed once here so the listener's remove(Object) removes by value; an int argument
			// would pick remove(int), which removes by index.
			final Integer number = i;
			final TextView ball = LotteryHelper.createSelectableBall(this, layout,
					CommonUtils.padTwoDigits(number), colorCode);
			ball.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns true only when the number was already selected, which makes
					// each tap a toggle. Nothing caps the selection size; only savePick checks it.
					if (selected.remove(number)) {
						ball.setBackgroundResource(colorCode.equals("red") ? R.drawable.ball_btn_red
								: R.drawable.ball_btn_blue);
					} else {
						selected.add(number);
						ball.setBackgroundResource(R.drawable.ball_btn_focus);
					}
				}
			});
			// Kept so savePick can reset every ball's background after a save.
			ballViews.add(ball);
		}
	}

	/**
	 * Keeps the pick as "reds|blues", sorted and two-digit, or refuses a wrong count.
	 */
	final void savePick() {
		// Both groups must match exactly. Four reds for 15选5 shows "请选择5个红球" and writes nothing.
		if (selectedRed.size() != redCount || selectedBlue.size() != blueCount) {
			Toast.makeText(this, "请" + countText, Toast.LENGTH_SHORT).show();
			return;
		}
		// Sorted and two-digit, as LotteryHelper writes the random picks.
		String pick = blueCount > 0 ? LotteryHelper.formatTicket(sorted(selectedRed), sorted(selectedBlue))
				: LotteryHelper.formatNumbers(sorted(selectedRed));
		String key = lotteryName + "_choose_records";
		// All picks live in one string. A missing or blank value starts it with this pick;
		// otherwise "^" joins them, e.g. "02,05,17,21,33|03,11^01,02,03,04,05|01,12".
		String records = prefs.getString(key, null);
		records = CommonUtils.isBlank(records) ? pick : records + "^" + pick;
		// commit writes synchronously, so the records are stored before the toast shows.
		prefs.edit().putString(key, records).commit();
		// Each saved pick is reported as a "choose" event labelled with the game name.
		lifecycleHooks.onEvent(this, "choose", lotteryName);

		selectedRed.clear();
		selectedBlue.clear();
		View redBalls = findViewById(R.id.redBalls);
		for (TextView ball : ballViews) {
			// ballViews holds both groups in one list, so the ball's parent layout decides between
			// red and blue.
			ball.setBackgroundResource(ball.getParent() == redBalls
					? R.drawable.ball_btn_red : R.drawable.ball_btn_blue);
		}
		Toast.makeText(this, "已经保存: " + pick, Toast.LENGTH_SHORT).show();
	}

	private static Integer[] sorted(List<Integer> numbers) {
		// Copied to an array so sorting leaves the lists' tap order untouched. Integers sort
		// numerically, so 17 comes after 5.
		Integer[] sorted = numbers.toArray(new Integer[0]);
		Arrays.sort(sorted);
		return sorted;
	}
}

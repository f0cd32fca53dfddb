/*
 * Gives the lottery screens a shared base that turns on the action bar's indeterminate progress
 * feature and lets subclasses show or hide it while loading. It hands one draw's text to other
 * apps, through a share chooser or a prefilled SMS. resultText builds that text for both paths, so
 * they always send the same wording. The two static checks decide from a game's name what a screen
 * may do with its draws.
 */
package com.calvinor.android.alottery.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Window;
import com.calvinor.android.alottery.service.Lottery;
import com.calvinor.android.common.Activity;

/**
 * Base of the lottery screens: the loading indicator in the action bar, and sharing a draw.
 */
public class BaseView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows in the action bar whether a load runs.
	 */
	protected final void setRefreshing(boolean refreshing) {
		setSupportProgressBarIndeterminateVisibility(refreshing);
	}

	/**
	 * "name, term期 : balls", as the copy items write it.
	 */
	private static String resultText(Lottery lottery) {
		return lottery.getName() + ", " + lottery.getTerm() + "期 : " + lottery.getBalls();
	}

	/**
	 * Wraps the send intent in a chooser titled 分享给朋友, so the user picks the target app each time.
	 * The text has resultText's form, e.g. "胜负彩, 26189期 : 3,0,0,...".
	 */
	protected final void shareResult(Lottery lottery) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, resultText(lottery));
		startActivity(Intent.createChooser(intent, "分享给朋友"));
	}

	/**
	 * Opens the messaging app with the text prefilled through the sms_body extra. Any exception
	 * from starting it is caught and dropped, so the screen stays as it was.
	 */
	protected final void sendResultBySms(Lottery lottery) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("sms_body", resultText(lottery));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 胜负彩 is a football pool, not a draw of numbers.
	 */
	public static boolean isNotSportsLottery(String name) {
		// Returns false for null as well as for 胜负彩.
		return name != null && !name.equals("胜负彩");
	}

	/**
	 * The games whose picks PrizeChecker scores.
	 */
	public static boolean isChoosable(String name) {
		// Exact, case-sensitive matches against four names; null and every other name give false.
		return name != null && (name.equals("双色球") || name.equals("大乐透")
				|| name.equals("七乐彩") || name.equals("15选5"));
	}
}

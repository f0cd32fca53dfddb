/*
 * Generates random lottery tickets as text, formats number arrays into that text, and turns ticket
 * text back into rows of ball views inside a ViewGroup. Ticket text is one comma-separated group,
 * optionally followed by "|" and a second group; the random* methods build it through pickNumbers
 * and then formatTicket or formatNumbers, and showTicket splits it on the same separators.
 * showTicket creates each ball with createBallView or createBigBallView and places it with
 * addBallView, which spaces balls differently depending on whether the container is a
 * PredicateLayout. TYPE_NAMES, NUMBER_PATTERNS and LOGO_RES are static lookup tables keyed by the
 * same type-name strings.
 */
package com.calvinor.android.alottery;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.android.alottery.service.Lottery;
import com.calvinor.android.alottery.util.CommonUtils;
import com.calvinor.android.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LotteryHelper {
	public static final String[] TYPE_NAMES = { "双色球", "七乐彩", "大乐透", "七星彩", "3D",
			"排列三", "排列五", "胜负彩", "15选5", };

	/**
	 * Each "?" is one slot; commas separate slots and "|" splits a first group from a second, the
	 * same shape formatTicket writes and showTicket reads. This array and TYPE_NAMES both hold
	 * nine entries, so any non-negative index from indexOfTicketType is valid here too.
	 */
	public static final String[] NUMBER_PATTERNS = { "?,?,?,?,?,?|?",
			"?,?,?,?,?,?,?|?", "?,?,?,?,?|?,?", "?,?,?,?,?,?,?", "?,?,?",
			"?,?,?", "?,?,?,?,?",
			"?,?,?,?,?,?,?,?,?,?,?,?,?,?", "?,?,?,?,?" };

	/**
	 * Keyed by exactly the nine strings in TYPE_NAMES, each mapped to a drawable id; it is filled
	 * once in the static block when the class loads.
	 */
	public static final Map<String, Integer> LOGO_RES;

	static {
		LOGO_RES = new HashMap<String, Integer>();
		LOGO_RES.put("双色球", R.drawable.logo_ssq);
		LOGO_RES.put("大乐透", R.drawable.logo_dlt);
		LOGO_RES.put("3D", R.drawable.logo_3d);
		LOGO_RES.put("排列三", R.drawable.logo_pl3);
		LOGO_RES.put("排列五", R.drawable.logo_pl5);
		LOGO_RES.put("七星彩", R.drawable.logo_7xc);
		LOGO_RES.put("七乐彩", R.drawable.logo_7lc);
		LOGO_RES.put("胜负彩", R.drawable.logo_sfc);
		LOGO_RES.put("15选5", R.drawable.logo_15x5);
	}

	/**
	 * Draws numbers in [lower, upper] until size of them pass the filter, then sorts them if
	 * asked. When isRedball is false, duplicates are rejected, so size must not exceed upper -
	 * lower + 1, or the loop never ends.
	 */
	private static Integer[] pickNumbers(int size, int lower, int upper,
			boolean isRedball, boolean sorted) {
		// Pick the numbers
		List<Integer> balls = new ArrayList<Integer>();
		int num_chosen = 0;
		do {
			// The candidate does not add lower: for lower 1 and upper 33 it falls in -1..33, and
			// for lower 0 and upper 9 it falls in -1..10. Values outside [lower, upper] are
			// rejected by the test below.
			int ball_candidate = (int) Math.ceil(Math.random()
					* (upper - lower + 2)) - 1;
			// A rejected candidate only repeats the loop. When isRedball is true the duplicate
			// check is skipped, so digits may repeat.
			if (!((!isRedball && balls.contains(ball_candidate)) || ball_candidate < lower || ball_candidate > upper)) {
				balls.add(ball_candidate);
				num_chosen++;
			}
		} while (num_chosen < size);

		// sort the picked numbers if requested
		Integer[] ticket = new Integer[size];
		// The array already has exactly size slots, so toArray fills it in draw order; unsorted
		// results keep that order.
		balls.toArray(ticket);
		if (sorted)
			Arrays.sort(ticket);

		return ticket;
	}

	/**
	 * Six distinct sorted numbers from 1..33 form the first group and one number from 1..16 forms
	 * the second, joined by formatTicket with "|".
	 */
	public static String randomSsq() {
		Integer[] r = pickNumbers(6, 1, 33, false, true);
		Integer[] b = pickNumbers(1, 1, 16, false, true);

		return formatTicket(r, b);
	}

	public static String randomDlt() {
		Integer[] r = pickNumbers(5, 1, 35, false, true);
		Integer[] b = pickNumbers(2, 1, 12, false, true);

		return formatTicket(r, b);
	}

	/**
	 * Seven digits from 0..9 that may repeat, kept in the order drawn, with no "|" group.
	 */
	public static String random7xc() {
		Integer[] n = pickNumbers(7, 0, 9, true, false);

		return formatNumbers(n);
	}

	public static String randomQlc() {
		Integer[] n = pickNumbers(7, 1, 30, false, true);

		return formatNumbers(n);
	}

	public static String random3d() {
		Integer[] digits = pickNumbers(3, 0, 9, true, false);

		return formatNumbers(digits);
	}

	public static String randomPl5() {
		Integer[] digits = pickNumbers(5, 0, 9, true, false);

		return formatNumbers(digits);
	}

	public static String randomPl3() {
		Integer[] digits = pickNumbers(3, 0, 9, true, false);

		return formatNumbers(digits);
	}

	public static String random15x5() {
		Integer[] n = pickNumbers(5, 1, 15, false, true);

		return formatNumbers(n);
	}

	/**
	 * Writes the first group through formatNumbers, then "|" and the second group comma-joined,
	 * with each value passed through CommonUtils.padTwoDigits.
	 */
	public static String formatTicket(Integer[] r, Integer[] b) {
		StringBuffer sb = new StringBuffer();

		String c = formatNumbers(r);
		sb.append(c).append("|");

		for (int i = 0; i < b.length; i++) {
			sb.append(CommonUtils.padTwoDigits(b[i]));
			if (i != b.length - 1)
				sb.append(",");
		}

		return sb.toString();
	}

	public static String formatNumbers(Integer[] numbers) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numbers.length; i++) {
			sb.append(CommonUtils.padTwoDigits(numbers[i]));
			if (i != numbers.length - 1)
				sb.append(",");
		}
		return sb.toString();
	}

	private static TextView createBallView(Context context, String number,
			String colorCode, boolean editMode) {
		TextView textView = new TextView(context);
		// A "?" slot is shown as "?" here, while createBigBallView shows a blank instead.
		textView.setText(number.equals("?") ? "?" : number);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		// This runs after the default size of 15, so edit mode ends at 17.
		if (editMode)
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

		// Any colorCode other than "red" gets the blue background.
		int bg = colorCode.equals("red") ? R.drawable.red : R.drawable.blue;
		if (!editMode)
			textView.setBackgroundResource(bg);
		else
			textView.setBackgroundResource(R.drawable.cube_bg);

		return textView;
	}

	private static TextView createBigBallView(Context context, String number,
			String colorCode, boolean editMode) {
		TextView textView = new TextView(context);
		textView.setText(number.equals("?") ? " " : number);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		if (editMode)
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		else
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		textView.setGravity(Gravity.CENTER);

		int bg = colorCode.equals("red") ? R.drawable.redbig : R.drawable.bluebig;
		if (!editMode)
			textView.setBackgroundResource(bg);
		else
			textView.setBackgroundResource(R.drawable.cube_bg);

		return textView;
	}

	/**
	 * Returns the first lottery whose name equals the given name, or null when none does.
	 */
	public static Lottery findLottery(List<Lottery> lotteries, String name) {
		for (Lottery l : lotteries) {
			if (l.getName().equals(name))
				return l;
		}
		return null;
	}

	public static void showTicket(Context context, ViewGroup viewGroup,
			String ticket, boolean big, boolean isEditMode) {
		// Blank input returns before the clear below, so any balls already shown stay in place.
		if (CommonUtils.isBlank(ticket))
			return;

		// Clearing first keeps repeated calls on the same container, such as a recycled list row,
		// from stacking balls.
		viewGroup.removeAllViewsInLayout();

		String[] r_b = ticket.split("\\|");

		String[] r = r_b[0].split(",");
		for (int i = 0; i < r.length; i++) {
			String number = r[i];
			TextView ballView = big ? createBigBallView(context, number, "red",
					isEditMode) : createBallView(context, number, "red",
					isEditMode);
			// Parsed as r_b.length > 1 || (i is not last && r.length > 1). For "01,02|03", both
			// first-group balls get a margin, because the second group follows; for "01,02" only
			// the first ball does.
			boolean withMargin = r_b.length > 1 || i != r.length - 1
					&& r.length > 1;
			addBallView(context, viewGroup, ballView, withMargin);
		}

		if (r_b.length > 1) {
			String[] b = r_b[1].split(",");
			for (int i = 0; i < b.length; i++) {
				String number = b[i];
				TextView ballView = big ? createBigBallView(context, number,
						"blue", isEditMode) : createBallView(context, number,
						"blue", isEditMode);
				// Within the second group, every ball except the last gets a margin.
				boolean withMargin = i != b.length - 1 && b.length > 1;
				addBallView(context, viewGroup, ballView, withMargin);
			}
		}
	}

	private static void addBallView(Context context, ViewGroup viewGroup,
			TextView ballView, boolean withMargin) {
		int halfMargin = DensityUtils.dipToPx(context, 3);
		// A PredicateLayout child always gets the 3-dip spacing, whatever withMargin says. Other
		// containers get only a right margin, and only when withMargin is true.
		if (viewGroup instanceof PredicateLayout) {
			PredicateLayout predicateLayout = (PredicateLayout) viewGroup;
			PredicateLayout.PredicateLayoutParams params = new PredicateLayout.PredicateLayoutParams(
					halfMargin, halfMargin);
			predicateLayout.addView(ballView, params);
		} else {
			if (withMargin) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, halfMargin, 0);
				ballView.setLayoutParams(params);
			}
			viewGroup.addView(ballView);
		}
	}

	/**
	 * Returns the position of type in TYPE_NAMES, or -1 when it is not listed.
	 */
	public static int indexOfTicketType(String type) {
		for (int i = 0; i < LotteryHelper.TYPE_NAMES.length; i++)
			if (type.equals(LotteryHelper.TYPE_NAMES[i]))
				return i;
		return -1;
	}

	/**
	 * Builds a clickable black-text ball with a red or blue button background, adds it to the
	 * layout, and returns it so the caller can attach listeners.
	 */
	public static TextView createSelectableBall(Context context,
			PredicateLayout layout, String ball, String colorCode) {
		TextView textView = new TextView(context);
		textView.setText(ball.equals("?") ? " " : ball);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(context.getResources().getColor(R.color.black));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setGravity(Gravity.CENTER);
		textView.setClickable(true);
		
		int bg = colorCode.equals("red") ? R.drawable.ball_btn_red
				: R.drawable.ball_btn_blue;
		textView.setBackgroundResource(bg);

		// The 6 and 6 are passed straight through, without the dip conversion that addBallView
		// applies.
		layout.addView(textView, new PredicateLayout.PredicateLayoutParams(6, 6));

		return textView;
	}
}

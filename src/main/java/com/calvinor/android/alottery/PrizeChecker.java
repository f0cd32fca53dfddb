/*
 * Checks a ticket's numbers against a winning draw and returns the prize tier. checkPrize picks a
 * scheme from the end of the type name, counts hits in the first group and in the second group,
 * and maps each count pair to a tier name and, for some tiers, an amount. Counting works on split
 * text tokens, so ticket and draw must format numbers the same way. Any exception during parsing
 * makes checkPrize return null.
 */
package com.calvinor.android.alottery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 比对提交的购买号码中奖结果
 *
 */
public final class PrizeChecker {

	/**
	 * 比较号码
	 *
	 * @param ticket 购买号码
	 * @param winning 中奖号码
	 * 
	 */
	private MatchCount countMatches(String ticket, String winning) {
		MatchCount matches = new MatchCount();

		// Tokens are compared as text, so "07" and "7" do not match. A ticket without "|" throws
		// here on ticketParts[1], and checkPrize catches it.
		String[] ticketParts = ticket.split("\\|");
		String[] ticketRedBalls = ticketParts[0].split(",");
		String[] ticketBlueBalls = ticketParts[1].split(",");

		String[] winningParts = winning.split("\\|");
		String[] winningRedBalls = winningParts[0].split(",");
		// A draw with no "|" gives an empty list, so blueHits stays 0.
		List<String> winningBlueBalls = winningParts.length > 1 ? Arrays
				.asList(winningParts[1].split(",")) : new ArrayList<String>();

		List<String> winningRedBallsList = Arrays.asList(winningRedBalls);

		for (String b : ticketRedBalls)
			if (winningRedBallsList.contains(b))
				matches.redHits++;
		for (String b : ticketBlueBalls)
			if (winningBlueBalls.contains(b))
				matches.blueHits++;

		return matches;
	}

	/**
	 * 返回对奖结果
	 * 
	 * @see PrizeChecker.PrizeResult
	 * 
	 */
	public final static PrizeResult checkPrize(String type, String ticket,
			String winning) {
		// Stays null when the type matches none of the four schemes below.
		PrizeResult p = null;

		PrizeChecker c = new PrizeChecker();

		try {
			// endsWith lets a type carrying a prefix before the scheme name still match.
			if (type.endsWith("双色球")) {
				MatchCount mc = c.countMatches(ticket, winning);

				// The result is created before the tier checks, so a ticket that hits no tier gets
				// won false and null name and amount.
				p = c.new PrizeResult();

				// Tiers are tested from the top down, and the first match wins. For example, 5
				// first-group hits and 1 second-group hit fall through to 三等奖 with ¥3000.
				if (mc.redHits == 6 && mc.blueHits == 1) {
					p.won = true;
					p.prizeName = "一等奖";
					p.prizeAmount = "¥500万";
				} else if (mc.redHits == 6 && mc.blueHits == 0) {
					p.won = true;
					p.prizeName = "二等奖";
				} else if (mc.redHits == 5 && mc.blueHits == 1) {
					p.won = true;
					p.prizeName = "三等奖";
					p.prizeAmount = "¥3000";
				} else if ((mc.redHits == 5 && mc.blueHits == 0)
						|| (mc.redHits == 4 && mc.blueHits == 1)) {
					p.won = true;
					p.prizeName = "四等奖";
					p.prizeAmount = "¥200";
				} else if ((mc.redHits == 4 && mc.blueHits == 0)
						|| (mc.redHits == 3 && mc.blueHits == 1)) {
					p.won = true;
					p.prizeName = "五等奖";
					p.prizeAmount = "¥10";
				} else if ((mc.redHits == 2 && mc.blueHits == 1)
						|| (mc.redHits == 1 && mc.blueHits == 1)
						|| (mc.redHits == 0 && mc.blueHits == 1)) {
					p.won = true;
					p.prizeName = "六等奖";
					p.prizeAmount = "¥5";
				}
			} else if (type.endsWith("大乐透")) {
				MatchCount mc = c.countMatches(ticket, winning);

				p = c.new PrizeResult();

				if (mc.redHits == 5 && mc.blueHits == 2) {
					p.won = true;
					p.prizeName = "一等奖";
				} else if (mc.redHits == 5 && mc.blueHits == 1) {
					p.won = true;
					p.prizeName = "二等奖";
				} else if (mc.redHits == 5 && mc.blueHits == 0) {
					p.won = true;
					p.prizeName = "三等奖";
				} else if (mc.redHits == 4 && mc.blueHits == 2) {
					p.won = true;
					p.prizeName = "四等奖";
					p.prizeAmount = "¥3000";
				} else if (mc.redHits == 4 && mc.blueHits == 1) {
					p.won = true;
					p.prizeName = "五等奖";
					p.prizeAmount = "¥600";
				} else if ((mc.redHits == 3 && mc.blueHits == 2)
						|| (mc.redHits == 4 && mc.blueHits == 0)) {
					p.won = true;
					p.prizeName = "六等奖";
					p.prizeAmount = "¥100";
				} else if ((mc.redHits == 3 && mc.blueHits == 1)
						|| (mc.redHits == 2 && mc.blueHits == 2)) {
					p.won = true;
					p.prizeName = "七等奖";
					p.prizeAmount = "¥10";
				} else if ((mc.redHits == 3 && mc.blueHits == 0)
						|| (mc.redHits == 1 && mc.blueHits == 2)
						|| (mc.redHits == 2 && mc.blueHits == 1)
						|| (mc.redHits == 0 && mc.blueHits == 2)) {
					p.won = true;
					p.prizeName = "八等奖";
					p.prizeAmount = "¥5";
				}
			} else if (type.endsWith("七乐彩")) {
				MatchCount mc = c.new MatchCount();

				String[] ticketParts = ticket.split("\\|");
				String[] ticketRedBalls = ticketParts[0].split(",");
				// The ticket must still have a "|" group here; without it, the exception path
				// returns null.
				String[] ticketBlueBalls = ticketParts[1].split(",");

				String[] winningParts = winning.split("\\|");
				String[] winningRedBalls = winningParts[0].split(",");
				// The draw's second group is never read for this scheme.
				List<String> winningRedBallsList = Arrays
						.asList(winningRedBalls);

				for (String b : ticketRedBalls)
					if (winningRedBallsList.contains(b))
						mc.redHits++;
				// only the first blue ball is compared against the basic numbers
				if (winningRedBallsList.contains(ticketBlueBalls[0]))
					mc.blueHits++;

				p = c.new PrizeResult();

				if (mc.redHits == 7 && mc.blueHits == 0) {
					p.won = true;
					p.prizeName = "一等奖";
				} else if (mc.redHits == 6 && mc.blueHits == 1) {
					p.won = true;
					p.prizeName = "二等奖";
				} else if (mc.redHits == 6 && mc.blueHits == 0) {
					p.won = true;
					p.prizeName = "三等奖";
				} else if (mc.redHits == 5 && mc.blueHits == 1) {
					p.won = true;
					p.prizeName = "四等奖";
					p.prizeAmount = "¥200";
				} else if (mc.redHits == 5 && mc.blueHits == 0) {
					p.won = true;
					p.prizeName = "五等奖";
					p.prizeAmount = "¥50";
				} else if (mc.redHits == 4 && mc.blueHits == 1) {
					p.won = true;
					p.prizeName = "六等奖";
					p.prizeAmount = "¥10";
				} else if (mc.redHits == 4 && mc.blueHits == 0) {
					p.won = true;
					p.prizeName = "七等奖";
					p.prizeAmount = "¥5";
				}
			} else if (type.endsWith("15选5")) {
				MatchCount mc = c.new MatchCount();

				// This scheme needs no "|" in either string, and only the first group is counted.
				String[] ticketParts = ticket.split("\\|");
				String[] ticketRedBalls = ticketParts[0].split(",");

				String[] winningParts = winning.split("\\|");
				String[] winningRedBalls = winningParts[0].split(",");

				List<String> winningRedBallsList = Arrays
						.asList(winningRedBalls);

				for (String b : ticketRedBalls)
					if (winningRedBallsList.contains(b))
						mc.redHits++;

				p = c.new PrizeResult();

				// Only 5 or 4 hits win; any lower count leaves won false.
				if (mc.redHits == 5) {
					p.won = true;
					p.prizeName = "一等奖";
				} else if (mc.redHits == 4) {
					p.won = true;
					p.prizeName = "二等奖";
				}
			}
		} catch (Exception e) {
			// Callers receive null both for parse failures and for unknown types, and cannot tell
			// the two apart.
			p = null;
		}

		return p;
	}

	/**
	 * An inner class, so it needs a PrizeChecker instance, which is why checkPrize writes c.new
	 * PrizeResult().
	 */
	public final class PrizeResult {
		/**
		 * 是否中奖
		 */
		public boolean won;

		/**
		 * 奖项名称比如一等奖
		 */
		public String prizeName;

		/**
		 * 奖金数目
		 */
		public String prizeAmount;
	}

	/**
	 * 比较结果
	 *
	 */
	public final class MatchCount {
		/**
		 * Counts start at zero and are only incremented, one per matching token.
		 */
		public int redHits = 0;
		public int blueHits = 0;
	}
}

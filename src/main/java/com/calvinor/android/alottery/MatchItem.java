/*
 * One list row: either a header title or ticket numbers with their prize.
 */
package com.calvinor.android.alottery;

public final class MatchItem {
	/**
	 * 是否是标题
	 */
	public boolean isHeader;

	/**
	 * 标题
	 */
	public String headerTitle;

	/**
	 * 彩票号码
	 */
	public String numbers;

	/**
	 * 中奖信息
	 */
	public PrizeChecker.PrizeResult prize;
}

/*
 * Holds one ticket entry: a name, a code and an untyped extras map, all public and mutable.
 */
package com.calvinor.android.alottery;

import java.util.Map;

public final class TicketRecord {
	public TicketRecord(String name, String code, Map extras) {
		this.name = name;
		this.code = code;
		this.extras = extras;
	}
	/**
	 * 彩票种类
	 */
	public String name;

	/**
	 * 出票方式
	 */
	public String code;

	public Map extras;
}

/*
 * Shortens a "yyyy-MM-dd HH:mm" timestamp for list display by comparing its date prefixes with
 * today's date.
 */
package com.welvatra.hx.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 列表中时间的显示
 */
public class Tools {

	/**
	 * time 为 "yyyy-MM-dd HH:mm..."：今天显示 HH:mm，本月显示 dd日，今年显示 MM月dd日，更早显示 yyyy年MM月dd日
	 */
	public static String getShowTime(String time) {
		// Strings shorter than 16 characters come back unchanged, and null becomes an empty
		// string, so the substrings below never go out of range.
		if (time == null || time.length() < 16) {
			return time == null ? "" : time;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Checks go from most to least specific: the same 10-character date shows characters 11 to
		// 16 (HH:mm), the same 7-character year-month shows the day, and the same 4-character year
		// shows month and day.
		if (today.equals(time.substring(0, 10))) {
			return time.substring(11, 16);
		} else if (today.substring(0, 7).equals(time.substring(0, 7))) {
			return time.substring(8, 10) + "日";
		} else if (today.substring(0, 4).equals(time.substring(0, 4))) {
			return time.substring(5, 7) + "月" + time.substring(8, 10) + "日";
		}
		return time.substring(0, 4) + "年" + time.substring(5, 7) + "月" + time.substring(8, 10) + "日";
	}
}

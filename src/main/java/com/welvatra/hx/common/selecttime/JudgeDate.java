/*
 * Reports whether a string parses under a given SimpleDateFormat pattern; null or empty input
 * gives false.
 */
package com.welvatra.hx.common.selecttime;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String str, String pattern) {
		if (str == null || "".equals(str)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			format.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}

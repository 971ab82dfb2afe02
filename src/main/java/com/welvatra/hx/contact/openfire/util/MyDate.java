/*
 * Formats the current time as fixed-width text from year down to seconds, so sorting the text
 * sorts by time.
 */
package com.welvatra.hx.contact.openfire.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间文本（按文本排序即按时间排序）
 */
public class MyDate {
	public static String getDateEN() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}

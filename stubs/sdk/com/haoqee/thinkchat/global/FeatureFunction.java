/* ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：界面用的小工具。 */
package com.haoqee.thinkchat.global;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FeatureFunction {

	/** 下拉刷新头上的“最后更新”时间 */
	public static String getRefreshTime() {
		return "最后更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** 会话、消息的时间：今天只显示时分，否则显示月日 */
	public static String formatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		boolean today = now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}

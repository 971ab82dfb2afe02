/*
 * Collects the Activities passed to addActivity in one shared list. exit finishes them all, clears
 * the list, and then finishes the Activity it was given.
 */
package com.welvatra.hx.contact.openfire.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录即时通讯的界面，退出时一起关闭
 */
public class ExitUtil {
	private static ExitUtil instance;
	/**
	 * The list holds strong references until exit clears it.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	public static ExitUtil getInstance() {
		if (instance == null) {
			instance = new ExitUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭记录的所有界面（含 activity 本身）
	 */
	public void exit(Activity activity) {
		for (Activity a : activityList) {
			a.finish();
		}
		activityList.clear();
		activity.finish();
	}
}

/*
 * Reads the screen width in pixels once, when constructed, from the activity's default display;
 * later rotation does not update it.
 */
package com.welvatra.hx.common.selecttime;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {
	private int width;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
	}

	public int getWidth() {
		return width;
	}
}

/*
 * Static helpers for view slide animation, screen metrics, dip conversion and timestamp file
 * names.
 */
package com.welvatra.hx.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 界面与时间的小工具
 */
public class AppUtils {

	/**
	 * 把选中背景从 fromX 平移到 toX，并停在终点
	 */
	public static void SetImageSlide(View v, int fromX, int toX, int fromY, int toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(200);
		// fillAfter keeps the view drawn at its end point after the 200 ms slide. Only the drawing
		// moves; the view's layout position and touch area stay where they were.
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dip 转像素
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3 dip at density 1.5 is 4.5 + 0.5 = 5.0, giving 5 pixels.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 当前时间，用作文件名：yyyyMMddHHmmss
	 */
	public static String getStringToday() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}

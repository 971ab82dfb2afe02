/*
 * Asks for as much height as the rows need, so every row is laid out and an enclosing ScrollView
 * does all the scrolling.
 */
package com.welvatra.hx.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 中的列表：按全部行的高度显示，不自行滚动
 */
public class NestListView extends ListView {

	public NestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside MeasureSpec's 30-bit size field, clear of the two mode
		// bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

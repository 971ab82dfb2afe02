/*
 * Plain ViewPager subclass with only the XML-inflation constructor, so it can only be created from
 * a layout.
 */
package com.welvatra.hx.workring.pic;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 查看大图的画廊（布局 fragment_main 中的 my_pager）
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

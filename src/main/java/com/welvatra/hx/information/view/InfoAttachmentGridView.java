/*
 * Shows attachments in a grid that measures itself at its full content height, so it can sit
 * inside a scrolling page without scrolling on its own.
 */
package com.welvatra.hx.information.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 附件网格：在滚动页面中按全部内容的高度显示，自身不滚动
 */
public class InfoAttachmentGridView extends GridView {

	public InfoAttachmentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the grid take as much height as all its rows need.
		// The shift keeps that size within the bits a MeasureSpec has for size, since its top two
		// bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

/*
 * Makes the grid report the full height of all its rows instead of scrolling, so every cell shows
 * when the grid sits inside another scrolling parent.
 */
package com.welvatra.hx.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 附件网格：按全部内容的高度测量，可放在 ScrollView 或列表行中
 */
public class AttachmentGridView extends GridView {

	public AttachmentGridView(Context context) {
		super(context);
	}

	public AttachmentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits, and
		// AT_MOST lets the grid take as much height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

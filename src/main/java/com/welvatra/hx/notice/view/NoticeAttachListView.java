/*
 * Makes a ListView measure itself tall enough for all of its rows, so a scrolling parent can show
 * the whole attachment list.
 */
package com.welvatra.hx.notice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 详情页中的附件列表：嵌在 ScrollView 中，按全部行的高度显示
 */
public class NoticeAttachListView extends ListView {

	public NoticeAttachListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The two top bits of a MeasureSpec encode the mode, so the size is shifted right by 2 to
		// fit; AT_MOST with that huge bound lets the list report the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

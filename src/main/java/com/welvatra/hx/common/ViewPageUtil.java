/*
 * Builds one page by stacking the given views top to bottom in a vertical LinearLayout inside a
 * ScrollView that fills a RelativeLayout; each view gets the full width and its own height.
 */
package com.welvatra.hx.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.List;

/**
 * 把几块视图（详情、附件列表……）自上而下排成一页
 */
public class ViewPageUtil {
	private Context context;

	public ViewPageUtil(Context context) {
		this.context = context;
	}

	public View getRelativeLayout(List<View> views) {
		RelativeLayout layout = new RelativeLayout(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		for (View view : views) {
			// 上一次显示时加入过的视图先从原父视图取下
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			column.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(column);
		layout.addView(scroll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}
}

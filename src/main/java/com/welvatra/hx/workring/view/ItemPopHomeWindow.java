/*
 * Popup of three equal-width text items in a row, each forwarding its click to one callback of a
 * single OnItemSelected listener. It is focusable and touchable outside and has a background set,
 * so touching elsewhere dismisses it. It opens below an anchor view.
 */
package com.welvatra.hx.workring.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 工作圈长按弹框：收藏数、分享、举报三项
 */
public class ItemPopHomeWindow extends PopupWindow {

	/**
	 * Left is the like item, center is share and right is report.
	 */
	public interface OnItemSelected {
		void onRightSelect();

		void onLeftSelect();

		void onCenterSelect();
	}

	private TextView likeTv;
	/**
	 * Null until setOnDeleteSelected is called; clicks before then do nothing.
	 */
	private OnItemSelected onItemSelected;

	public ItemPopHomeWindow(Context context, int width, int height) {
		super(width, height);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		likeTv = item(context, layout, "收藏");
		TextView shareTv = item(context, layout, "分享");
		TextView reportTv = item(context, layout, "举报");
		likeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onItemSelected != null) {
					onItemSelected.onLeftSelect();
				}
			}
		});
		shareTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onItemSelected != null) {
					onItemSelected.onCenterSelect();
				}
			}
		});
		reportTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onItemSelected != null) {
					onItemSelected.onRightSelect();
				}
			}
		});
		setContentView(layout);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private static TextView item(Context context, LinearLayout layout, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		// Zero width with weight 1 splits the row evenly among the three items.
		layout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return tv;
	}

	/**
	 * 显示收藏数
	 */
	public void likeCout(String count) {
		// A count of "3" gives the label 收藏(3); the value is inserted as given.
		likeTv.setText("收藏(" + count + ")");
	}

	public void setOnDeleteSelected(OnItemSelected onItemSelected) {
		this.onItemSelected = onItemSelected;
	}

	public void showPopWindowAsDropDown(View anchor) {
		showAsDropDown(anchor);
	}
}

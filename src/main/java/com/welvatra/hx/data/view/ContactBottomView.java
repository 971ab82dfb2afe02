/*
 * Builds a vertical icon-over-label tab in code and keeps its index and two drawable ids, so
 * setChecked can swap the icon and the text colour. ContactBottomGroupView compares this index to
 * decide which tab is checked, so two views with the same index would both be checked.
 */
package com.welvatra.hx.data.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部切换栏的一个按钮：图标在上、文字在下，选中时换成按下的图标
 */
public class ContactBottomView extends LinearLayout {
	private int index;
	private int resNormal;
	private int resPressed;
	private ImageView iconView;
	private TextView labelView;

	public ContactBottomView(Context context, String label, int index, int resNormal, int resPressed) {
		super(context);
		this.index = index;
		this.resNormal = resNormal;
		this.resPressed = resPressed;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		iconView = new ImageView(context);
		iconView.setImageResource(resNormal);
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		labelView = new TextView(context);
		labelView.setText(label);
		labelView.setGravity(Gravity.CENTER);
		addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Starts unchecked, so the normal icon and the grey label are in place before any group
		// selection.
		setChecked(false);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 选中时按下的图标、白字，否则常态图标、灰字
	 */
	public void setChecked(boolean checked) {
		iconView.setImageResource(checked ? resPressed : resNormal);
		labelView.setTextColor(checked ? Color.WHITE : Color.LTGRAY);
	}
}

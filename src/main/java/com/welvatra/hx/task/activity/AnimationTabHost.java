/*
 * TabHost that can fade in the content of a newly selected tab; the fade runs only after
 * setOpenAnimation(true).
 */
package com.welvatra.hx.task.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TabHost;

/**
 * 切换时带淡入动画的 TabHost（布局中的 @android:id/tabhost）
 */
public class AnimationTabHost extends TabHost {
	private boolean openAnimation = false;

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	/**
	 * 选项卡个数
	 */
	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	/**
	 * 切到第 index 个选项卡
	 */
	public void settab(int index) {
		// Selecting the current tab again returns early, so no fade replays. Otherwise the view
		// set by setCurrentTab fades from 20% to full opacity over 300 ms.
		if (index == getCurrentTab()) {
			return;
		}
		setCurrentTab(index);
		View current = getCurrentView();
		if (openAnimation && current != null) {
			AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
			animation.setDuration(300);
			current.startAnimation(animation);
		}
	}
}

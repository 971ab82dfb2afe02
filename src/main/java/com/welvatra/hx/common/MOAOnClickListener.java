/*
 * No-op click listener base, so a subclass's super.onClick call does nothing.
 */
package com.welvatra.hx.common;

import android.view.View;

/**
 * 页面按钮的点击监听基类，子类重写 onClick 并可调用 super.onClick
 */
public class MOAOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}

/*
 * Backs the More page grid with GridMenuAdapter's rendering while keeping its own reference to the
 * list handed to the superclass, so setDataChanged can refill that list in place.
 */
package com.welvatra.hx.application.adapter;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

import com.welvatra.hx.application.bean.YdGridBean;
import com.welvatra.hx.menu.adaptor.GridMenuAdapter;
import com.welvatra.hx.menu.pojo.MenuBean;

/**
 * “更多”页的九宫格，每格按 GridMenuAdapter 显示
 */
public class YdGridViewAdapter extends GridMenuAdapter {
	private final List<MenuBean> items;

	public YdGridViewAdapter(Activity activity) {
		this(activity, new ArrayList<MenuBean>());
	}

	private YdGridViewAdapter(Activity activity, List<MenuBean> items) {
		super(activity, items);
		this.items = items;
	}

	public void setDataChanged(List<YdGridBean> list) {
		// Clearing and refilling the shared list, instead of replacing it, keeps the superclass
		// reading the same object.
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}
}

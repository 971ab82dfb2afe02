/*
 * Shows a pop-up list of text items below a view and reports the tapped item's position. The
 * constructor builds a ListView whose ArrayAdapter is backed by itemList, so addItems only appends
 * to that list and tells the adapter to refresh. A tap first calls the registered listener with
 * the position, then closes the window.
 */
package com.welvatra.hx.crms.customer.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单：一列文字，点击某项回调其序号并关闭
 */
public class PopMenu {

	private List<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popupWindow;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	/**
	 * Builds the list, adapter and window once. Items can be added before or after the menu is
	 * shown.
	 */
	public PopMenu(Context context) {
		ListView listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, itemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no listener set, a tap still closes the menu. The callback runs before the
				// window is dismissed.
				if (listener != null) {
					listener.onItemClick(position);
				}
				dismiss();
			}
		});
		// Passing true makes the window focusable, so it takes key and touch focus while open.
		popupWindow = new PopupWindow(listView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Sets an opaque white background; together with outside touch, a tap outside the window
		// then closes it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popupWindow.setOutsideTouchable(true);
	}

	// 添加菜单项
	public void addItems(String[] items) {
		// Items keep their order and duplicates are kept. After addItems of {"A","B"} and then
		// {"C"}, tapping "C" reports index 2.
		for (String item : items) {
			itemList.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	// 在指定控件下方弹出
	public void showAsDropDown(View parent) {
		// Anchors the window just below the given view at its content size.
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}

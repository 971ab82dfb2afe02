/*
 * Builds a small dropdown menu over a list of two labelled entries and opens a diary screen for
 * the one tapped. The constructor inflates the layout, fills an InfoPopWindowListAdapter from
 * popWindowDataInit and wraps it in a focusable PopupWindow. The click listener calls
 * popWindowDataInit again and reads the tapped position from that new list, so both lists must
 * keep the same order. The popup is dismissed after any item click and on any touch-up on its root
 * view.
 */
package com.welvatra.hx.diary.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.adapter.InfoPopWindowListAdapter;
import com.welvatra.hx.information.pojo.InfoPopWindowBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DiaryPopupMenu {

	private PopupWindow popupWindow;

	private Activity context;

	public DiaryPopupMenu(Activity context) {
		this.context = context;

		// popup
		View popupWindowView = context.getLayoutInflater().inflate(
				R.layout.pop_list_v3, null, false);
		ListView listview = (ListView) popupWindowView
				.findViewById(R.id.popWindowList);
		InfoPopWindowListAdapter popWindowAdapter = new InfoPopWindowListAdapter(
				context);
		popWindowAdapter.setList(popWindowDataInit());
		listview.setAdapter(popWindowAdapter);
		listview.setOnItemClickListener(popWindowClickListener);
		// Width is 180 pixels and height wraps the list; the last argument makes the window
		// focusable.
		popupWindow = new PopupWindow(popupWindowView,180,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.info_bubble_pop));
		// Returns false, so the touch is not consumed here; any ACTION_UP on the root view closes
		// the menu.
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					destroyPopupWindow();
				}
				return false;
			}
		});
		popupWindow.update();
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.info_bubble_pop));
	}

	private void destroyPopupWindow() {
		// The isShowing check lets this run harmlessly when the menu was never shown or is already
		// closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void showAsDropDown(View v) {
		// Anchors below v, shifted 50 pixels to the left of its left edge, with no vertical
		// offset.
		popupWindow.showAsDropDown(v, -50, 0);
	}

	AdapterView.OnItemClickListener popWindowClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position maps straight into a fresh copy of the menu data: 0 opens
			// WorkDiaryWriteActivity and 1 opens ShareDiaryListActivity, both with request code 0.
			InfoPopWindowBean bean = popWindowDataInit().get(position);
			Intent intent = new Intent();
			if ("工作日志".equals(bean.getName())) {
				intent.setFlags(1);
				intent.setClass(context, WorkDiaryWriteActivity.class);
				context.startActivityForResult(intent, 0);
			} else if ("小组日志".equals(bean.getName())) {
				intent.setClass(context, ShareDiaryListActivity.class);
				context.startActivityForResult(intent, 0);
			} else if ("便签".equals(bean.getName())) {
			}
			destroyPopupWindow();
		}
	};

	/**
	 * The insertion order here fixes both the order shown in the list and the position-to-screen
	 * mapping in popWindowClickListener.
	 */
	private List<InfoPopWindowBean> popWindowDataInit() {
		List<InfoPopWindowBean> popWindowList = new ArrayList<InfoPopWindowBean>();
		InfoPopWindowBean bean = new InfoPopWindowBean("", "工作日志");
		popWindowList.add(bean);
		InfoPopWindowBean bean1 = new InfoPopWindowBean("", "小组日志");
		popWindowList.add(bean1);
		return popWindowList;
	}
}

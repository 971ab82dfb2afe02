/*
 * Shared helpers for the approval screen tests: one waits for a list to finish loading, and the
 * others click a row or an expandable child the way a user would, so the listeners get real
 * positions.
 */
package com.welvatra.hx.approval;

import static com.welvatra.hx.TestSupport.idleUntil;

import org.robolectric.shadows.ShadowDialog;

import android.widget.AdapterView;
import android.widget.ExpandableListView;

/**
 * 审批、上报、新建上报测试的公共部分：等列表载入、点行
 */
public class ApprovalTestSupport {

	/** 等请求结束（加载框关闭）且列表（适配器）有 count 行 */
	public static void waitRows(final AdapterView<?> list, final int count) throws Exception {
		// Both conditions must hold: the adapter can already report the expected count, such as
		// zero, before the request returns, so the closed loading dialog is what shows the load
		// has actually finished.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getCount() == count);
	}

	/** 像用户那样点一行 */
	public static void clickRow(AdapterView<?> list, int position) {
		// The row view is built by the adapter so the item-click listener receives a real view;
		// the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** 点分组列表某组的某个子项 */
	public static void clickChild(ExpandableListView list, int group, int child) {
		// A child only has a flat list position while its group is expanded, so the group must be
		// expanded first.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}
}

/*
 * Supplies TaskList beans to an Android list widget, showing each entry's task title in a
 * tasklist_list row. As in TaskAdaptor, one row view is cached per position in views and
 * convertView is not used.
 */
package com.welvatra.hx.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.task.bean.TaskList;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailAdaptor extends BaseAdapter {
	private List<TaskList> mData;
	private Context mContext;
	private LayoutInflater inflater;

	private List<View> views;

	public TaskDetailAdaptor(Context context, List<TaskList> data) {
		mContext = context;
		inflater = ((Activity)mContext).getLayoutInflater();
		mData = data;
		views = new ArrayList<View>();
	}

	/**
	 * Leaves mData null, so getCount is zero until setData supplies a list.
	 */
	public TaskDetailAdaptor(Context context) {
		mContext = context;
		inflater = ((Activity)mContext).getLayoutInflater();
		views = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View iView;
		if (position >= views.size()) {
			iView = null;
		} else {
			iView = views.get(position);
		}

		// getCount is zero while mData is null, so the widget only asks for rows once a list has
		// been supplied.
		TaskList tasklist = mData.get(position);

		if (null == iView) {
			iView = inflater.inflate(R.layout.tasklist_list, null);
			while (views.size() <= position) {
				views.add(null);
			}
			views.set(position, iView);
		}

		TextView titleView = (TextView) iView
				.findViewById(R.id.tasklist_title);

		// An entry without an id leaves the title untouched, so its cached row keeps whatever text
		// it showed before.
		if (null != tasklist.getId()) {
			titleView.setText(tasklist.getTaskTitle());
		}

		return iView;
	}

	public void setData(List<TaskList> data) {
		mData = data;
	}

}

/*
 * Binds ScheduleBean entries to tasklist_list rows, showing each entry's content as the title and
 * its begin time cut to sixteen characters, and colouring the title by status. Row views are
 * cached per position as in the other adapters, and the title's original colours are kept in the
 * view's tag so they can be restored when a row's status changes. setDataChanged replaces the list
 * and refreshes the widget in one call, while setData leaves the refresh to the caller.
 */
package com.welvatra.hx.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.task.bean.ScheduleBean;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdaptor extends BaseAdapter {
	private List<ScheduleBean> mData;
	private Context mContext;
	private LayoutInflater inflater;

	private List<View> views;

	public TaskListAdaptor(Context context, List<ScheduleBean> data) {
		mContext = context;
		inflater = ((Activity)mContext).getLayoutInflater();
		mData = data;

		views = new ArrayList<View>();
	}
	public TaskListAdaptor(Context context) {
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

		ScheduleBean tasklist = mData.get(position);

		if (null == iView) {
			iView = inflater.inflate(R.layout.tasklist_list, null);
			while (views.size() <= position) {
				views.add(null);
			}
			views.set(position, iView);
		}

		TextView titleView = (TextView) iView
				.findViewById(R.id.tasklist_title);
		TextView timeView = (TextView) iView.findViewById(R.id.tasklist_time);
		// Saves the layout's own colours once per cached view, before any red is applied, so the
		// else branch below can restore them.
		if (titleView.getTag() == null) {
			titleView.setTag(titleView.getTextColors());
		}

		// show begin time up to minutes
		if (null != tasklist.getBeginTime()&&!"".equals(tasklist.getBeginTime())) {
			// A non-empty begin time needs at least sixteen characters or substring throws; a null
			// or empty one leaves the time view with its previous text.
			timeView.setText(tasklist.getBeginTime().substring(0, 16));
		}
		
		titleView.setText(tasklist.getTransactionContent());

		// getStatus must not be null here. A status of "1" turns the title red; any other status
		// restores the row's original title colour.
		if(tasklist.getStatus().equals("1")){
			titleView.setTextColor(Color.RED);
		} else {
			titleView.setTextColor((ColorStateList) titleView.getTag());
		}
		return iView;
	}

	public void setData(List<ScheduleBean> data) {
		mData = data;
	}
	
	public void setDataChanged(List<ScheduleBean> list){
		this.mData = list;
		this.notifyDataSetChanged();
	}

	
}

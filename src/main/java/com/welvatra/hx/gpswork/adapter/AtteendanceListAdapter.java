/*
 * Adapts a list of GpsAttendanceBean duty shifts to rows of attendancelist_item, reusing inflated
 * rows through a ValueHolder kept as the view tag. It starts with an empty list so the ListView
 * can be attached before any data arrives. setData swaps in a new list and notifies the view to
 * redraw.
 */
package com.welvatra.hx.gpswork.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.gpswork.pojo.GpsAttendanceBean;

import java.util.ArrayList;
import java.util.List;

public class AtteendanceListAdapter extends BaseAdapter{
	private Context context;
	private List<GpsAttendanceBean> list;

	public AtteendanceListAdapter(Context context) {
		list = new ArrayList<GpsAttendanceBean>();
		this.context = context;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever setData replaces the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ValueHolder valueholder;
		final GpsAttendanceBean bean = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.attendancelist_item,
					null);
			valueholder = new ValueHolder();
			valueholder.history_item_location_tv = (TextView)convertView.findViewById(R.id.history_item_location_tv1);
			valueholder.history_item_state_tv = (TextView) convertView.findViewById(R.id.history_item_state_tv1);
			valueholder.history_item_time_tv = (TextView) convertView.findViewById(R.id.history_item_time_tv1);
			convertView.setTag(valueholder);
		} else {
			valueholder = (ValueHolder) convertView.getTag();
		}
		// Start and end times go on two lines in the location view, sign-in and sign-out values go
		// in the state view, and the section name goes in the time view.
		valueholder.history_item_location_tv.setText(bean.getDutyStartTime()+"\n"+bean.getDutyEndTime());
		valueholder.history_item_state_tv.setText(bean.getStartSignin()+"\n"+bean.getSignOutTime());
		valueholder.history_item_time_tv.setText(bean.getSectionName());
		return convertView;
	}
	
	public class ValueHolder{
		TextView history_item_location_tv,history_item_state_tv,history_item_time_tv;
	}
	
	public void setData(List<GpsAttendanceBean> list){
		// Keeps the caller's list object itself rather than a copy.
		this.list = list;
		notifyDataSetChanged();
	}
}

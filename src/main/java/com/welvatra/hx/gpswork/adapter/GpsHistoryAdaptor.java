/*
 * Adapts GpsWorkBean attendance records to history_item rows, each showing a status label, the
 * register date and the section name. Rows are inflated once and reused through a ValueHolder
 * stored as the view tag. setData swaps the backing list and notifies the ListView.
 */
package com.welvatra.hx.gpswork.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.gpswork.pojo.GpsWorkBean;

import java.util.ArrayList;
import java.util.List;

public class GpsHistoryAdaptor extends BaseAdapter{
	private Context context;
	private List<GpsWorkBean> list;

	public GpsHistoryAdaptor(Context context) {
		list = new ArrayList<GpsWorkBean>();
		this.context = context;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ValueHolder valueholder;
		final GpsWorkBean bean = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.history_item,
					null);
			valueholder = new ValueHolder();
			valueholder.history_item_location_tv = (TextView)convertView.findViewById(R.id.history_item_location_tv);
			valueholder.history_item_state_tv = (TextView) convertView.findViewById(R.id.history_item_state_tv);
			valueholder.history_item_time_tv = (TextView) convertView.findViewById(R.id.history_item_time_tv);
			convertView.setTag(valueholder);
		} else {
			valueholder = (ValueHolder) convertView.getTag();
		}
		//得到签到状态
		String dutyStatus="";
		//签到状态 1：正常登记 2：迟到 3：早退 4：休息 5：旷工 6：放假
		if(bean.getRegFlag().equals("1")){dutyStatus="正常登记";}
		if(bean.getRegFlag().equals("2")){dutyStatus="迟到";}
		if(bean.getRegFlag().equals("3")){dutyStatus="早退";}
		if(bean.getRegFlag().equals("4")){dutyStatus="休息";}
		if(bean.getRegFlag().equals("5")){dutyStatus="旷工";}
		if(bean.getRegFlag().equals("6")){dutyStatus="放假";}
		
		// dutyStatus is set by six independent equality tests on regFlag, so a flag outside 1 to 6
		// leaves it empty and the row shows a blank status. For example, regFlag "3" matches only
		// the third test and yields the third label.
		valueholder.history_item_location_tv.setText(dutyStatus);
		valueholder.history_item_state_tv.setText(bean.getRegisterDate());
		valueholder.history_item_time_tv.setText(bean.getSectionName());
		return convertView;
	}
	
	public class ValueHolder{
		TextView history_item_location_tv,history_item_state_tv,history_item_time_tv;
	}
	
	public void setData(List<GpsWorkBean> list){
		// The caller's list is stored directly, and the ListView redraws from it after
		// notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}
}

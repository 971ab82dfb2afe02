/*
 * Shows group names in a list view, inflating a row only when the list has no convertView to
 * reuse. dataNotifyChange swaps the backing list and asks the list to redraw.
 */
package com.welvatra.hx.crms.contact.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.contact.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter{
	private static final String TAG = "GroupAdapter";
	//上下文对象
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Shared by all rows; getView reassigns them for the row being bound, so they only refer to
	 * the last row bound.
	 */
	private TextView m_groupNameTxt;
	private TextView m_personNumTxt;
	//群组数据
	private List<GroupBean> m_groupList = new ArrayList<GroupBean>();
	
	public GroupAdapter(Context context, List<GroupBean> groupList){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.m_groupList = groupList;
	}
	
	public void dataNotifyChange(List<GroupBean> groupList){
		this.m_groupList = groupList;
		// Swapping before notifying makes the list re-read getCount and rebind visible rows
		// against the new list.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Counts whichever list was handed over last, by the constructor or by dataNotifyChange.
		return m_groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(m_groupList != null){
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.activity_group_item, null);
			}
			m_groupNameTxt = (TextView) convertView.findViewById(R.id.txtGroupName);
			m_personNumTxt = (TextView) convertView.findViewById(R.id.txtGroupPersonNum);
			// The position indexes straight into the current list; the list view asks only for
			// positions below getCount.
			GroupBean groupItem = m_groupList.get(position);
			m_groupNameTxt.setText(groupItem.getGroupName());
			return convertView;
		}
		return null;
	}

}

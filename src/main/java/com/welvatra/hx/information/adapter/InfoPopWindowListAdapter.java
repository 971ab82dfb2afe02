/*
 * Feeds a list view with the names of InfoPopWindowBean items, one text row per item. The list
 * starts empty, so getCount is 0 until setList is called. setList replaces the held reference and
 * refreshes the view.
 */
package com.welvatra.hx.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.pojo.InfoPopWindowBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题弹出框的列表（如 收件箱/已发送/草稿箱）
 */
public class InfoPopWindowListAdapter extends BaseAdapter {
	private Context context;
	private List<InfoPopWindowBean> list = new ArrayList<InfoPopWindowBean>();

	public InfoPopWindowListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<InfoPopWindowBean> list) {
		// Keeps the caller's list itself; a null here would make getCount throw on the next
		// layout.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.info_pop_list_item, parent, false);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.popItemNameTv);
		nameTv.setText(list.get(position).getName());
		return convertView;
	}
}

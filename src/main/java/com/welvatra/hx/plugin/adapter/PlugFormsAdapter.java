/*
 * Backs the plugin rows of the app menu, showing only each plugin's client menu name. Each row
 * inflates plug_forms_item when no recycled view is given, and setDataChanged swaps in a whole new
 * list and asks the attached list view to redraw.
 */
package com.welvatra.hx.plugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.plugin.bean.PlugBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用菜单中的插件行：插件名称
 */
public class PlugFormsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount is 0 until the first setDataChanged; after that it is the very
	 * list the caller passed.
	 */
	private List<PlugBean> list = new ArrayList<PlugBean>();

	public PlugFormsAdapter(Context context) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plug_forms_item, null);
		}
		((TextView) convertView.findViewById(R.id.plugNameTv)).setText(list.get(position).getClientMenuName());
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void setDataChanged(List<PlugBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}

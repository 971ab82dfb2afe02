/*
 * Shows SMS template texts one per row, reusing fg_text_item but filling only its content_tv.
 * setDataChanged replaces the backing list and redraws; rows are recycled through a one-field
 * ViewHolder.
 */
package com.welvatra.hx.FGOperating.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.FGOperating.bean.PopularizeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能推广的短信模板列表
 */
public class PopularizeAdapter extends BaseAdapter {

	private Context context;
	private List<PopularizeBean> list = new ArrayList<PopularizeBean>();

	public PopularizeAdapter(Context context) {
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
		final PopularizeBean bean = list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fg_text_item, null);
			holder = new ViewHolder();
			// Only content_tv is looked up; the layout's title_tv and time_tv are left as the
			// layout defines them.
			holder.content = (TextView) convertView.findViewById(R.id.content_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(bean.getModelContent());

		return convertView;
	}

	static class ViewHolder {
		TextView content;
	}

	public void setDataChanged(List<PopularizeBean> list) {
		// Keeps the caller's list without copying and refreshes the rows; a null list would make
		// getCount throw.
		this.list = list;
		notifyDataSetChanged();
	}
}

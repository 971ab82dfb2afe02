/*
 * Adapts a list of notice beans to rows of the shared fg_text_item layout, showing title,
 * publisher and publish date. setData swaps in a new list and redraws. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.welvatra.hx.FGOperating.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.FGOperating.bean.FgNoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告列表：标题、发布人、时间
 */
public class FGNoticeListAdaptor extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount returns 0 before setData is called. setData replaces this list
	 * rather than copying it.
	 */
	private List<FgNoticeBean> list = new ArrayList<FgNoticeBean>();

	public FGNoticeListAdaptor(Context context) {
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
		final FgNoticeBean bean = list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fg_text_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			// The publisher name goes into content_tv, the layout's middle text view.
			holder.name = (TextView) convertView.findViewById(R.id.content_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(bean.getTitle());
		holder.name.setText(bean.getCreateUser());
		holder.time.setText(bean.getCreateDate());

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView name;
		TextView time;
	}

	public void setData(List<FgNoticeBean> list) {
		// Keeps the caller's list itself; it must be non-null because getCount calls size() on it.
		this.list = list;
		notifyDataSetChanged();
	}
}

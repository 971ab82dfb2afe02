/*
 * Shows the locally stored payslip list, one fg_text_item row per month with its wages and a read
 * or unread label. It starts with an empty list, so it can be attached before any data arrives.
 * setDataChanged swaps in a new list and asks the view to redraw.
 */
package com.welvatra.hx.payroll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.payroll.bean.PayRollBeanList;

import java.util.ArrayList;
import java.util.List;

/**
 * 工资单列表：月份、实发工资；未读的标“未读”
 */
public class PayrollListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starting from an empty list keeps getCount at 0, instead of failing, before the first
	 * setDataChanged.
	 */
	private List<PayRollBeanList> list = new ArrayList<PayRollBeanList>();

	public PayrollListAdapter(Context context) {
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
		final PayRollBeanList bean = list.get(position);

		// Views are looked up once per inflated row and kept in the tag. A recycled row reuses its
		// holder instead of searching the tree again.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fg_text_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.wages = (TextView) convertView.findViewById(R.id.content_tv);
			holder.read = (TextView) convertView.findViewById(R.id.time_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(bean.getPayRollTime() + " 工资单");
		holder.wages.setText(bean.getWages());
		// Only "1" reads as read. "", "0" or null shows "未读".
		holder.read.setText("1".equals(bean.getIsread()) ? "已读" : "未读");

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView wages;
		TextView read;
	}

	/**
	 * The given list becomes the adapter's own reference. It must not be null, since getCount
	 * calls size on it directly.
	 */
	public void setDataChanged(List<PayRollBeanList> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}

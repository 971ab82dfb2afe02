/*
 * Adapts point-rule beans to rows of fg_text_item: rule title, description and the points it
 * needs. Like the notice list, it keeps the caller's list and redraws on setDataChanged. Each
 * recycled row caches its three text views in a ViewHolder.
 */
package com.welvatra.hx.FGOperating.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.FGOperating.bean.PointExchangeRulesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分规则说明列表：规则名、说明、积分
 */
public class PointExchanggeRulesAdapter extends BaseAdapter {

	private Context context;
	private List<PointExchangeRulesBean> list = new ArrayList<PointExchangeRulesBean>();

	public PointExchanggeRulesAdapter(Context context) {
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
		final PointExchangeRulesBean bean = list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fg_text_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.content = (TextView) convertView.findViewById(R.id.content_tv);
			// The points label is shown in the layout's time_tv slot.
			holder.points = (TextView) convertView.findViewById(R.id.time_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(bean.getIntegralTitle());
		holder.content.setText(bean.getIntegralContent());
		// Wraps the value in a label, so a need of 50 is shown as 积分：50分.
		holder.points.setText("积分：" + bean.getIntegralNeed() + "分");

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
		TextView points;
	}

	public void setDataChanged(List<PointExchangeRulesBean> list) {
		// Stores the given list by reference and redraws; the list must not be null, since
		// getCount calls size() on it.
		this.list = list;
		notifyDataSetChanged();
	}
}

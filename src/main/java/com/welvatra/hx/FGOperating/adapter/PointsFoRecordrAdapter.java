/*
 * Feeds a list widget with rows of past point exchanges, each row showing a record's title, cost,
 * time and a status label. Callers create the adapter with a Context and then pass a list to
 * setDataChanged. That call swaps the backing list and asks the widget to redraw. getCount,
 * getItem and getView all read that same list, and rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.welvatra.hx.FGOperating.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.FGOperating.bean.PointsForRecoredBean;

import java.util.ArrayList;
import java.util.List;

public class PointsFoRecordrAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until setDataChanged supplies data.
	 */
	private List<PointsForRecoredBean> pointsForRecoredlist = new ArrayList<PointsForRecoredBean>();

	public PointsFoRecordrAdapter(Context context) {
		this.context = context;

	}

	public int getCount() {
		return pointsForRecoredlist.size();
	}

	public Object getItem(int position) {
		return pointsForRecoredlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final PointsForRecoredBean bean = pointsForRecoredlist.get(position);

		// A new row is inflated and its four TextViews are looked up once. A recycled row reuses
		// the holder from its tag, so findViewById is not repeated.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fg_pointsforrecord_activity_item, null);
			holder = new ViewHolder();
			holder.detail = (TextView) convertView.findViewById(R.id.detail_tv);
			holder.points = (TextView) convertView.findViewById(R.id.points_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);
			holder.statues = (TextView) convertView.findViewById(R.id.statues_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.detail.setText(bean.getIntegralExchangeTitle());
		holder.points.setText(bean.getIntegralCost());
		holder.time.setText(bean.getIntegralExchangeTime());
		// The status code picks the label: "0" shows approved (通过), "1" shows pending review (待审核)
		// and "2" shows not approved (未通过).
		if (bean.getIntegralExchangeStatus().equals("0")) {
			holder.statues.setText("通过");
		}else if (bean.getIntegralExchangeStatus().equals("1")) {
			holder.statues.setText("待审核");
		}else if (bean.getIntegralExchangeStatus().equals("2")) {
			holder.statues.setText("未通过");
		}

		return convertView;
	}
	static class ViewHolder {
		TextView detail;
		TextView points;
		TextView time;
		TextView statues;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, then notifies the widget so it queries
	 * getCount and getView again.
	 */
	public void setDataChanged(List<PointsForRecoredBean> pointsForRecoredlist) {
		this.pointsForRecoredlist = pointsForRecoredlist;
		notifyDataSetChanged();
	}

}

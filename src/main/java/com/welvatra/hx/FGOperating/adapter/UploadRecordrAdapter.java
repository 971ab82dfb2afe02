/*
 * Lists reported achievement records in the points-record row layout: title, time and a
 * review-status word. getView maps the status code to a Chinese label and recycles rows through a
 * ViewHolder. setDataChanged swaps the backing list and redraws.
 */
package com.welvatra.hx.FGOperating.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.FGOperating.bean.UploadRecoredBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报记录列表：成果、时间、审核状态（同兑换记录）
 */
public class UploadRecordrAdapter extends BaseAdapter {

	private Context context;
	private List<UploadRecoredBean> list = new ArrayList<UploadRecoredBean>();

	public UploadRecordrAdapter(Context context) {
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
		final UploadRecoredBean bean = list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fg_pointsforrecord_activity_item, null);
			holder = new ViewHolder();
			holder.detail = (TextView) convertView.findViewById(R.id.detail_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);
			holder.statues = (TextView) convertView.findViewById(R.id.statues_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.detail.setText(bean.getIntegralTitle());
		holder.time.setText(bean.getIntegralTime());
		// 状态 0 通过，1 待审核，2 未通过
		if ("0".equals(bean.getIntegralStatus())) {
			holder.statues.setText("通过");
		} else if ("1".equals(bean.getIntegralStatus())) {
			holder.statues.setText("待审核");
		} else if ("2".equals(bean.getIntegralStatus())) {
			holder.statues.setText("未通过");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView detail;
		TextView time;
		TextView statues;
	}

	public void setDataChanged(List<UploadRecoredBean> list) {
		// Keeps the caller's list by reference and notifies the list view to rebuild its rows.
		this.list = list;
		notifyDataSetChanged();
	}
}

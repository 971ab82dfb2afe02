/*
 * Shows one counter-sign vote per row in myagent_list_item: the voter in the title view, the vote
 * as text in the step view and the vote time in the time view. The list is replaced wholesale
 * through setDataChanged, which also triggers the redraw.
 */
package com.welvatra.hx.myagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.myagent.bean.CounterSignBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会签意见：投票人、意见（1 同意，2 不同意，0 弃权）、投票时间
 */
public class CounterSignAdapter extends BaseAdapter {
	private Context context;
	private List<CounterSignBean> list = new ArrayList<CounterSignBean>();

	public CounterSignAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.myagent_list_item, null);
		}
		CounterSignBean bean = list.get(position);
		// Only the codes "1", "2" and "0" are turned into words; any other value, including null,
		// is passed to setText exactly as received.
		String agree = bean.getIsAgree();
		if ("1".equals(agree)) {
			agree = "同意";
		} else if ("2".equals(agree)) {
			agree = "不同意";
		} else if ("0".equals(agree)) {
			agree = "弃权";
		}
		((TextView) convertView.findViewById(R.id.agentTitleTv)).setText(bean.getVoteName());
		((TextView) convertView.findViewById(R.id.agentStepTv)).setText(agree);
		((TextView) convertView.findViewById(R.id.agentTimeTv)).setText(bean.getVoteTime());
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void setDataChanged(List<CounterSignBean> list) {
		// Stores the caller's list by reference, so later changes the caller makes to it show up
		// after the next notifyDataSetChanged; it must not be null, because getCount calls size on
		// it.
		this.list = list;
		notifyDataSetChanged();
	}
}

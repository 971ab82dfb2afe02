/*
 * Fills the to-do list: each MyAgentBean becomes one myagent_list_item row with its task name,
 * current activity and arrival time. The list is swapped in through setDataChanged, which keeps
 * the caller's list and redraws.
 */
package com.welvatra.hx.myagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.myagent.bean.MyAgentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办列表：流程标题、当前环节、到达时间
 */
public class MyAgentAdapter extends BaseAdapter {
	private Context context;
	private List<MyAgentBean> list = new ArrayList<MyAgentBean>();

	public MyAgentAdapter(Context context) {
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
		// The row position doubles as the id, so ids shift whenever the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myagent_list_item, null);
		}
		MyAgentBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.agentTitleTv)).setText(bean.getTaskName());
		((TextView) convertView.findViewById(R.id.agentStepTv)).setText(bean.getActivityName());
		((TextView) convertView.findViewById(R.id.agentTimeTv)).setText(bean.getCreateTime());
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void setDataChanged(List<MyAgentBean> list) {
		// Replaces the reference rather than copying the rows, and then notifies the attached list
		// view.
		this.list = list;
		notifyDataSetChanged();
	}
}

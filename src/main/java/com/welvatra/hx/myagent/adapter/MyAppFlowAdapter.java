/*
 * Lists the flow history from MyAppFlowBean, one myagent_list_item row per record: activity,
 * handler, time and comments. This is the only adapter here that fills agentCommentTv. The list is
 * replaced through setDataChanged.
 */
package com.welvatra.hx.myagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.myagent.bean.MyAppFlowBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程记录：环节、办理人、办理时间、意见
 */
public class MyAppFlowAdapter extends BaseAdapter {
	private Context context;
	private List<MyAppFlowBean> list = new ArrayList<MyAppFlowBean>();

	public MyAppFlowAdapter(Context context) {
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
		MyAppFlowBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.agentTitleTv)).setText(bean.getActivityName());
		((TextView) convertView.findViewById(R.id.agentStepTv)).setText(bean.getCreatorName());
		((TextView) convertView.findViewById(R.id.agentTimeTv)).setText(bean.getCreatetime());
		((TextView) convertView.findViewById(R.id.agentCommentTv)).setText(bean.getComments());
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void setDataChanged(List<MyAppFlowBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}

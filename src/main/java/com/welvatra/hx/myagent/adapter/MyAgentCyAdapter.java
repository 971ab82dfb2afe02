/*
 * Shows copy-read and application flow rows from MyAgentCYBean in myagent_list_item. The title
 * view gets the subject, the step view gets the process name and the creator, and the time view
 * gets the creation time. The list is swapped in through setDataChanged.
 */
package com.welvatra.hx.myagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.myagent.bean.MyAgentCYBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 抄阅流程、申请流程列表：标题、流程名与发起人、发起时间
 */
public class MyAgentCyAdapter extends BaseAdapter {
	private Context context;
	private List<MyAgentCYBean> list = new ArrayList<MyAgentCYBean>();

	public MyAgentCyAdapter(Context context) {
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
		MyAgentCYBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.agentTitleTv)).setText(bean.getSubject());
		((TextView) convertView.findViewById(R.id.agentStepTv)).setText(bean.getProcessName() + "  " + bean.getCreator());
		((TextView) convertView.findViewById(R.id.agentTimeTv)).setText(bean.getCreatetime());
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void setDataChanged(List<MyAgentCYBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}

/*
 * Renders approval forms, or any subclass of them, as rows with template name, status, applicant
 * and update time. The wildcard list type lets callers pass a list of a subclass directly. Rows
 * read each element as ApprovedFormBean and are recycled through a ViewHolder.
 */
package com.welvatra.hx.approval.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.bean.ApprovedFormBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的流程、历史流程lv适配器（上报的审批单是ApprovedFormBean的子类，也用此适配器）
 */
public class MyFlowLvAdapter extends BaseAdapter {

	/**
	 * Through the wildcard the adapter can read elements as ApprovedFormBean but cannot add to the
	 * list.
	 */
	private List<? extends ApprovedFormBean> approvedFormList;

	private Context context;

	public MyFlowLvAdapter(Context context) {
		this.context = context;
		// Starts empty, so the list shows no rows until setDataChanged is called.
		approvedFormList = new ArrayList<ApprovedFormBean>();
	}

	@Override
	public int getCount() {
		return approvedFormList.size();
	}

	@Override
	public Object getItem(int position) {
		return approvedFormList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApprovedFormBean bean = approvedFormList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_approval_list_item, null);
			holder = new ViewHolder();
			holder.templateNameTv = (TextView) convertView.findViewById(R.id.templateNameTv);
			holder.templateStateTv = (TextView) convertView.findViewById(R.id.templateStateTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.sqrTextV = (TextView) convertView.findViewById(R.id.sqrTextV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.templateNameTv.setText(bean.getApprovaltTemplateName());
		// 状态列显示审批状态
		holder.templateStateTv.setText(bean.getApprovedStatus());
		holder.sqrTextV.setText(bean.getApplicantUserName());
		holder.timeTv.setText(bean.getUpdateDate());
		// The grey color is set on every bind, so new and recycled rows look the same.
		holder.timeTv.setTextColor(Color.GRAY);
		return convertView;
	}

	public void setDataChanged(List<? extends ApprovedFormBean> list) {
		// Keeps the caller's list reference, which must be non-null.
		approvedFormList = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView templateNameTv, templateStateTv, timeTv, sqrTextV;
	}
}

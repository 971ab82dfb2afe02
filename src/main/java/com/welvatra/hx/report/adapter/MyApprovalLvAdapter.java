/*
 * Lists the forms waiting for the user's approval, one row per ApprovedBean showing template name,
 * next node user, applicant and update time. getView inflates my_approval_list_item only for a new
 * row and caches its four text views in a ViewHolder stored as the view's tag. For a recycled row
 * it only refills those views from the bean at that position. setDataChanged swaps the whole list
 * and triggers a redraw.
 */
package com.welvatra.hx.report.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.report.bean.ApprovedBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的审批（上报）lv适配器
 */
public class MyApprovalLvAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list so getCount is 0 before the first setDataChanged; afterwards it is
	 * the caller's own list.
	 */
	private List<ApprovedBean> approvedBeanList;

	private Context context;

	public MyApprovalLvAdapter(Context context) {
		this.context = context;
		approvedBeanList = new ArrayList<ApprovedBean>();
	}

	@Override
	public int getCount() {
		return approvedBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return approvedBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApprovedBean bean = approvedBeanList.get(position);
		ViewHolder holder;
		// A new row stores its holder as the tag and a recycled row reads it back, so findViewById
		// runs once per row view, not once per bind.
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
		holder.templateStateTv.setText(bean.getNextNodeUser());
		holder.sqrTextV.setText(bean.getApplicantUserName());
		holder.timeTv.setText(bean.getUpdateDate());
		// Set on every bind, not only at inflation, so a recycled row always ends up gray whatever
		// state it was in.
		holder.timeTv.setTextColor(Color.GRAY);
		return convertView;
	}

	public void setDataChanged(List<ApprovedBean> list) {
		approvedBeanList = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView templateNameTv, templateStateTv, timeTv, sqrTextV;
	}
}

/*
 * Shows approval forms in a ListView, one row per ApprovedFormBean with the template name, next
 * node user, applicant name and update date. Data arrives through setDataChanged, which swaps the
 * list and redraws. getView reuses rows via a ViewHolder stored in each row's tag.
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
 * 历史审批lv适配器
 */
public class MyApprovalLvAdapter extends BaseAdapter {

	/**
	 * Replaced by reference in setDataChanged, not copied; must stay non-null since getCount reads
	 * its size.
	 */
	private List<ApprovedFormBean> approvedBeanList;

	private Context context;

	public MyApprovalLvAdapter(Context context) {
		this.context = context;
		approvedBeanList = new ArrayList<ApprovedFormBean>();
	}

	@Override
	public int getCount() {

		return approvedBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApprovedFormBean bean = approvedBeanList.get(position);

		ViewHolder holder;
		// Inflate and look up the four text views only for new rows; recycled rows reuse the
		// holder saved by setTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_approval_list_item, null);
			holder = new ViewHolder();
			holder.templateNameTv = (TextView) convertView
					.findViewById(R.id.templateNameTv);
			holder.templateStateTv = (TextView) convertView
					.findViewById(R.id.templateStateTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.sqrTextV = (TextView) convertView.findViewById(R.id.sqrTextV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.templateNameTv.setText(bean.getApprovaltTemplateName());
		// The state column is filled from getNextNodeUser; approvedStatus is not shown in the row.
		holder.templateStateTv.setText(bean.getNextNodeUser());
		holder.sqrTextV.setText(bean.getApplicantUserName());
		holder.timeTv.setText(bean.getUpdateDate());
		// The gray color is applied on every bind, so a recycled row always ends up gray whatever
		// it showed before.
		holder.timeTv.setTextColor(Color.GRAY);
		return convertView;
	}

	/**
	 * Stores the caller's list itself and triggers a redraw; passing null makes the next getCount
	 * throw.
	 */
	public void setDataChanged(List<ApprovedFormBean> list) {
		approvedBeanList = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView templateNameTv, templateStateTv, timeTv,sqrTextV;
	}
}

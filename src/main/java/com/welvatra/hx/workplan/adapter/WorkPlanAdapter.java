/*
 * Renders work plans as rows showing name, start time, type name and a status label, with the icon
 * colour alternating by row. Rows are inflated once and then recycled through a ViewHolder stored
 * as the view's tag. setDataChanged swaps in the caller's list as given and redraws.
 */
package com.welvatra.hx.workplan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.workplan.bean.WorkPlanBean;

import java.util.ArrayList;
import java.util.List;

public class WorkPlanAdapter extends BaseAdapter{
	private Context context;
	private List<WorkPlanBean> workPlanList;

	public WorkPlanAdapter(Context context) {
		this.context = context;
		this.workPlanList = new ArrayList<WorkPlanBean>();

	}

	@Override
	public int getCount() {
		return workPlanList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the WorkPlanBean; callers must index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkPlanBean workPlanBean = workPlanList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_workplan_item, null);
			holder = new ViewHolder();
			holder.planNameTx = (TextView) convertView
					.findViewById(R.id.plan_name_tx);
			holder.planTimeTx = (TextView) convertView
					.findViewById(R.id.plan_time_tx);
			holder.planTypeNameTx = (TextView) convertView
					.findViewById(R.id.plan_typeName_tx);
			holder.planTypeTx = (TextView) convertView
					.findViewById(R.id.plan_type_tx);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.left_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even positions get green and odd positions blue, so rows 0 and 2 match and row 1
		// differs.
		if(position %2 == 0){
			holder.imageView.setBackgroundColor(Color.parseColor("#7CC71B"));
		}else{
			holder.imageView.setBackgroundColor(Color.parseColor("#0479fb"));
		}
		holder.planNameTx.setText(workPlanBean.getPlanName());
		holder.planTimeTx.setText(workPlanBean.getStartTime());
		holder.planTypeNameTx.setText(workPlanBean.getTypeName());
		// A null or empty status is written back as "0" on the bean itself, which changes the
		// shared list. A non-numeric status would make parseInt below throw.
		if(("").equals(workPlanBean.getStatus())||workPlanBean.getStatus() == null){
			workPlanBean.setStatus("0");
		}
		// Only 0 and 1 set the label; any other value leaves the text and colour left over from
		// the recycled row.
		switch (Integer.parseInt(workPlanBean.getStatus())) {
		case 0:
			holder.planTypeTx.setText("正常");
			holder.planTypeTx.setTextColor(Color.parseColor("#0419fb"));
			break;
		case 1:
			holder.planTypeTx.setText("禁用");
			holder.planTypeTx.setTextColor(Color.parseColor("#f3615a"));
			break;

		default:
			break;
		}
		return convertView;

	}

	public void setDataChanged(List<WorkPlanBean> workPlanList) {
		this.workPlanList = workPlanList;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView planNameTx;
		public TextView planTimeTx;
		public TextView planTypeNameTx;
		public TextView planTypeTx;
		public ImageView imageView;
	}
	
	

}

/*
 * Renders each approval result as a ListView row showing pass or fail, the reason, the creator id
 * and the creation date, taken from a list of ApprovalFromResultRspBean. The list starts empty and
 * is swapped wholesale by setDataChanged, which then asks the list to redraw. getView recycles
 * rows through a ViewHolder kept in each row's tag.
 */
package com.welvatra.hx.approval.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.bean.rsp.ApprovalFromResultRspBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史审批结果lv适配器
 */
public class HistoryFlowResultLvAdapter extends BaseAdapter {

	/**
	 * Replaced by reference, never copied, so later caller edits to the same list appear on the
	 * next bind; must stay non-null because getCount reads its size.
	 */
	private List<ApprovalFromResultRspBean> approvedBeanList;

	private Context context;

	/**
	 * Starting with an empty list lets the list view get a count of 0 before any data arrives.
	 */
	public HistoryFlowResultLvAdapter(Context context) {
		this.context = context;
		approvedBeanList = new ArrayList<ApprovalFromResultRspBean>();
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

		ApprovalFromResultRspBean bean = approvedBeanList.get(position);
		ViewHolder holder;
		// Only a fresh row pays for the four findViewById lookups; a recycled row gets its holder
		// back from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.history_result_list_item, null);
			holder = new ViewHolder();
			holder.approvalIsPassTv = (TextView) convertView
					.findViewById(R.id.approvalIsPassTv);
			holder.approvalReasonTv = (TextView) convertView
					.findViewById(R.id.approvalReasonTv);
			holder.sprTextV = (TextView) convertView
					.findViewById(R.id.sprTextV);
			holder.spsjTextV = (TextView) convertView
					.findViewById(R.id.spsjTextV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the exact string "0" counts as passed; "1", "" or null all show 不通过.
		if("0".equals(bean.getIsPass())){
			holder.approvalIsPassTv.setText("通过");
		}else{
			holder.approvalIsPassTv.setText("不通过");
		}
		holder.approvalReasonTv.setText(bean.getReason());
		holder.sprTextV.setText(bean.getCreateUserId());
		holder.spsjTextV.setText(bean.getCreateDate());
		return convertView;
	}

	/**
	 * Takes the caller's list as is and triggers a redraw; a null list makes the next getCount
	 * throw.
	 */
	public void setDataChanged(List<ApprovalFromResultRspBean> list) {
		approvedBeanList = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		 public TextView approvalIsPassTv,approvalReasonTv,sprTextV,spsjTextV;
	}
}

/*
 * Binds a list of PlanTypeBean to rows that show each type's name, inflating a row once and
 * reusing it through a ViewHolder kept in the view's tag. Callers replace the whole list with
 * setDataChanged, which redraws the list; until then the list is empty and no rows appear.
 */
package com.welvatra.hx.workplan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.workplan.bean.PlanTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划类型适配器
 *
 */
public class PlanTypeAdapter extends BaseAdapter{
	private Context context;
	private List<PlanTypeBean> planTypeList = new ArrayList<PlanTypeBean>();
	

	public PlanTypeAdapter(Context context) {
		this.context = context;
		
	}

	@Override
	public int getCount() {
		return planTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers get an Integer back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanTypeBean planTypeBean = planTypeList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_plantype_item, null);
			holder = new ViewHolder();
			holder.typeNameTv = (TextView) convertView
					.findViewById(R.id.type_name_tx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.typeNameTv.setText(planTypeBean.getTypeName());
		return convertView;
		
		
	}

	public void setDataChanged(List<PlanTypeBean> planTypeList) {
		// The caller's list is stored as given, not copied; passing null would make getCount
		// throw.
		this.planTypeList = planTypeList;
		notifyDataSetChanged();
	}

	private class ViewHolder{
		public TextView typeNameTv;
	}

}

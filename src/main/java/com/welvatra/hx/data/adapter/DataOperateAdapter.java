/*
 * Backs a list of attachment operation names, drawing one row per DataOperateTypeBean with its
 * operateType text. It starts empty, and dataNotifyChange swaps in a whole new list and refreshes
 * the view. Row views are recycled, and the TextView found on first inflation is kept as the row's
 * tag.
 */
package com.welvatra.hx.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.data.bean.DataOperateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件操作类型适配器：每行一个操作名称
 */
public class DataOperateAdapter extends BaseAdapter {
	private Context context;
	private List<DataOperateTypeBean> operateTypeList;

	public DataOperateAdapter(Context context) {
		this.context = context;
		this.operateTypeList = new ArrayList<DataOperateTypeBean>();
	}

	@Override
	public int getCount() {
		// Reads the current list on every call, so a null passed to dataNotifyChange makes this
		// throw.
		return operateTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return operateTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the ID, so IDs are not stable across list replacements.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView operateType;
		if (convertView == null) {
			// Inflated without a parent, so layout parameters declared on the item's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.info_operate_item, null);
			operateType = (TextView) convertView.findViewById(R.id.operateNameView);
			// Stores the TextView as the tag, so a recycled row skips findViewById. The else
			// branch depends on every row being created here.
			convertView.setTag(operateType);
		} else {
			operateType = (TextView) convertView.getTag();
		}
		operateType.setText(operateTypeList.get(position).getOperateType());
		return convertView;
	}

	public void dataNotifyChange(List<DataOperateTypeBean> list) {
		// Keeps the caller's list reference, so later changes by the caller show up once the
		// adapter is notified again.
		this.operateTypeList = list;
		notifyDataSetChanged();
	}
}

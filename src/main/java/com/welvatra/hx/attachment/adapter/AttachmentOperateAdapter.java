/*
 * Feeds a list one text row per operation bean. getView inflates attachment_operate_item only when
 * no recycled view is passed in, then writes the bean's name into operateNameView. The list starts
 * empty, and dataNotifyChange swaps in a new one and redraws.
 */
package com.welvatra.hx.attachment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.bean.AttachmentOperateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件操作类型适配器
 */
public class AttachmentOperateAdapter extends BaseAdapter {
	private Context context;
	private List<AttachmentOperateTypeBean> operateTypeList = new ArrayList<AttachmentOperateTypeBean>();

	public AttachmentOperateAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return operateTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return operateTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.attachment_operate_item, null);
		}
		((TextView) convertView.findViewById(R.id.operateNameView)).setText(operateTypeList.get(position).getOperateType());
		return convertView;
	}

	/**
	 * Keeps the caller's list reference rather than copying it, so later changes to that list
	 * appear after the next notify.
	 */
	public void dataNotifyChange(List<AttachmentOperateTypeBean> list) {
		this.operateTypeList = list;
		notifyDataSetChanged();
	}
}

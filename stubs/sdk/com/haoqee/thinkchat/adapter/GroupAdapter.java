/* ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：群组列表的适配器，每行在代码里搭建，显示群组名称。 */
package com.haoqee.thinkchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xizue.thinkchatsdk.entity.TCGroup;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private Context mContext;
	private List<TCGroup> mData;

	public GroupAdapter(Context context, List<TCGroup> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView instanceof TextView) {
			name = (TextView) convertView;
		} else {
			name = new TextView(mContext);
			int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
			name.setPadding(pad, pad, pad, pad);
			name.setTextSize(16);
			name.setTextColor(Color.BLACK);
			name.setSingleLine(true);
		}
		name.setText(mData.get(position).getGroupName());
		return name;
	}
}

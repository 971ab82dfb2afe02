/*
 * Shows prebuilt detail strings one per row in the platform's simple_list_item_1 layout, in black
 * text. It does no formatting; callers pass finished lines through setDataChanged.
 */
package com.welvatra.hx.approval.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 明细lv适配器：每行一条明细的文字（"字段名\t\t值"，多个字段换行）
 */
public class TemplateFieldLvAdapter extends BaseAdapter {

	private List<String> fieldDataList;

	private Context context;

	public TemplateFieldLvAdapter(Context context) {
		this.context = context;
		fieldDataList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return fieldDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return fieldDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false gives the row proper layout params
			// without adding it to the list.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		// Black is set on every bind, so the text color does not depend on the theme's default.
		textView.setTextColor(Color.BLACK);
		textView.setText(fieldDataList.get(position));
		return convertView;
	}

	public void setDataChanged(List<String> list) {
		fieldDataList = list;
		notifyDataSetChanged();
	}
}

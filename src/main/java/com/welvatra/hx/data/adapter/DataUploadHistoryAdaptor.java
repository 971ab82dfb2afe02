/*
 * Feeds a list view with upload-history rows: dataNotify swaps in a new list and asks for a
 * redraw, after which getCount and getView read from that list. getView inflates the row layout
 * only when no recycled row is offered, caches its four child views in a ViewHolder stored as the
 * row's tag, and refills those views on every call.
 */
package com.welvatra.hx.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Tools;
import com.welvatra.hx.data.bean.DataUploadBean;

import java.util.ArrayList;
import java.util.List;

public class DataUploadHistoryAdaptor extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until dataNotify is called; after that it is the very
	 * list object the caller passed in, not a copy.
	 */
	private List<DataUploadBean> _list;
	private Context context;
	
	public DataUploadHistoryAdaptor(Context context){
		this.context = context;
		_list = new ArrayList<DataUploadBean>();
	}
	
	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataUploadBean bean = _list.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.dataupload_history_item, null);
			viewHolder = new ViewHolder();
			viewHolder.dataTitleView = (TextView)convertView.findViewById(R.id.dataTitleView);
			viewHolder.dataSendTimeView = (TextView)convertView.findViewById(R.id.dataSendTimeView);
			viewHolder.dataContentView = (TextView)convertView.findViewById(R.id.dataContentView);
			viewHolder.attachmentImageView = (ImageView)convertView.findViewById(R.id.attachmentImage);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.dataTitleView.setText(bean.getTitle());
		viewHolder.dataSendTimeView.setText(Tools.getShowTime(bean.getSendTime()));
		viewHolder.dataContentView.setText(bean.getContent());
		// Both branches set visibility because a recycled row may still show the icon from the
		// bean it displayed before.
		if(bean.getAttachmentId()==null||"".equals(bean.getAttachmentId())){
			viewHolder.attachmentImageView.setVisibility(View.GONE);
		}else{
			viewHolder.attachmentImageView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder{
		TextView dataTitleView;
		TextView dataSendTimeView;
		TextView dataContentView;
		ImageView attachmentImageView;
	}
	
	public void dataNotify(List<DataUploadBean> list){
		// Replacing the reference alone would not redraw the list; notifyDataSetChanged makes the
		// view call getCount and getView again.
		_list = list;
		DataUploadHistoryAdaptor.this.notifyDataSetChanged();
	}
}

/*
 * Supplies Task objects to an Android list widget, filling a tasklist_list row with each task's
 * title. Rows are cached by position in fileViews instead of being recycled through convertView,
 * so each position keeps one view that is rebound on every getView call.
 */
package com.welvatra.hx.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.task.bean.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskAdaptor extends BaseAdapter {
	private List<Task> taskList;
	private LayoutInflater inflater;

	/**
	 * Row views indexed by position; entries are added but never removed, even when setData swaps
	 * the list.
	 */
	private List<View> fileViews;
	
	private Context mContext;
	

	public TaskAdaptor(Context context, List<Task> data) {
		mContext = context;
		this.taskList = data;
		// The context must be an Activity, since the inflater is taken through a cast.
		inflater = ((Activity)context).getLayoutInflater();

		fileViews = new ArrayList<View>();
		
	}
	public TaskAdaptor(Context context) {
		mContext = context;
		inflater = ((Activity)context).getLayoutInflater();
		fileViews = new ArrayList<View>();

		
	}

	@Override
	public int getCount() {
		return this.taskList != null ? this.taskList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null == this.taskList ? null : this.taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// one cached row view per position
		View iView;
		// A cached row is reused only if one exists at this position; otherwise a new one is
		// inflated and stored there.
		if (position >= fileViews.size()) {
			iView = null;
		} else {
			iView = fileViews.get(position);
		}
		Task taskBean = this.taskList.get(position);

		if (null == iView) {
			
			iView = inflater.inflate(R.layout.tasklist_list, null);
			// Pads with nulls so set is in range: size 1 and position 3 adds three nulls before
			// the view is stored at index 3.
			while (fileViews.size() <= position) {
				fileViews.add(null);
			}
			fileViews.set(position, iView);
		}
		TextView tasklist_title = (TextView) iView.findViewById(R.id.tasklist_title);
		if(null!=taskBean) {
			tasklist_title.setText(taskBean.getTaskTitle());
		}
		
		
		return iView;
	}
	/**
	 * Does not notify observers; the widget shows the new list only after notifyDataSetChanged is
	 * called.
	 */
	public void setData(List<Task> data){
		this.taskList = data;
	}

}

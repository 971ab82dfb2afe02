/*
 * Turns VisitInfoBean records into rows with customer, target, content, dates and a status label
 * mapped from "0", "1" and "2". Instead of the recycled convertView, it keeps its own inflated
 * view per position in views, grows that list as needed and rebinds all fields on every call.
 * updateListView swaps in a new list and redraws, as the plan list screen does after each reload.
 * setData swaps the list without redrawing.
 */
package com.welvatra.hx.crms.visit.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter{
	
	private static final String TAG = "RecordAdapter";
	private List<View> views;
  	private Context mContext;
  	private List<VisitInfoBean> mRecord;
  	private TextView m_customTextView;
  	private TextView m_targetTextView;
  	private TextView m_contentTextView;
  	private TextView m_startTimeTextView;
  	private TextView m_endTimeTextView;
  	private TextView m_stateTextView;
    private LayoutInflater inflater; 
	
	public RecordAdapter(Context mContext,List<VisitInfoBean> recordata) {
		this.mContext = mContext;
		this.views = new ArrayList<View>();
		this.mRecord = recordata;
		// The context must be an Activity, because it is cast here to get the inflater.
		inflater = ((Activity) mContext).getLayoutInflater();
	}
	
	public RecordAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = ((Activity) mContext).getLayoutInflater();
		this.views = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return mRecord.size();
	}

	@Override
	public Object getItem(int arg0) {
		if(mRecord != null){
			return mRecord.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// item views are cached per position
		if(position >= views.size()) {
			v = null;
		} else {
			v = views.get(position);
		}
		VisitInfoBean visitInfoBean = mRecord.get(position);
		if(v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.record_item, null);
			while (views.size() <= position) views.add(null);
			views.set(position, v);
		}
		// All fields are rewritten on each call because a cached view stays tied to its position
		// even after the data list has been replaced.
		m_customTextView = (TextView) v.findViewById(R.id.textViewVisitPlanCustom);
		m_targetTextView = (TextView) v.findViewById(R.id.textViewVisitPlanTarget);
		m_contentTextView = (TextView) v.findViewById(R.id.textViewVisitPlanContent);
		m_startTimeTextView = (TextView) v.findViewById(R.id.textViewVisitPlanStartTime);
		m_endTimeTextView = (TextView) v.findViewById(R.id.textViewVisitPlanEndTime);
		m_stateTextView = (TextView) v.findViewById(R.id.textViewVisitPlanState);
		m_customTextView.setText(visitInfoBean.getVisitCustom());
		m_targetTextView.setText(visitInfoBean.getVisitTarget());
		m_contentTextView.setText(visitInfoBean.getContent());
		m_startTimeTextView.setText(visitInfoBean.getStartDate());
		m_endTimeTextView.setText(visitInfoBean.getEndDate());
		String status = visitInfoBean.getVisitStatus();
		// Comparing from the literal keeps a null status from throwing; such a status falls
		// through to blank text.
		if ("0".equals(status)) {
			m_stateTextView.setText("未执行");
		} else if("1".equals(status)) {
			m_stateTextView.setText("已执行");
		} else if("2".equals(status)) {
			m_stateTextView.setText("已完成");
		} else {
			m_stateTextView.setText("");
		}
		
		return v;
	}

	public void setData(List<VisitInfoBean> recordata) {
		// Unlike updateListView, this doesn't notify the list, so the caller must call
		// notifyDataSetChanged itself.
		this.mRecord = recordata;
	}

	public void updateListView(List<VisitInfoBean> visitInfoList) {
		this.mRecord = visitInfoList;
		this.notifyDataSetChanged();
	}
	
}

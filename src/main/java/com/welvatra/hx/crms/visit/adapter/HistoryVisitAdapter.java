/*
 * Backs a list of past visits, with one row per VisitInfoBean showing customer, target, content,
 * start and end dates and a status label. getView reuses the convertView the list hands in and
 * rewrites every field. dataNotifyChange replaces the whole list and asks the list to redraw.
 */
package com.welvatra.hx.crms.visit.adapter;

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

public class HistoryVisitAdapter extends BaseAdapter {

	/**
	 * The empty initial list is always replaced by the constructor's argument.
	 */
	private List<VisitInfoBean> m_historyList = new ArrayList<VisitInfoBean>();
	private Context context;
	private LayoutInflater layoutInflater;
	private TextView m_targetTextView;
	private TextView m_contentTextView;
	private TextView m_startTimeTextView;
	private TextView m_endTimeTextView;
	private TextView m_statusTextView;
	private TextView m_customTextView;
	private final static String TAG = HistoryVisitAdapter.class.getSimpleName();

	public HistoryVisitAdapter(Context mcontext, List<VisitInfoBean> historyList) {
		this.context = mcontext;
		layoutInflater = LayoutInflater.from(context);
		m_historyList = historyList;
	}

	@Override
	public int getCount() {
		return m_historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, not a value taken from the bean.
		return position;
	}

	public void dataNotifyChange(List<VisitInfoBean> historyList) {
		m_historyList = historyList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (m_historyList != null) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_visit_history_item, null);
			}
			// These fields only hold the views of the row being bound. They are looked up again on
			// every call because a recycled convertView may have shown any other row before.
			m_customTextView = (TextView) convertView.findViewById(R.id.textViewVisitHistoryCustom);
			m_targetTextView = (TextView) convertView.findViewById(R.id.textViewVisitHistoryTarget);
			m_contentTextView = (TextView) convertView.findViewById(R.id.textViewVisitHistoryContent);
			m_startTimeTextView = (TextView) convertView.findViewById(R.id.textViewVisitHistoryStartTime);
			m_endTimeTextView = (TextView) convertView.findViewById(R.id.textViewVisitHistoryEndTime);
			m_statusTextView = (TextView) convertView.findViewById(R.id.textViewVisitHistoryState);
			VisitInfoBean visitInfoBean = m_historyList.get(position);
			m_customTextView.setText(visitInfoBean.getVisitCustom());
			m_targetTextView.setText(visitInfoBean.getVisitTarget());
			m_contentTextView.setText(visitInfoBean.getContent());
			m_startTimeTextView.setText(visitInfoBean.getStartDate());
			m_endTimeTextView.setText(visitInfoBean.getEndDate());
			String status = visitInfoBean.getVisitStatus();
			// Only "2" shows "已完成". Every other status writes empty text, so a recycled row
			// doesn't keep the label of the row it showed before.
			if (status.equals("2")) {
				m_statusTextView.setText("已完成");
			} else {
				m_statusTextView.setText("");
			}
			view = convertView;
		}
		return view;
	}

}

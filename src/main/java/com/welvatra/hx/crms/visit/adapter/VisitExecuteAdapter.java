/*
 * Supplies rows of customer, target and content for a list of VisitInfoBean, reusing the
 * convertView it is given and rewriting all three texts on each call. dataNotifyChange replaces
 * the list and asks the list view to redraw.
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

public class VisitExecuteAdapter extends BaseAdapter {

	/**
	 * The empty initial list is replaced by the constructor's list, and dataNotifyChange swaps it
	 * again later.
	 */
	private List<VisitInfoBean> m_visitExecuteList = new ArrayList<VisitInfoBean>();
	private Context context;
	private LayoutInflater layoutInflater;
	private TextView m_targetTextView;
	private TextView m_contentTextView;
	private TextView m_nameTextView;
	private final static String TAG = VisitExecuteAdapter.class.getSimpleName();

	public VisitExecuteAdapter(Context mcontext, List<VisitInfoBean> visitExecuteList) {
		this.context = mcontext;
		layoutInflater = LayoutInflater.from(context);
		m_visitExecuteList = visitExecuteList;
	}

	public void dataNotifyChange(List<VisitInfoBean> visitExecuteList) {
		m_visitExecuteList = visitExecuteList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_visitExecuteList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_visitExecuteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, not a value taken from the bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (m_visitExecuteList != null) {
			if (convertView == null) {
				// A layout is inflated only when the list has no recycled row to hand in.
				convertView = layoutInflater.inflate(R.layout.activity_visit_execute_item, null);
			}
			// Looked up on every call because the convertView may have been bound to another row
			// before. All three texts are overwritten, so no value from that row remains.
			m_nameTextView = (TextView) convertView.findViewById(R.id.textViewVisitExecuteCustom);
			m_targetTextView = (TextView) convertView.findViewById(R.id.textViewVisitExecuteTarget);
			m_contentTextView = (TextView) convertView.findViewById(R.id.textViewVisitExecuteContent);
			VisitInfoBean visitBean = m_visitExecuteList.get(position);
			m_nameTextView.setText(visitBean.getVisitCustom());
			m_targetTextView.setText(visitBean.getVisitTarget());
			m_contentTextView.setText(visitBean.getContent());
			view = convertView;
		}
		return view;
	}

}

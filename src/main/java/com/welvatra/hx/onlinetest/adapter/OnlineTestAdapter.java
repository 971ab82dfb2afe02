/*
 * Lists exam papers, each row showing the paper title and its question count. Row views are reused
 * through a ViewHolder kept in the view's tag, so findViewById runs only when a row is first
 * inflated. New data arrives through setDataChanged, which keeps the caller's list and redraws.
 */
package com.welvatra.hx.onlinetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.onlinetest.bean.OnlineTestBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线考试的试卷列表：试卷名、题数
 */
public class OnlineTestAdapter extends BaseAdapter {

	private Context context;
	private List<OnlineTestBean> list = new ArrayList<OnlineTestBean>();

	public OnlineTestAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Looked up before the view is bound, so a position outside the list throws before any
		// view work.
		final OnlineTestBean bean = list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fg_text_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.num = (TextView) convertView.findViewById(R.id.content_tv);

			// The holder is stored on the view so that a recycled convertView can skip
			// findViewById in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(bean.getPaperTitle());
		// The count string is wrapped as-is: "10" shows as "共10题", and an empty count shows as
		// "共题".
		holder.num.setText("共" + bean.getQuestionNum() + "题");

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView num;
	}

	/**
	 * The reference is swapped, not copied; passing null would make getCount throw.
	 */
	public void setDataChanged(List<OnlineTestBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}

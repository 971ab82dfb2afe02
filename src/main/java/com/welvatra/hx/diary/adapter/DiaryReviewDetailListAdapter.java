/*
 * Shows ReviewBean rows with the reviewer name, time and content, reusing a recycled row view when
 * the ListView supplies one. setDate swaps in the caller's list and asks the view to redraw.
 * Positions and item ids are plain list indexes.
 */
package com.welvatra.hx.diary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.diary.pojo.ReviewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志详情中的点评列表
 */
public class DiaryReviewDetailListAdapter extends BaseAdapter {
	private Context context;
	private List<ReviewBean> reviewList = new ArrayList<ReviewBean>();

	public DiaryReviewDetailListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置点评数据并刷新
	 */
	public void setDate(List<ReviewBean> reviewList) {
		// The list is kept by reference, so later changes by the caller appear only after another
		// notifyDataSetChanged. Passing null makes getCount throw.
		this.reviewList = reviewList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reviewList.size();
	}

	@Override
	public Object getItem(int position) {
		return reviewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diaryreview_item, null);
		}
		ReviewBean bean = reviewList.get(position);
		((TextView) convertView.findViewById(R.id.reviewNameTv)).setText(bean.getReviewUserName());
		((TextView) convertView.findViewById(R.id.reviewTimeTv)).setText(bean.getReviewTime());
		((TextView) convertView.findViewById(R.id.reviewContentTv)).setText(bean.getReviewContent());
		return convertView;
	}
}

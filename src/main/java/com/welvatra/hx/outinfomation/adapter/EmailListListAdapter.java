/*
 * Lists the mails of one folder as email_list_item rows showing subject, sender and date, with an
 * unread marker. The list may start null, and getCount then reports 0. setDataChanged replaces the
 * whole list and triggers a redraw, so callers hand over a complete new page rather than editing
 * the old one.
 */
package com.welvatra.hx.outinfomation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.outinfomation.pojo.EmailListListBean;

import java.util.List;

/**
 * 邮件列表适配器：主题、发件人、日期，未读的显示标记
 */
public class EmailListListAdapter extends BaseAdapter {
	private Context context;
	private List<EmailListListBean> list;

	public EmailListListAdapter(Context context) {
		this.context = context;
	}

	public EmailListListAdapter(Context context, List<EmailListListBean> list, int type) {
		this.context = context;
		this.list = list;
	}

	public void setDataChanged(List<EmailListListBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.email_list_item, null);
		}
		// Every view is rewritten on each bind, and the marker is set both ways, because a
		// recycled row may come from a read or an unread mail. A readFlag of "" or null fails the
		// "1" test, so the marker shows.
		EmailListListBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.emailTitleTv)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.emailDetailTv)).setText(bean.getSenderName());
		((TextView) convertView.findViewById(R.id.emailDateTv)).setText(bean.getMailDate());
		// read_flag 为 1 的是已读
		convertView.findViewById(R.id.emailUnreadIv).setVisibility("1".equals(bean.getReadFlag()) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}

/*
 * Lists the folders of a mail account, one email_list_item row per EmailListBean with its folder
 * name and path. With the one-argument constructor the list starts null, and getCount reports 0
 * until setDataChanged supplies data. setDataChanged swaps the reference and then asks the
 * attached view to redraw.
 */
package com.welvatra.hx.outinfomation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.outinfomation.pojo.EmailListBean;

import java.util.List;

/**
 * 邮箱文件夹列表适配器：文件夹名称
 */
public class EmailListAdapter extends BaseAdapter {
	private Context context;
	private List<EmailListBean> list;

	public EmailListAdapter(Context context) {
		this.context = context;
	}

	public EmailListAdapter(Context context, List<EmailListBean> list, int type) {
		this.context = context;
		this.list = list;
	}

	public void setDataChanged(List<EmailListBean> list) {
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
		// Only the title and detail views are written here. The date view and the unread marker of
		// the shared layout keep whatever the layout defines.
		EmailListBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.emailTitleTv)).setText(bean.getFolderName());
		((TextView) convertView.findViewById(R.id.emailDetailTv)).setText(bean.getPath());
		return convertView;
	}
}

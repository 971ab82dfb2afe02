/*
 * Lists the configured outside mail accounts, one email_list_item row per EmailSetBean with its
 * account name and address. Data arrives through the constructor or setDataChanged, which replaces
 * the list reference and triggers a redraw. A null list is allowed and counts as empty.
 */
package com.welvatra.hx.outinfomation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.outinfomation.pojo.EmailSetBean;

import java.util.List;

/**
 * 邮箱设置列表适配器：账户名称与邮箱地址
 */
public class EmailSetAdapter extends BaseAdapter {
	private Context context;
	private List<EmailSetBean> list;

	public EmailSetAdapter(Context context, List<EmailSetBean> list, int type) {
		this.context = context;
		this.list = list;
	}

	/**
	 * A null argument is accepted; getCount then reports 0 instead of failing.
	 */
	public void setDataChanged(List<EmailSetBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 服务器答 {} 时列表为 null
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
		// Only title and detail are written. The other views of the shared layout keep their
		// layout defaults.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.email_list_item, null);
		}
		EmailSetBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.emailTitleTv)).setText(bean.getAccountName());
		((TextView) convertView.findViewById(R.id.emailDetailTv)).setText(bean.getMailAddress());
		return convertView;
	}
}

/*
 * Shows an email's attachments as rows of file-type icon and file name, and passes a tapped
 * attachment to the hosting EmailListListInfoActivity, which downloads it. The list is fixed when
 * the adapter is built and no method replaces it, so another attachment set needs a new adapter.
 */
package com.welvatra.hx.outinfomation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.outinfomation.activity.EmailListListInfoActivity;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;

import java.util.List;

/**
 * 邮件详情的附件列表：图标与文件名，点一行下载并打开
 */
public class EmailDetailExpandableListAdapter extends BaseAdapter {
	private Context context;
	private List<InfoAttachmentBean> list;

	public EmailDetailExpandableListAdapter(Context context, List<InfoAttachmentBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
			// Rows are inflated without a parent. A recycled row is reused as it is, with only its
			// icon, name and listener rewritten below.
			convertView = LayoutInflater.from(context).inflate(R.layout.attachment_item, null);
		}
		final InfoAttachmentBean bean = list.get(position);
		((ImageView) convertView.findViewById(R.id.attachTypeIv)).setImageResource(bean.getFileIcon());
		((TextView) convertView.findViewById(R.id.attachNameTv)).setText(bean.getFileName());
		// The listener is set again on every bind, so a recycled row always acts on the bean
		// captured for its current position. The cast needs the context passed to the constructor
		// to be an EmailListListInfoActivity; any other Context throws ClassCastException on tap.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EmailListListInfoActivity) context).downloadFile(bean);
			}
		});
		return convertView;
	}
}

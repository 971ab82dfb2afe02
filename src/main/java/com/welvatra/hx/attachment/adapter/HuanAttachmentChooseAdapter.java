/*
 * Shows server-side attachments in a grid, one cell per bean, with a type icon and the file name.
 * The icon comes from AttachmentBean.extension, which prefers fileExt and falls back to the name's
 * suffix, passed on to AttachmentBean.iconOf. The bean carries no size, so the size text is always
 * cleared. dataNotifyChange swaps in a new list and redraws.
 */
package com.welvatra.hx.attachment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.bean.HuanAttachmentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端附件网格适配器：类型图标与文件名
 */
public class HuanAttachmentChooseAdapter extends BaseAdapter {
	private Context context;
	private List<HuanAttachmentBean> attachmentList = new ArrayList<HuanAttachmentBean>();

	public HuanAttachmentChooseAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return attachmentList.size();
	}

	@Override
	public Object getItem(int position) {
		return attachmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.attachment_choose_item, null);
		}
		// For example, fileExt "" with name "a.PDF" resolves to "pdf" and the pdf icon; an empty
		// or unlisted extension shows the unknown-file icon.
		HuanAttachmentBean bean = attachmentList.get(position);
		((ImageView) convertView.findViewById(R.id.fileDefaultImage))
				.setImageResource(AttachmentBean.iconOf(AttachmentBean.extension(bean.getFileExt(), bean.getFileName())));
		((TextView) convertView.findViewById(R.id.fileNameView)).setText(bean.getFileName());
		((TextView) convertView.findViewById(R.id.fileSizeView)).setText("");
		// The size view was cleared above on every bind, so a recycled cell never keeps text from
		// an earlier row.
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void dataNotifyChange(List<HuanAttachmentBean> list) {
		this.attachmentList = list;
		notifyDataSetChanged();
	}
}

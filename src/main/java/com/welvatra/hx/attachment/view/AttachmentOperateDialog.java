/*
 * Builds a title-less dialog holding a heading and a list of operations. The caller gets rows from
 * operateData, loads them into an AttachmentOperateAdapter through dataNotifyChange, and hands
 * that adapter and a click listener to Builder.setItems before calling create. A click reaches the
 * listener with the row position, whose meaning follows the order of the arrays in operateData.
 */
package com.welvatra.hx.attachment.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.adapter.AttachmentOperateAdapter;
import com.welvatra.hx.attachment.bean.AttachmentOperateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件操作对话框：标题与操作列表
 */
public class AttachmentOperateDialog extends Dialog {

	public AttachmentOperateDialog(Context context) {
		super(context);
	}

	/**
	 * 操作项。type=1：添加附件 [0 拍照, 1 选择图片, 2 其他文件]；type=2：已选附件 [0 打开, 1 删除]
	 */
	public List<AttachmentOperateTypeBean> operateData(int type) {
		int[] names;
		if (type == 1) {
			names = new int[] { R.string.attachment_take_photo, R.string.attachment_choose_pic, R.string.attachment_other_file };
		} else if (type == 2) {
			names = new int[] { R.string.attachment_open, R.string.attachment_delete };
		} else {
			// Any other type gives an empty list rather than an error.
			names = new int[0];
		}
		List<AttachmentOperateTypeBean> list = new ArrayList<AttachmentOperateTypeBean>();
		// Labels are resolved through getContext, so they follow the current locale. Positions
		// follow array order, so reordering an array changes what each click position means to the
		// listener.
		for (int name : names) {
			AttachmentOperateTypeBean bean = new AttachmentOperateTypeBean();
			bean.setOperateType(getContext().getString(name));
			list.add(bean);
		}
		return list;
	}

	public static class Builder {
		private Context context;
		private String title;
		private AttachmentOperateAdapter adapter;
		private AdapterView.OnItemClickListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setItems(AttachmentOperateAdapter adapter, AdapterView.OnItemClickListener listener) {
			this.adapter = adapter;
			this.listener = listener;
			return this;
		}

		public AttachmentOperateDialog create() {
			AttachmentOperateDialog dialog = new AttachmentOperateDialog(context);
			// requestWindowFeature has to come before setContentView, which is why it runs first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = View.inflate(context, R.layout.attachment_operate_dialog, null);
			((TextView) view.findViewById(R.id.attachmentOperateTitle)).setText(title);
			ListView list = (ListView) view.findViewById(R.id.attachmentOperateList);
			list.setAdapter(adapter);
			list.setOnItemClickListener(listener);
			dialog.setContentView(view);
			// Touching outside closes the dialog without calling the item listener.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}

package com.welvatra.hx.attachment.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.download.AttachmentDownload;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ServiceSyncListener;

import java.io.File;
import java.util.List;

/**
 * 附件列表：点击一行下载到 SAVE_IMAGE_PATH（已下载的直接打开），再按类型打开
 */
public class AttachmentListAdapter extends BaseAdapter {
	private Context context;
	private List<AttachmentBean> attachmentList;

	public AttachmentListAdapter(Context context, List<AttachmentBean> attachmentList) {
		this.context = context;
		this.attachmentList = attachmentList;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.attachment_item, null);
		}
		final AttachmentBean bean = attachmentList.get(position);
		((ImageView) convertView.findViewById(R.id.attachTypeIv)).setImageResource(bean.getFileIcon());
		((TextView) convertView.findViewById(R.id.attachNameTv)).setText(bean.getFileName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadFile(bean);
			}
		});
		return convertView;
	}

	private void downloadFile(final AttachmentBean bean) {
		File file = new File(Constants.SAVE_IMAGE_PATH, new File(bean.getFileName()).getName());
		if (file.exists()) {
			openFile(file, bean.getIntentType());
			return;
		}
		AttachmentDownload download = new AttachmentDownload(context);
		download.setFileUrl(bean.getServerPath());
		download.setFilePath(file.getAbsolutePath());
		download.setListener(new ServiceSyncListener() {
			@Override
			public void onSuccess(ActionResponse returnObject) {
				openFile((File) returnObject.getData(), bean.getIntentType());
			}

			@Override
			public void onError(ActionResponse returnObject) {
				Toast.makeText(context, context.getString(R.string.attachment_download_failed), Toast.LENGTH_SHORT).show();
			}
		});
		download.execute(Constants.SAVE_IMAGE_PATH, bean.getIntentType());
	}

	private void openFile(File file, String intentType) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), intentType);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.attachment_open_failed), Toast.LENGTH_SHORT).show();
		}
	}
}

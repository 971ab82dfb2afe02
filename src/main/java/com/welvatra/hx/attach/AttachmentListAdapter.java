/*
 * Shows attachments in a list view and, when a row is tapped, downloads that attachment to a moa
 * folder on external storage and asks the system to open it. getView binds each bean's icon and
 * file name into a recycled row and sets a click listener that calls downloadFile. downloadFile
 * checks for storage, keeps the target path inside the folder with isInsideFolder and shows a
 * progress dialog. It then hands the transfer to AsyncDownloadFile, whose listener callbacks
 * report the result and open the file with an ACTION_VIEW intent. The context must be a
 * BaseActivity, since downloadFile casts it.
 */
package com.welvatra.hx.attach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件适配器
 * 
 */
public class AttachmentListAdapter extends BaseAdapter {

	private final String TAG = "AttachmentListAdapter";
	private Context context;
	/**
	 * Holds either a new empty list or the caller's own list object. Later changes the caller
	 * makes to that list appear after notifyDataSetChanged.
	 */
	private List<AttachmentBean> attachmentList;
	/**
	 * Progress dialog of the current download, shared by both listener callbacks so either one can
	 * dismiss it.
	 */
	private ProgressDialog pd;

	public AttachmentListAdapter(Context context) {
		this.context = context;
		attachmentList = new ArrayList<AttachmentBean>();
	}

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
		// The row position doubles as the item id, so ids change when items are added or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final AttachmentBean bean = attachmentList.get(position);
		// A row is inflated only when the list view has none to recycle. The ViewHolder stored as
		// its tag avoids repeating findViewById when the row is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.attachment_item, null);
			holder = new ViewHolder();
			holder.attachtTypeIv = (ImageView) convertView.findViewById(R.id.attachTypeIv);
			holder.attachNameTv = (TextView) convertView.findViewById(R.id.attachNameTv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.attachtTypeIv.setImageResource(bean.getFileIcon());
		holder.attachNameTv.setText(bean.getFileName());
		// The listener is set again on every bind, so a recycled row downloads the bean it now
		// shows, not the one it first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadFile(bean);
			}
		});

		return convertView;
	}

	public void downloadFile(final AttachmentBean fileBean) {
		// A null storage directory means nothing can be saved, so the user is told to check the SD
		// card and no download starts.
		if (((BaseActivity) context).getSDcard() == null) {
			MAMessage.ShowMessage(context, R.string.prompt_message, R.string.please_check_sd);
			return;
		}

		final String folderpath = ((BaseActivity) context).getSDcard().toString() + "/moa";
		final String filepath = folderpath + "/" + fileBean.getFileName();
		// The file name comes from the bean, so the resolved path must stay in the folder. For
		// example, folder /sdcard/moa with name "../a.pdf" resolves to /sdcard/a.pdf, which is
		// outside /sdcard/moa/, so the download is refused.
		if (!isInsideFolder(new File(folderpath), new File(filepath))) {
			MAMessage.ShowMessage(context, R.string.download_file_faile, "文件名无效");
			return;
		}

		// The two true flags make the dialog indeterminate and cancelable by the user.
		pd = ProgressDialog.show(context, "", "数据获取中", true, true);
		AsyncDownloadFile download = new AsyncDownloadFile(context);
		download.setFileUrl(fileBean.getFileUrl());
		download.setFilePath(filepath);
		download.setListener(new ServiceSyncListener() {
			@Override
			public void onSuccess(ActionResponse returnObject) {
				Log.i(TAG, "success" + returnObject.getMessage());
				if (returnObject.getData() == null) {
					// The failure message is shown only when this activity is the root of its
					// task.
					if (((Activity) context).isTaskRoot()) {
						MAMessage.ShowMessage(context, R.string.download_file_faile, returnObject.getMessage());
					}
					// nothing was downloaded, so there is no file to open
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					return;
				}
				File file = (File) returnObject.getData();
				try {
					String intentType = fileBean.getIntentType();
					// With no MIME type the downloaded file stays on storage but is not opened.
					if (intentType == null || "".equals(intentType)) {
						if (((Activity) context).isTaskRoot()) {
							MAMessage.ShowMessage(context, R.string.download_file_faile, "不支持的格式");
						}
						return;
					}
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// Uri.fromFile gives a file uri for the saved path. Typed with the bean's
					// intent type, it lets the system pick a viewer. If no app matches,
					// startActivity throws ActivityNotFoundException, which is handled below.
					intent.setDataAndType(Uri.fromFile(file), intentType);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					MAMessage.ShowMessage(context, R.string.download_file_faile, returnObject.getMessage());
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

			}

			@Override
			public void onError(ActionResponse returnObject) {
				Log.i(TAG, "error" + returnObject.getMessage());
				MAMessage.ShowMessage(context, R.string.download_file_faile, returnObject.getMessage());
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		download.execute("");
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			// Appending the separator stops a sibling folder such as /sdcard/moa2 from passing as
			// inside /sdcard/moa. It also rejects a name that resolves to the folder itself. An
			// IOException while resolving counts as outside.
			return file.getCanonicalPath().startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	static class ViewHolder {
		ImageView attachtTypeIv;
		TextView attachNameTv;
	}
}

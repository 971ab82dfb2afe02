/*
 * Lists message attachments with an icon and a name, and opens one when its row is tapped. For
 * infoType 1 the file is expected under Constants.SAVE_IMAGE_PATH already and is opened directly
 * with an ACTION_VIEW intent. Any other type is downloaded through AsyncDownloadFile1 into a "moa"
 * folder on the SD card, and the listener opens it on success. The download path needs the context
 * to be a BaseActivity, since it is cast to reach getSDcard and to Activity for isTaskRoot. A
 * progress dialog field is shown while a download runs and dismissed from the listener callbacks.
 */
package com.welvatra.hx.information.adapter;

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
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.information.pojo.AttachmentBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件列表显示adapter
 */
public class AttachmentListAdapter extends BaseAdapter {
	private final String TAG = "AttachmentListAdapter";
	/**上下文**/
	private Context context;
	/**消息附件列表**/
	private List<AttachmentBean> attachmentList;
	/**消息类别**/
	private int infoType;
	/**进度条**/
	private ProgressDialog pd;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            :上下文
	 */
	public AttachmentListAdapter(Context context) {
		this.context = context;
		// Starts with an empty list, so the adapter shows no rows.
		this.attachmentList = new ArrayList<AttachmentBean>();
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 *            :上下文
	 * @param list
	 *            ：附件列表
	 */
	public AttachmentListAdapter(Context context, List<AttachmentBean> list) {
		this.context = context;
		// The given list is kept by reference, so later changes to it show up here once the view
		// refreshes.
		this.attachmentList = list;
	}

	public AttachmentListAdapter(Context context, List<AttachmentBean> list,
			int infoType) {
		this.context = context;
		this.attachmentList = list;
		this.infoType = infoType;
	}

	/**
	 * 获取附件个数
	 */
	@Override
	public int getCount() {
		return attachmentList.size();
	}

	/**
	 * 获取指定位置附件
	 */
	@Override
	public Object getItem(int position) {
		return attachmentList.get(position);
	}

	/**
	 * 获取指定位置附件id
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AttachmentBean bean = attachmentList.get(position);
		ViewHolder viewHolder;
		// Inflates a row only when no recycled view is passed in; otherwise reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.attachment_item, null);
			viewHolder = new ViewHolder();
			// 文件类型图标
			viewHolder.attachtTypeIv = (ImageView) convertView
					.findViewById(R.id.attachTypeIv);
			viewHolder.attachNameTv = (TextView) convertView
					.findViewById(R.id.attachNameTv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 文件类型
		viewHolder.attachtTypeIv.setImageResource(bean.getFileIcon());
		// 文件名称
		viewHolder.attachNameTv.setText(bean.getFileName());
		// A fresh listener is set on every bind so it captures this row's bean rather than the one
		// a recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 将文件下载到本地，用其他的应用打开
				if (1 != infoType) {
					downloadFile(bean);
				} else {
					try {
						File file = new File(new File(Constants.SAVE_IMAGE_PATH), bean.getFileName());
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
						context.startActivity(intent);
					} catch (Exception e) {
						MAMessage.ShowMessage(context, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
						
					}
				}
				
			}
		});
		return convertView;
	}

	/**
	 * 下载文件
	 * 
	 * @param fileBean :文件对象
	 */
    public void downloadFile(final AttachmentBean fileBean) {
    	// A null SD card root stops with a prompt before anything is downloaded.
    	if (((BaseActivity) context).getSDcard() == null) {
    		MAMessage.ShowMessage(context, R.string.prompt_message,
    				R.string.please_check_sd);
    	} else {
    		String baseDir = ((BaseActivity) context).getSDcard().toString()
    				+ File.separator + "moa";
    		// The file name is checked against the base directory, so a name such as "../x" that
    		// would leave it is rejected.
    		String path = resolveInDirectory(baseDir, fileBean.getFileName());
    		if (path == null) {
    			MAMessage.ShowMessage(context,
    					R.string.download_file_faile,
    					"文件名无效");
    			return;
    		}
    		// Indeterminate, cancelable dialog; the listener callbacks dismiss it.
    		pd = ProgressDialog.show(context, "", "数据获取中", true, true);
    		AsyncDownloadFile1 one = new AsyncDownloadFile1(context);
    		one.setFileUrl(fileBean.getFileUrl());
    		one.setFilePath(path);
    		one.setListener(new ServiceSyncListener() {
    			@Override
    			public void onError(ActionResponse returnObject) {
    				Log.i(TAG, "error" + returnObject.getMessage());
    				MAMessage.ShowMessage(context,
    						R.string.download_file_faile,
    						returnObject.getMessage());
    				if (pd != null && pd.isShowing()) {
    					pd.dismiss();
    				}
    			}
    			@Override
    			public void onSuccess(ActionResponse returnObject) {
    				Log.i(TAG, "success" + returnObject.getMessage());
    				// A null data value shows the failure message only when this activity is its
    				// task's root, then the block below dismisses the dialog and stops.
    				if (returnObject.getData() == null && ((Activity) context).isTaskRoot()) {
    					MAMessage.ShowMessage(context,
    							R.string.download_file_faile,
    						    returnObject.getMessage());
    				}
    				if (returnObject.getData() == null) {
    					if (pd != null && pd.isShowing()) {
    						pd.dismiss();
    					}
    					return;
    				}
    				// On success data holds the downloaded File.
    				File f = (File) returnObject.getData();
    				try {
					    String intentType = fileBean.getIntentType();
					    // Without a MIME type the file cannot be handed to a viewer, so handling
					    // ends here.
					    if (intentType == null || "".equals(intentType)) {
						    if (((Activity) context).isTaskRoot()) {
							    MAMessage.ShowMessage(context,
									R.string.download_file_faile,
									"不支持的格式");
						    }
						    return;
					    }
    					Intent intent = new Intent();
    					intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(f), intentType);
	    				context.startActivity(intent);
    				} catch (ActivityNotFoundException e) {
    					MAMessage.ShowMessage(context, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
    					
    				}
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
    			}
    		});
    		// The result arrives through the listener set above, not from this call.
    		one.execute("");
		}
	}
	
    /**
     * 生成目录下的文件路径，文件不在该目录内时返回null
     */
    private static String resolveInDirectory(String baseDir, String fileName) {
    	if (fileName == null) {
    		return null;
    	}
    	try {
    		File base = new File(baseDir).getCanonicalFile();
    		File target = new File(base, fileName).getCanonicalFile();
    		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
    			return null;
    		}
    	} catch (IOException e) {
    		return null;
    	}
    	// The returned path is the uncanonicalized base joined with the raw name, not the
    	// canonical target.
    	return baseDir + File.separator + fileName;
    }

   /**
    * Caches a row's child views so recycled rows skip findViewById.
    */
   static class ViewHolder {
	// 文件类型图片
	ImageView attachtTypeIv;
	// 文件名称文本框
	 TextView attachNameTv;
	}
}

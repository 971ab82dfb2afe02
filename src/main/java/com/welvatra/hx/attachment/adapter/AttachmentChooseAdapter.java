/*
 * Shows attachments in a grid with name, size and a picture. For image attachments it finds a
 * source, a local copy first and a server URL otherwise, and loads it through Universal Image
 * Loader. For other files, or images with no source, it cancels any pending load on the recycled
 * view and sets the file-type icon. The list can be replaced silently or with a redraw.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.common.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件网格适配器：图片显示缩略图（本地副本优先，否则取服务器地址），其他文件显示类型图标
 */
public class AttachmentChooseAdapter extends BaseAdapter {
	private Context context;
	private List<AttachmentBean> attachmentList = new ArrayList<AttachmentBean>();

	private ImageLoader imageLoader = ImageLoader.getInstance(); // 异步加载图片
	private DisplayImageOptions options;

	public AttachmentChooseAdapter(Context context) {
		this.context = context;
		// One placeholder covers loading, an empty URI and failure; decoded images are cached in
		// memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.file_picture_icon)
				.showImageForEmptyUri(R.drawable.file_picture_icon)
				.showImageOnFail(R.drawable.file_picture_icon)
				.cacheInMemory(true)
				.build();
		// The loader is a process-wide singleton, so it is set up once with default settings on
		// the application context, and later adapters reuse it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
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
		AttachmentBean bean = attachmentList.get(position);
		ImageView fileImg = (ImageView) convertView.findViewById(R.id.fileDefaultImage);
		((TextView) convertView.findViewById(R.id.fileNameView)).setText(bean.getFileName());
		((TextView) convertView.findViewById(R.id.fileSizeView)).setText(bean.getFileSize());

		String uri = null;
		if ("image/*".equals(bean.getIntentType())) {
			uri = imageUri(bean);
		}
		if (uri != null) {
			imageLoader.displayImage(uri, fileImg, options);
		} else {
			// Cancelling first stops a pending load for an earlier item from replacing the icon on
			// a recycled view.
			imageLoader.cancelDisplayTask(fileImg);
			fileImg.setImageResource(bean.getFileIcon());
		}
		return convertView;
	}

	// 图片地址：本地文件存在时用本地文件，否则用服务器路径
	private String imageUri(AttachmentBean bean) {
		// The app path is tried before the local path; a path counts only if the file exists on
		// disk.
		for (String path : new String[] { bean.getAppPath(), bean.getLocalPath() }) {
			if (path != null && path.length() > 0 && new File(path).exists()) {
				return "file://" + path;
			}
		}
		// The server path is preferred, with the file URL as fallback; null and empty both count
		// as missing.
		String url = bean.getServerPath();
		if (url == null || url.length() == 0) {
			url = bean.getFileUrl();
		}
		if (url == null || url.length() == 0) {
			return null;
		}
		if (url.indexOf("://") < 0) {
			// The saved ip preference takes priority, and Constants.IP is used only when none is
			// saved.
			String ip = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getString("ip", Constants.IP);
			url = "http://" + ip + (url.startsWith("/") ? "" : "/") + url;
		}
		return url;
	}

	/**
	 * 设置数据（不刷新）
	 */
	public void setAttachmentList(List<AttachmentBean> list) {
		// The caller must notify or redraw before the grid shows the new list.
		this.attachmentList = list;
	}

	/**
	 * 刷新数据
	 */
	public void dataNotifyChange(List<AttachmentBean> list) {
		this.attachmentList = list;
		notifyDataSetChanged();
	}

	/**
	 * 修改数据
	 */
	public void changeDataNotify(List<AttachmentBean> list) {
		// Same effect as dataNotifyChange.
		dataNotifyChange(list);
	}
}

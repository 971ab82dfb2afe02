/*
 * Adapts a list of picture paths to square thumbnail cells loaded by Universal Image Loader.
 * dataNotifyChange swaps in the list and redraws. getView reuses or builds an 80 dp center-cropped
 * ImageView and loads the server-relative thumbnail into it.
 */
package com.welvatra.hx.workring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvatra.hx.common.AppUtils;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.workring.bean.AttachmentUrlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作圈图片网格：每格一张缩略图
 */
public class AttachmentChooseAdapter extends BaseAdapter {
	private Context context;
	private List<AttachmentUrlBean> urlList = new ArrayList<AttachmentUrlBean>();
	private DisplayImageOptions options;

	public AttachmentChooseAdapter(Context context) {
		this.context = context;
		// The same placeholder shows while loading, for an empty URI and on failure; decoded
		// images are kept in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load1)
				.showImageForEmptyUri(R.drawable.load1).showImageOnFail(R.drawable.load1).cacheInMemory(true)
				.build();
	}

	/**
	 * 设置图片并刷新
	 */
	public void dataNotifyChange(List<AttachmentUrlBean> list) {
		// Keeps the caller's list itself; it must not be null, since getCount calls size on it.
		this.urlList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every cell is an ImageView built here, so a recycled view already has its size and crop
		// and only the image is reloaded.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			int size = AppUtils.dip2px(context, 80);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(Constants.IP_NOW + urlList.get(position).getThumbPath(), imageView,
				options);
		return imageView;
	}
}

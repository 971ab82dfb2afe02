/*
 * Shows attachment rows with name, size and a thumbnail picked from the file extension. Audio
 * ("arm" in any case), pdf, xls, ppt and doc get fixed icons. Anything else is loaded through
 * Universal Image Loader, from a local copy under Constants.SAVE_IMAGE_PATH when one exists,
 * otherwise over HTTP from the server ip stored in shared preferences. set_infoAttachList swaps
 * the list without a refresh, while changeDataNotify and dataNotifyChange swap it and notify the
 * view.
 */
package com.welvatra.hx.information.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件适配器
 */
public class InfoImageChooseAdapter extends BaseAdapter{
	private Context _context;
	private List<InfoAttachmentBean> _infoAttachList;
	
	/**
	 * ImageLoader.getInstance returns one process-wide loader, shared with anything else in the
	 * app that uses the library.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 异步加载图片
	private DisplayImageOptions options;
	
	private SharedPreferences sp;
	
	/**
	 * 构造器
	 * @param context
	 */
	public InfoImageChooseAdapter(Context context){
		this._context = context;
		this._infoAttachList = new ArrayList<InfoAttachmentBean>();
		
		// Shows a loading stub while fetching and a no-image drawable for an empty URI; RGB_565
		// uses two bytes per pixel, half of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.list_item_loading)
				.showImageForEmptyUri(R.drawable.list_item_noimage)
				.cacheInMemory()// 设置下载的图片是否缓存在内存
				.cacheOnDisc()// 设置下载的图片是否缓存在sdcard
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 创建DisplayImageOptions对象
		
		// The loader must be initialized before any displayImage call, so it is done here before
		// rows are bound.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// Supplies the "ip" key read in getView, which falls back to Constants.IP.
		sp = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * 总数
	 */
	@Override
	public int getCount() {
		return _infoAttachList.size();
	}

	/**
	 * 获取对象
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 列表项展示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoAttachmentBean infoAttachBean = _infoAttachList.get(position);
				
		// A new row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(_context).inflate(
				R.layout.info_attachment_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.fileImg = (ImageView) view.findViewById(R.id.fileDefaultImage);
		holder.fileNameView = (TextView) view.findViewById(R.id.fileNameView);
		holder.fileSizeView = (TextView) view.findViewById(R.id.fileSizeView);
		
		view.setTag(holder);
		holder.fileNameView.setText(infoAttachBean.getFileName());
		holder.fileSizeView.setText(infoAttachBean.getFileSize());
		// Only the audio check ignores case; the others match lowercase exactly, so "PDF" falls
		// through to the image branch.
		if("arm".equalsIgnoreCase(infoAttachBean.getFileExt())){
			holder.fileImg.setBackgroundResource(R.drawable.file_audio_icon);
		}else if("pdf".equals(infoAttachBean.getFileExt())) {
			holder.fileImg.setBackgroundResource(R.drawable.file_pdf_icon);
		}else if("xls".equals(infoAttachBean.getFileExt())) {
			holder.fileImg.setBackgroundResource(R.drawable.file_xls_icon);
		}else if("ppt".equals(infoAttachBean.getFileExt())) {
			holder.fileImg.setBackgroundResource(R.drawable.file_ppt_icon);
		}else if("doc".equals(infoAttachBean.getFileExt())) {
			holder.fileImg.setBackgroundResource(R.drawable.file_word_icon);
		}else {
			// The local path joins SAVE_IMAGE_PATH and the file name by plain concatenation, so
			// the constant has to end with a separator for the lookup to find the file.
			File fileImg = new File(Constants.SAVE_IMAGE_PATH + infoAttachBean.getFileName());
			if(fileImg.exists()){
				imageLoader.displayImage("file://" + Constants.SAVE_IMAGE_PATH + infoAttachBean.getFileName(), holder.fileImg, options);
			}else{
				String ip = sp.getString("ip", Constants.IP);
				imageLoader.displayImage("http://" + ip + infoAttachBean.getFileUrl(), holder.fileImg, options);
			}
		}
		return view;
	}
	
	
	/**
	 * 图片对象
	 * 
	 */
   private class ViewHolder{
	   private ImageView fileImg;
	
	   private TextView fileNameView;
	
	   private TextView fileSizeView;
   }

	public Context get_context() {
		return _context;
	}

	public void set_context(Context _context) {
		this._context = _context;
	}

	public List<InfoAttachmentBean> get_infoAttachList() {
		return _infoAttachList;
	}

	public void set_infoAttachList(
			List<InfoAttachmentBean> attachList) {
		// Replaces the list without notifying; call notifyDataSetChanged or use changeDataNotify
		// afterwards.
		this._infoAttachList = attachList;
	}
	
	/**
	 * 修改数据
	 * 
	 * @param attachList
	 *            :附件列表
	 */
	public void changeDataNotify(List<InfoAttachmentBean> attachList) {
		// changeDataNotify and dataNotifyChange behave the same: swap the list reference, then
		// redraw the rows.
		this._infoAttachList = attachList;
		this.notifyDataSetChanged();
	}

	/**
	 * 刷新数据
	 * 
	 * @param data
	 */
	public void dataNotifyChange(List<InfoAttachmentBean> data) {
		this._infoAttachList = data;
		this.notifyDataSetChanged();
	}	
	
	
}

/*
 * Displays InformationBean rows in one layout and chooses the fields by messageType. Type 0 shows
 * the sender name, the read state and the avatar. Types 1 and 2 show the received user and load
 * the avatar only when that user is not blank. Avatars are loaded as local files named by the last
 * path segment of the bean's avatar value. getShowTime shortens times relative to today, and
 * setDataChanged swaps the list and redraws.
 */
package com.welvatra.hx.information.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.information.pojo.InformationBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**  
 * 普通信息列表适配器  
 *   
 */
public class InfoListAdapter extends BaseAdapter {
	private Context context;
	private int messageType;
	private List<InformationBean> informationList;
	/**
	 * Shared loader singleton; the three-argument constructor initialises it with a default
	 * configuration before any row is drawn.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Only this constructor sets the list and the display options. Rows show the default avatar
	 * while loading and for an empty URI, are cached in memory and on disk, and are drawn with a
	 * corner radius of 10.
	 */
	public InfoListAdapter(Context context,List<InformationBean> infoslist,int messageType){
		this.messageType=messageType;
		this.context=context;
		this.informationList=infoslist;
		//初始化头像等图片信息
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_avatar1)//在ImageView加载显示过程中图片
			.showImageForEmptyUri(R.drawable.default_avatar1)//图片Uri为空或是错误的时候显示图片
			. cacheInMemory() //设置下载的图片是否缓存在内存中
			.cacheOnDisc()  //设置下载的图片是否缓存在SDCard中
			.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	/**
	 * Leaves the list and options unset and messageType at 0, so getCount needs setDataChanged to
	 * supply a list first.
	 */
	public InfoListAdapter(Context context) {
		this.context=context;
	}

	@Override
	public int getCount() {
		return informationList.size();
	}

	@Override
	public Object getItem(int position) {
		return informationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		InformationBean bean = informationList.get(position);
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.infolist_item, null);
			holder=new ViewHolder();
			holder.infoTitleTv=(TextView) convertView.findViewById(R.id.infoTitleTv);
			holder.personalPortraitIv=(ImageView) convertView.findViewById(R.id.personalPortraitIv);
			holder.userNameTv=(TextView) convertView.findViewById(R.id.userNameTv);
			holder.infoDetailTv=(TextView) convertView.findViewById(R.id.infoDetailTv);
			holder.infoReceivedTimeTv=(TextView) convertView.findViewById(R.id.infoReceivedTimeTv);
			holder.isReadIv=(ImageView) convertView.findViewById(R.id.isReadIv1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(messageType==0){//消息列表展示
			holder.userNameTv.setText(bean.getUserName());
			holder.infoTitleTv.setText(bean.getTitle());
			holder.infoDetailTv.setText(bean.getContent());
			imageLoader.displayImage("file://"+Constants.SAVE_IMAGE_PATH+"HeadAvatar/"
					+bean.getAvatar().substring(bean.getAvatar().lastIndexOf("/")+1, bean.getAvatar().length()),holder.personalPortraitIv,options);
			holder.infoReceivedTimeTv.setText(getShowTime(bean.getReceivedTime()));
			if("1".equals(bean.getIsMark())){//标记为重要的信息
			}else{
			}
			// Only isRead "2" counts as read. Colours and the unread marker are set in both
			// branches, so a recycled row never keeps the previous row's look.
			if("2".equals(bean.getIsRead())){//已读信息
				holder.userNameTv.setTextColor(Color.GRAY);
				holder.infoDetailTv.setTextColor(Color.GRAY);
				holder.infoTitleTv.setTextColor(Color.GRAY);
				holder.isReadIv.setVisibility(View.GONE);
			}else{//未读信息
				holder.userNameTv.setTextColor(Color.BLACK);
				holder.infoDetailTv.setTextColor(Color.BLACK);
				holder.infoTitleTv.setTextColor(Color.BLACK);
				holder.isReadIv.setVisibility(View.VISIBLE);
			}
			if("1".equals(bean.getHasAttachment())){//带附件的信息

			}else{//不带附件的信息

			}
		}else if(messageType==1||messageType==2){//通知,我的申请列表展示
			holder.userNameTv.setText(bean.getReceivedUser());
			holder.infoTitleTv.setText(bean.getTitle());
			holder.infoDetailTv.setText(bean.getContent());
			holder.infoReceivedTimeTv.setText(getShowTime(bean.getReceivedTime()));
			// The avatar is loaded only when the trimmed received user has at least one character.
			if(bean.getReceivedUser().trim().length()!=0&&bean.getReceivedUser().trim().length()>=1){
				imageLoader.displayImage("file://"+Constants.SAVE_IMAGE_PATH+"HeadAvatar/"
						+bean.getAvatar().substring(bean.getAvatar().lastIndexOf("/")+1, bean.getAvatar().length()),holder.personalPortraitIv,options);
			}
			holder.infoReceivedTimeTv.setText(getShowTime(bean.getReceivedTime()));
		}
		return convertView;
	}
	/**
	 * 获取展示数据的方法
	 * @param time
	 * @return
	 */
	private String getShowTime(String time){
		StringBuffer showDate = new StringBuffer();
		// A new formatter per call yields today's yyyy-MM-dd in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String mDateTime = sdf.format(new Date());
		if (mDateTime.equals(time.substring(0, 10))) {
			showDate.append(time.substring(11, 16));
		} else if (mDateTime.substring(0, 7).equals(time.substring(0, 7))) {
			showDate.append(time.substring(8, 10) + "日");
		} else if (mDateTime.substring(0, 4).equals(time.substring(0, 4))) {
			showDate.append(time.substring(5, 7) + "月" + time.substring(8, 10)
					+ "日");
		} else {
			showDate.append(time.substring(0, 4) + "年" + time.substring(5, 7)
					+ "月" + time.substring(8, 10) + "日");
		}
		return showDate.toString();
	}
	/**
	 * Replaces the list and notifies, so the list view redraws with the new rows.
	 */
	public void setDataChanged(List<InformationBean> list){
		this.informationList=list;
		this.notifyDataSetChanged();
	}
	static class ViewHolder {
		ImageView isMarkIv;//是否标记
		ImageView personalPortraitIv;//个人头像
		ImageView isReadIv;//是否已读
		TextView userNameTv;//消息来源的用户名称
		TextView infoTitleTv;//消息标题
		TextView infoDetailTv;//消息内容
		TextView infoReceivedTimeTv;//消息接收时间
		TextView isAttachmentImg;//是否带附件
	}
}

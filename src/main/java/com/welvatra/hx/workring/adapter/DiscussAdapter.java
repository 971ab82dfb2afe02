/*
 * Binds a list of comment beans to list rows, one row per bean. setDataChanged swaps in a new list
 * and triggers a refresh. getView then inflates or reuses a row, caches its child views in a
 * ViewHolder kept as the row's tag, and fills in the name, content, time, like count, like state,
 * a sex icon and a rounded avatar. Tapping a row reopens the current activity's intent with extras
 * that mark a reply to that comment.
 */
package com.welvatra.hx.workring.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.workring.bean.DiscussBean;
import com.welvatra.hx.workring.view.ItemPopWindow;

import java.util.ArrayList;
import java.util.List;

/*
 * 评论列表的adapter
 */
public class DiscussAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 until setDataChanged runs; setDataChanged replaces this
	 * reference, so the caller's list is the one shown.
	 */
	private List<DiscussBean> discussBeans = new ArrayList<DiscussBean>();
	
	/**
	 * Built once in the constructor and shared by every avatar request.
	 */
	private DisplayImageOptions options;

	/**
	 * A field rather than a local, so it holds the holder of whichever row was bound last.
	 */
	ViewHolder viewHolder;
	private String jokeid = "";
	// 添加删除弹框button
	private ItemPopWindow deletePopWindow;
	

	public DiscussAdapter(Context context) {
		mContext = context;

		// The stub avatar shows while loading and for an empty URI; images are cached in memory
		// and on disc and drawn with corner radius 100.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar1)
				.showImageForEmptyUri(R.drawable.default_avatar1).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(100))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	@Override
	public int getCount() {
		return discussBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values, so callers cannot reach beans through them.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row: inflate one and look up its children
		// once.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.itemview_discuss, null);
			viewHolder = new ViewHolder();
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.tvDetail = (TextView) convertView
					.findViewById(R.id.tvDetial);
			viewHolder.nickName = (TextView) convertView
					.findViewById(R.id.nickName);
			viewHolder.nName = (TextView) convertView.findViewById(R.id.nNick);
			viewHolder.cbLike = (CheckBox) convertView.findViewById(R.id.cbZan);
			viewHolder.ivUserIcon = (ImageView) convertView
					.findViewById(R.id.ivUserIcon);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row keeps the previous position's values, so each setter below overwrites
			// them for this position.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 显示头像
				ImageLoader.getInstance().displayImage(
						Constants.IP_NOW
								+ discussBeans.get(position).getSelfPhoto(),
						viewHolder.ivUserIcon, options);
		// The listener is set again on every bind because it captures this position. The cast
		// requires mContext to be an Activity, whose own intent is copied so the same screen opens
		// with the reply extras.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点评论 → 同一话题的评论页回复这条评论
				Intent intent = new Intent(((Activity) mContext).getIntent());
				intent.putExtra("isComment", "1");
				intent.putExtra("commentid", discussBeans.get(position).getId());
				mContext.startActivity(intent);
			}
		});
		// A null or empty praise count is written back into the bean as "0", so the checkbox shows
		// 0 and later binds see "0".
		if(null == discussBeans.get(position).getPraiseNumber() || "".equals(discussBeans.get(position).getPraiseNumber())){
			discussBeans.get(position).setPraiseNumber("0");
		}
		viewHolder.cbLike.setText(discussBeans.get(position).getPraiseNumber());
		viewHolder.cbLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The same write-back applies to the nickname: null or empty becomes "0".
		if(null == discussBeans.get(position).getNickName() || "".equals(discussBeans.get(position).getNickName())){
			discussBeans.get(position).setNickName("0");
		}
		Drawable drawable = null;
		if(!"".equals(discussBeans.get(position).getnName()) && discussBeans.get(position).getnName() != null){
			viewHolder.tvUserName.setText(discussBeans.get(position).getNickName());
		}
		else
		viewHolder.tvUserName.setText(discussBeans.get(position).getNickName());
		viewHolder.tvDetail.setText(discussBeans.get(position).getContent());
		viewHolder.nickName.setText(discussBeans.get(position).getTime());
		viewHolder.nName.setText(discussBeans.get(position).getnName());		ImageLoader.getInstance().displayImage(Constants.IP_NOW+discussBeans.get(position).getSelfPhoto(), viewHolder.ivUserIcon, options);
		// Sex "1" puts the woman icon left of the name, "0" the man icon, and null clears it.
		// setBounds is needed because setCompoundDrawables draws using the drawable's bounds. Any
		// other value keeps the icon the recycled row already had.
		if (discussBeans.get(position).getSex() != null
				&& "1".equals(discussBeans.get(position).getSex())) {
			drawable = mContext.getResources().getDrawable(R.drawable.woman);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.tvUserName.setCompoundDrawables(drawable, null, null,
					null);
		} else if (discussBeans.get(position).getSex() != null
				&& "0".equals(discussBeans.get(position).getSex())) {
			drawable = mContext.getResources().getDrawable(R.drawable.man);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.tvUserName.setCompoundDrawables(drawable, null, null,
					null);
		} else if (discussBeans.get(position).getSex() == null) {
			viewHolder.tvUserName.setCompoundDrawables(null, null, null, null);
		}


		// 设置该用户是否赞过
		if ("1".equals(discussBeans.get(position).getIsChecked())) {
			viewHolder.cbLike.setChecked(true);
		} else {
			viewHolder.cbLike.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvUserName; // 用户名
		TextView tvDetail; // 评论内容
		CheckBox cbLike; // 点赞
		ImageView ivUserIcon;
		TextView nickName;// 时间
		TextView nName;// 名字
	}

	/**
	 * 更新评论数据
	 *
	 * @param discussBeans
	 */
	public void setDataChanged(List<DiscussBean> discussBeans, String jokeid) {
		// notifyDataSetChanged makes the list view query getCount and getView again for the new
		// data.
		this.discussBeans = discussBeans;
		this.jokeid = jokeid;
		notifyDataSetChanged();
	}
}

/*
 * Feeds a list of PersonBean to a list view, one row per person with a rounded avatar and a name.
 * Avatars come from local files through the universal image loader. The file is named after the
 * last segment of each person's avatar path, in a HeadAvatar folder under
 * Constants.SAVE_IMAGE_PATH. dataNotifyChange swaps in a whole new list and redraws the rows.
 */
package com.welvatra.hx.crms.contact.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组成员列表（头像、姓名；与 GroupManaAdapter 同一行布局，不显示移入按钮）
 */
public class GroupPersonAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	//分组成员数据列表
	private List<PersonBean> m_personList = new ArrayList<PersonBean>();

	public GroupPersonAdapter(Context context, List<PersonBean> m_personList) {
		this.m_personList = m_personList;
		this.layoutInflater = LayoutInflater.from(context);
		// Placeholder while loading, a fallback for an empty URI, memory and disk caching,
		// 10-pixel rounded corners and integer-factor downsampling.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_portrait).showImageForEmptyUri(R.drawable.default_avatar).cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(10)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// Initialises the shared ImageLoader singleton with default settings each time an adapter
		// is built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * 换成新的数据并刷新
	 */
	public void dataNotifyChange(List<PersonBean> m_personList) {
		// Keeps a reference to the caller's list rather than copying it, as the constructor does.
		this.m_personList = m_personList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_personList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent. A recycled row is reused, and its child views are looked
			// up again on every call.
			convertView = layoutInflater.inflate(R.layout.activity_group_mana_item, null);
		}
		ImageView headImg = (ImageView) convertView.findViewById(R.id.imgGroupManaFlag);
		TextView nameTxt = (TextView) convertView.findViewById(R.id.txtGroupManaName);
		Button moveInBtn = (Button) convertView.findViewById(R.id.btnGroupManaMove);
		// Shares the group-management row layout, so the move-in button is hidden on every row,
		// recycled rows included.
		moveInBtn.setVisibility(View.GONE);
		PersonBean bean = m_personList.get(position);
		String avatar = bean.getAvatar() == null ? "" : bean.getAvatar();
		imageLoader.displayImage("file://" + Constants.SAVE_IMAGE_PATH + "HeadAvatar/"
				+ avatar.substring(avatar.lastIndexOf("/") + 1), headImg, options);
		nameTxt.setText(bean.getName());
		return convertView;
	}
}

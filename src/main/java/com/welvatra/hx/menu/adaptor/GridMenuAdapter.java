/*
 * Feeds a grid of menu entries. Each cell is either inflated from view_grid_menu_item or reused
 * from a recycled cell, then filled with the entry's icon and label, plus a numeric badge that
 * shows only when the entry's count is above zero. Only the two-argument constructor sets the list
 * and inflater that the other methods read.
 */
package com.welvatra.hx.menu.adaptor;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.menu.pojo.MenuBean;

import java.util.List;

public class GridMenuAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<MenuBean> menuList;

	public GridMenuAdapter(Activity activity, List<MenuBean> menuList) {
		super();
		this.menuList = menuList;
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
	}

	public GridMenuAdapter() {
		super();
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than any identity of the
		// entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuBean menu = menuList.get(position);
		// A recycled cell still carries the previous entry's icon, text and badge visibility, so
		// every one of them is set again below.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.view_grid_menu_item,
					null);
		}
		ImageView menu_iconImg = (ImageView) convertView
				.findViewById(R.id.menu_iconImg);
		TextView menu_labelTv = (TextView) convertView
				.findViewById(R.id.menu_labelTv);
		TextView menu_badgeTv = (TextView) convertView
				.findViewById(R.id.badgeTv);
		LinearLayout menu_badgeFrame = (LinearLayout) convertView
				.findViewById(R.id.menu_badgeFrame);
		menu_labelTv.setTextColor(Color.BLACK);

		menu_iconImg.setImageResource(menu.getImgId());
		menu_labelTv.setText(menu.getLable());
		// A count of zero or below hides the whole badge frame; for a count of 5 the badge reads
		// "5".
		if (menu.getDesc() > 0) {
			menu_badgeTv.setText(menu.getDesc() + "");
			menu_badgeFrame.setVisibility(View.VISIBLE);
		} else {
			menu_badgeFrame.setVisibility(View.GONE);
		}
		return convertView;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}

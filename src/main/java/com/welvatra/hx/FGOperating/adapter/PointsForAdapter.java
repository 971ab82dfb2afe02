/*
 * Feeds a list widget with exchangeable items, each row showing an image, title, content, required
 * points, an optional gjq amount and an exchange button. The constructor sets up the shared
 * ImageLoader singleton with display options: memory and disc caching, corners rounded by 10, and
 * in-sample scaling. getView loads each item's image through that singleton using those options.
 * Data arrives through setDataChanged, and tapping a row's button opens ExChangeActivity with that
 * row's bean as the "bean" extra.
 */
package com.welvatra.hx.FGOperating.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.welvatra.hx.FGOperating.activity.ExChangeActivity;
import com.welvatra.hx.FGOperating.bean.PointsForBean;

import java.util.ArrayList;
import java.util.List;

public class PointsForAdapter extends BaseAdapter {

	private Context context;
	private List<PointsForBean> pointsForlist = new ArrayList<PointsForBean>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public PointsForAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		// The singleton is initialised here, before any displayImage call that getView makes.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
	}

	public int getCount() {
		return pointsForlist.size();
	}

	public Object getItem(int position) {
		return pointsForlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final PointsForBean bean = pointsForlist.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fg_pointsfor_activity_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.pointsfor_img);
			holder.titile = (TextView) convertView.findViewById(R.id.title_tv);
			holder.content = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.points = (TextView) convertView.findViewById(R.id.points_tv);
			holder.gjq = (TextView) convertView.findViewById(R.id.gjq_tv);
			holder.exchangeBtn = (Button) convertView
					.findViewById(R.id.exchange_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titile.setText(bean.getIntegralExchangeTitle());
		holder.content.setText(bean.getIntegralExchangeContent());
		// For example, an integralNeed of "200" displays as 积分：200分.
		holder.points.setText("积分：" + bean.getIntegralNeed() + "分");
		// The gjq text shows only when couponNeed is neither null nor empty; for example, "3"
		// displays as /3张. Otherwise the view is set to GONE so it takes no space, which also
		// clears text a recycled row may still hold from an earlier item.
		if (bean.getCouponNeed()!=null&&!"".equals(bean.getCouponNeed())) {
			holder.gjq.setText("/" + bean.getCouponNeed()+"张");
			holder.gjq.setVisibility(View.VISIBLE);
		}else {
			holder.gjq.setVisibility(View.GONE);
		}
		
		
		ImageLoader.getInstance().displayImage(
				bean.getImage(), holder.imageView, options);
		// A new listener is attached on every bind, so a recycled button opens the exchange screen
		// for the bean of the current position. The bean travels in the Intent as a Serializable.
		holder.exchangeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(context, ExChangeActivity.class);
				intent.putExtra("bean", bean);
				context.startActivity(intent);
				
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView titile;
		TextView content;
		TextView points;
		TextView gjq;
		Button exchangeBtn;
	}

	/**
	 * Holds the caller's list by reference and triggers a redraw.
	 */
	public void setDataChanged(List<PointsForBean> pointsForlist) {
		this.pointsForlist = pointsForlist;
		notifyDataSetChanged();
	}
}

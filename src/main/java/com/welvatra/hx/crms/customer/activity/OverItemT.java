/*
 * Builds a Baidu map overlay with one marker for each customer that has both coordinates. On a tap
 * it fills CustomLabelActivity's shared popup view with that customer's name and address and
 * anchors the popup above the marker. The constructor must finish filling mGeoList before calling
 * populate, which reads the items through size and createItem.
 */
package com.welvatra.hx.crms.customer.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.chinamobile.salary.R;
import com.welvatra.hx.crms.customer.bean.CustomerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户标注覆盖物：每个有经纬度的客户一个标注，点击标注在其上方弹出客户名称和地址
 */
public class OverItemT extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	public OverItemT(Drawable marker, Context context, List<CustomerBean> customerList) {
		// boundCenterBottom anchors the marker image at its bottom middle, so the marker's tip
		// sits on the point.
		super(boundCenterBottom(marker));
		for (CustomerBean bean : customerList) {
			// 没有经纬度的客户不标注
			if (bean.getLatitude() == null || "".equals(bean.getLatitude()) || bean.getLongitude() == null
					|| "".equals(bean.getLongitude())) {
				continue;
			}
			// GeoPoint takes integer microdegrees, so each coordinate is multiplied by 1E6.
			// Example: latitude "39.9" becomes 39900000.
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(bean.getLatitude()) * 1E6),
					(int) (Double.parseDouble(bean.getLongitude()) * 1E6));
			mGeoList.add(new OverlayItem(point, bean.getUserName(), bean.getAddress()));
		}
		// Has to run after the list is complete, because the overlay reads its items only at this
		// point.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int index) {
		// 在标注上方显示客户名称和地址
		OverlayItem item = mGeoList.get(index);
		// Reads static views of CustomLabelActivity, so that activity must have set mPopView and
		// m_mapView before any marker is tapped.
		View popView = CustomLabelActivity.mPopView;
		((TextView) popView.findViewById(R.id.popviewName)).setText(item.getTitle());
		((TextView) popView.findViewById(R.id.popviewAddress)).setText(item.getSnippet());
		// Moves the popup to the tapped point, bottom-centred so it sits above the marker.
		// Returning true consumes the tap.
		CustomLabelActivity.m_mapView.updateViewLayout(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, item.getPoint(),
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.VISIBLE);
		return true;
	}
}

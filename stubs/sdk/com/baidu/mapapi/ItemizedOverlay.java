/*
 * 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：一组标注的覆盖物。子类实现 createItem/size，
 * 数据变化后调用 populate()；标注图标以底边中点对准位置绘制，点中图标时回调 onTap(int)。
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();
	private int focused = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
		if (defaultMarker != null && defaultMarker.getBounds().isEmpty())
			boundCenterBottom(defaultMarker);
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** 重新读取所有标注 */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public Item getFocus() {
		return focused >= 0 && focused < items.size() ? items.get(focused) : null;
	}

	public void setFocus(Item item) {
		focused = items.indexOf(item);
	}

	/** 点中第 index 个标注，子类覆写 */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			projection.toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(geoPoint, null);
		Point p = new Point();
		// 后画的在上面，先从后往前找
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(items.get(i));
			if (marker == null)
				continue;
			projection.toPixels(items.get(i).getPoint(), p);
			Rect r = new Rect(marker.getBounds());
			r.offset(p.x, p.y);
			if (r.contains(tap.x, tap.y)) {
				focused = i;
				return onTap(i);
			}
		}
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable m = item.getMarker(0);
		if (m != null && m.getBounds().isEmpty())
			boundCenterBottom(m);
		return m != null ? m : defaultMarker;
	}

	/** 让图标的底边中点落在 (0,0) */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	/** 让图标的中心落在 (0,0) */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}
}

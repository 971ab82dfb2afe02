/*
 * 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：经纬度与屏幕像素的换算。
 * 以 MapView 中心为原点的等距近似：每度经度 256×2^zoom/360 像素，纬度再除以中心纬度的余弦。
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** 经纬度 → 屏幕坐标（相对 MapView 左上角） */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = mapView.getMapCenter();
		double pxLon = pixelsPerDegreeLon();
		double pxLat = pixelsPerDegreeLat(c);
		// The mapping is linear about the current centre, while the map library uses a Mercator
		// projection, so points far from the centre land on different pixels here than on a real
		// map.
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) / 1E6 * pxLon);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) / 1E6 * pxLat);
		return out;
	}

	/** 屏幕坐标 → 经纬度 */
	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double lon = c.getLongitudeE6() / 1E6 + (x - mapView.getWidth() / 2.0) / pixelsPerDegreeLon();
		double lat = c.getLatitudeE6() / 1E6 - (y - mapView.getHeight() / 2.0) / pixelsPerDegreeLat(c);
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	/** 距离（米）→ 像素 */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters / 111320.0 * pixelsPerDegreeLon());
	}

	private double pixelsPerDegreeLon() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel()) / 360.0;
	}

	private double pixelsPerDegreeLat(GeoPoint c) {
		double cos = Math.cos(Math.toRadians(c.getLatitudeE6() / 1E6));
		return pixelsPerDegreeLon() / Math.max(cos, 0.01);
	}
}

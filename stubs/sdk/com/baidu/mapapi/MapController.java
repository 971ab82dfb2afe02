/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：地图控制器，改变 MapView 的中心与缩放级别。 */
package com.baidu.mapapi;

public class MapController {

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** 设置缩放级别（3～19），返回实际级别 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/**
	 * Moves the centre at once, exactly like setCenter, while the map library pans there with an
	 * animation.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	public boolean zoomIn() {
		int old = mapView.getZoomLevel();
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mapView.getZoomLevel();
		return setZoom(old - 1) != old;
	}
}

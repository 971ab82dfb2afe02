/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：ItemizedOverlay 中的一个标注（位置、标题、说明、图标）。 */
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/** 单独的图标；null 时用 ItemizedOverlay 的默认图标 */
	public void setMarker(Drawable marker) {
		this.mMarker = marker;
	}

	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}

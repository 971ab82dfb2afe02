/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：覆盖物基类，MapView 依次绘制并把点击交给它。 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	/** 绘制覆盖物；shadow 为 true 时绘制阴影层（替身只用 false 调用一次） */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** 地图被点击，返回 true 表示已处理 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/** 触摸事件，返回 true 表示已处理 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}

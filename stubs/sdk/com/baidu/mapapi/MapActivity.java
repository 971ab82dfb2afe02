/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：放置 MapView 的 Activity 基类。 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	private BMapManager mapManager;

	/** 绑定地图管理器，须在查找 MapView 之前调用 */
	public boolean initMapActivity(BMapManager manager) {
		this.mapManager = manager;
		return true;
	}

	/** 是否显示路线（统计用） */
	protected abstract boolean isRouteDisplayed();
}

/*
 * 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：地图引擎管理器。不校验 key，
 * 只持有一个 MKLocationManager，start()/stop() 开关其位置回调。
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private Context context;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** key 不校验，监听器从不回调错误 */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		getLocationManager().resume();
		return true;
	}

	public boolean stop() {
		if (locationManager != null)
			locationManager.pause();
		return true;
	}

	public void destroy() {
		stop();
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null)
			locationManager = new MKLocationManager(context);
		return locationManager;
	}
}

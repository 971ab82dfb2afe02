/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：MKLocationManager 的位置回调接口。 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	/** 在主线程回调新的位置 */
	void onLocationChanged(Location location);
}

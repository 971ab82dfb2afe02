/* 百度定位 SDK（com.baidu.location）的替身（stand-in）：定位结果回调（在主线程）。替身从不回调 onReceivePoi。 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}

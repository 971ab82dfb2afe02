/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：网络与授权状态回调（替身不会出错，因此从不回调）。 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}

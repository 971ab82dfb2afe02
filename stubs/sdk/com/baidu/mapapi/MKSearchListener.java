/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：MKSearch 的检索结果回调。替身只回调 onGetAddrResult。 */
package com.baidu.mapapi;

public interface MKSearchListener {

	/** 地址反查结果，iError 为 0 表示成功 */
	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetRGCShareUrlResult(String url, int iError);

	void onGetSuggestionResult(MKSuggestionResult result, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}

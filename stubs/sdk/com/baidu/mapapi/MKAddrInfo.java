/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：地址反查结果。 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKAddrInfo {

	/** 查询的点 */
	public GeoPoint geoPt;
	/** 中文地址 */
	public String strAddr;
	/** 附近的兴趣点 */
	public ArrayList<MKPoiInfo> poiList;
}

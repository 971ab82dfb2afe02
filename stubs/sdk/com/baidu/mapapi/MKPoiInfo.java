/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：兴趣点（名称、地址、位置）。 */
package com.baidu.mapapi;

public class MKPoiInfo {

	public String name;
	public String address;
	public GeoPoint pt;
}

/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：检索结果类型，替身只做地址反查，此结果从不产生。 */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}

/* 百度定位 SDK（com.baidu.location）的替身（stand-in）：一次定位结果（纬度、经度，度）。 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private long time;

	BDLocation(double latitude, double longitude, long time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 定位时间（毫秒） */
	public long getTime() {
		return time;
	}
}

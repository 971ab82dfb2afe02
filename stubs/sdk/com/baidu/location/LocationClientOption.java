/* 百度定位 SDK（com.baidu.location）的替身（stand-in）：定位参数。替身只用 openGps 和 scanSpan。 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps = false;
	String addrType = "";
	String coorType = "gcj02";
	int scanSpan = 0;
	boolean disableCache = false;

	public LocationClientOption() {
	}

	/** 是否使用 GPS 定位源 */
	public void setOpenGps(boolean open) {
		this.openGps = open;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** 坐标系（替身不做坐标转换，原样给出系统坐标） */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 定时定位的间隔（毫秒） */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		this.disableCache = disable;
	}
}

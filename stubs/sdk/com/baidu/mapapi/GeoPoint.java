/* 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：经纬度点，以百万分之一度（微度）的整数保存。 */
package com.baidu.mapapi;

public class GeoPoint {

	private int latitudeE6;
	private int longitudeE6;

	/** 纬度在前，经度在后，均为微度（度 × 1E6） */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public void setLatitudeE6(int latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint))
			return false;
		GeoPoint p = (GeoPoint) o;
		return p.latitudeE6 == latitudeE6 && p.longitudeE6 == longitudeE6;
	}

	@Override
	public int hashCode() {
		return latitudeE6 * 31 + longitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint: Latitude: " + latitudeE6 + ", Longitude: " + longitudeE6;
	}
}

/*
 * Serializable description of one exchangeable item as PointsForAdapter renders it: title,
 * content, integralNeed, image and couponNeed, plus an id and addTime. Because it is Serializable,
 * the adapter can put the whole bean into an Intent extra for ExChangeActivity.
 */
package com.welvatra.hx.FGOperating.bean;

import java.io.Serializable;

public class PointsForBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String integralExchangeId = "";
	private String integralExchangeTitle = "";
	private String integralExchangeContent = "";
	private String integralNeed = "";
	/**
	 * PointsForAdapter passes this value directly to ImageLoader.displayImage as the image source.
	 */
	private String image = "";
	/**
	 * PointsForAdapter shows the gjq part of a row only when this value is non-empty, so leaving
	 * it as "" hides that part.
	 */
	private String couponNeed = "";
	private String addTime = "";

	
	

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCouponNeed() {
		return couponNeed;
	}

	public void setCouponNeed(String couponNeed) {
		this.couponNeed = couponNeed;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getIntegralExchangeId() {
		return integralExchangeId;
	}

	public void setIntegralExchangeId(String integralExchangeId) {
		this.integralExchangeId = integralExchangeId;
	}

	public String getIntegralExchangeTitle() {
		return integralExchangeTitle;
	}

	public void setIntegralExchangeTitle(String integralExchangeTitle) {
		this.integralExchangeTitle = integralExchangeTitle;
	}

	public String getIntegralExchangeContent() {
		return integralExchangeContent;
	}

	public void setIntegralExchangeContent(String integralExchangeContent) {
		this.integralExchangeContent = integralExchangeContent;
	}

	public String getIntegralNeed() {
		return integralNeed;
	}

	public void setIntegralNeed(String integralNeed) {
		this.integralNeed = integralNeed;
	}

}

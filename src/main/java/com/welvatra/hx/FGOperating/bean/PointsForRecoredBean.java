/*
 * Serializable row of exchange history as displayed by PointsFoRecordrAdapter. It holds a title,
 * cost, time and status code, plus an id that the adapter does not display. All five fields are
 * strings that start empty.
 */
package com.welvatra.hx.FGOperating.bean;

import java.io.Serializable;

public class PointsForRecoredBean  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String integralExchangeId = "";
	private String integralExchangeTitle = "";
	/**
	 * Displayed as-is in the row's points column, with no formatting added.
	 */
	private String integralCost = "";
	private String integralExchangeTime = "";
	/**
	 * PointsFoRecordrAdapter maps "0", "1" and "2" to approved, pending review and not approved
	 * labels, and compares this value with equals.
	 */
	private String integralExchangeStatus = "";
	
	
	public String getIntegralExchangeTitle() {
		return integralExchangeTitle;
	}
	public void setIntegralExchangeTitle(String integralExchangeTitle) {
		this.integralExchangeTitle = integralExchangeTitle;
	}
	public String getIntegralExchangeTime() {
		return integralExchangeTime;
	}
	public void setIntegralExchangeTime(String integralExchangeTime) {
		this.integralExchangeTime = integralExchangeTime;
	}
	public String getIntegralExchangeId() {
		return integralExchangeId;
	}
	public void setIntegralExchangeId(String integralExchangeId) {
		this.integralExchangeId = integralExchangeId;
	}
	public String getIntegralCost() {
		return integralCost;
	}
	public void setIntegralCost(String integralCost) {
		this.integralCost = integralCost;
	}
	public String getIntegralExchangeStatus() {
		return integralExchangeStatus;
	}
	public void setIntegralExchangeStatus(String integralExchangeStatus) {
		this.integralExchangeStatus = integralExchangeStatus;
	}
	
}

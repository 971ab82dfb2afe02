/*
 * Serializable record of an integral's id, title, time and status, all strings that default to
 * empty. Nothing here converts or checks the values, and the status stays plain text with no label
 * mapping of its own.
 */
package com.welvatra.hx.FGOperating.bean;

import java.io.Serializable;

public class UploadRecoredBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String integralId = "";
	private String integralTitle = "";
	private String integralTime = "";
	private String integralStatus = "";
	public String getIntegralId() {
		return integralId;
	}
	public void setIntegralId(String integralId) {
		this.integralId = integralId;
	}
	public String getIntegralTitle() {
		return integralTitle;
	}
	public void setIntegralTitle(String integralTitle) {
		this.integralTitle = integralTitle;
	}
	public String getIntegralTime() {
		return integralTime;
	}
	public void setIntegralTime(String integralTime) {
		this.integralTime = integralTime;
	}
	public String getIntegralStatus() {
		return integralStatus;
	}
	public void setIntegralStatus(String integralStatus) {
		this.integralStatus = integralStatus;
	}
	
	
}

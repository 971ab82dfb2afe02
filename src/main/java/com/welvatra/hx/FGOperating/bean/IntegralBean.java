/*
 * Serializable holder for an integral's id and title. Both start as empty strings, so the getters
 * return "" rather than null until a setter runs.
 */
package com.welvatra.hx.FGOperating.bean;

import java.io.Serializable;

public class IntegralBean implements Serializable {
	

	private static final long serialVersionUID = 1L;
	private String integralId = "";
	private String integralTitle = "";
	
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
	
	
}

/*
 * Serializable record of one exchange rule, holding its title, id, content and integralNeed as
 * strings. Each field defaults to an empty string. Values such as integralNeed stay as text, so
 * any caller that needs a number must parse it itself.
 */
package com.welvatra.hx.FGOperating.bean;

import java.io.Serializable;

public class PointExchangeRulesBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String integralTitle = "";
	private String integralId = "";
	private String integralContent = "";
	private String integralNeed = "";
	public String getIntegralTitle() {
		return integralTitle;
	}
	public void setIntegralTitle(String integralTitle) {
		this.integralTitle = integralTitle;
	}
	public String getIntegralId() {
		return integralId;
	}
	public void setIntegralId(String integralId) {
		this.integralId = integralId;
	}
	public String getIntegralContent() {
		return integralContent;
	}
	public void setIntegralContent(String integralContent) {
		this.integralContent = integralContent;
	}
	public String getIntegralNeed() {
		return integralNeed;
	}
	public void setIntegralNeed(String integralNeed) {
		this.integralNeed = integralNeed;
	}
	
	
	
}

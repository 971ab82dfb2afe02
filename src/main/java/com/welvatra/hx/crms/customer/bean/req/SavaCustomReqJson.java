/*
 * Wraps a customer save call as an action name plus its SaveCustomReq payload, which is the
 * envelope shape sent for the request. Both fields stay null until set.
 */
package com.welvatra.hx.crms.customer.bean.req;

import java.io.Serializable;

/**
 * 保存客户请求：action名称及参数
 */
public class SavaCustomReqJson implements Serializable {
	private static final long serialVersionUID = 1L;

	private String actionName; // action名称
	private SaveCustomReq parameters; // 请求参数

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public SaveCustomReq getParameters() {
		return parameters;
	}

	public void setParameters(SaveCustomReq parameters) {
		this.parameters = parameters;
	}
}

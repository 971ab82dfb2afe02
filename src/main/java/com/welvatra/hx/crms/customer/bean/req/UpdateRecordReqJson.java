/*
 * Wraps a sync call as an action name plus its UpdateRecordReq payload, which is the envelope for
 * the upload. Both fields remain null until set.
 */
package com.welvatra.hx.crms.customer.bean.req;

import java.io.Serializable;

/**
 * 同步请求：action名称及参数
 */
public class UpdateRecordReqJson implements Serializable {
	private static final long serialVersionUID = 1L;

	private String actionName; // action名称
	private UpdateRecordReq parameters; // 请求参数

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public UpdateRecordReq getParameters() {
		return parameters;
	}

	public void setParameters(UpdateRecordReq parameters) {
		this.parameters = parameters;
	}
}

/*
 * Read-only approval record whose four string fields stay null until filled; it has getters only.
 */
package com.welvatra.hx.approval.bean.rsp;

/**
 * 审批记录：是否通过（"0" 通过）、意见、审批人、审批时间
 */
public class ApprovalFromResultRspBean {

	private String isPass, reason, createUserId, createDate;

	public String getIsPass() {
		return isPass;
	}

	public String getReason() {
		return reason;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public String getCreateDate() {
		return createDate;
	}
}

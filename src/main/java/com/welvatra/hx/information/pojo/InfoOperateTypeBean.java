/*
 * Holds one operation name for an attachment-operation list; the value is null until set.
 */
package com.welvatra.hx.information.pojo;

/**
 * 附件操作列表的一项（操作名称）
 */
public class InfoOperateTypeBean {
	private String operateType;

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
}

/*
 * Holds one operation label as a plain mutable string, with no validation and no default value.
 */
package com.welvatra.hx.data.bean;

/**
 * 附件操作列表的一项（操作名称）
 */
public class DataOperateTypeBean {
	private String operateType;

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
}

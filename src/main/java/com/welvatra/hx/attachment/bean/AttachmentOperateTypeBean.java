/*
 * Holds only the display name of one operation; the name is null until setOperateType is called.
 */
package com.welvatra.hx.attachment.bean;

/**
 * 附件操作项（对话框中的一行）
 */
public class AttachmentOperateTypeBean {
	private String operateType; // 操作名称

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
}

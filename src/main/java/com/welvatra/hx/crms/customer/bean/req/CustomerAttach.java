/*
 * Describes one file attached to a customer in a save request. SaveCustomReq keeps a list of these
 * in its attachmentUrl field, and each entry carries its own ID, server path, original name and
 * extension as unchecked text.
 */
package com.welvatra.hx.crms.customer.bean.req;

import java.io.Serializable;

/**
 * 客户附件（保存客户请求）
 */
public class CustomerAttach implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileId; // 附件ID
	private String fileUrl; // 服务器路径
	private String fileOriginalName; // 原文件名
	/**
	 * Kept separate from fileOriginalName. Nothing here keeps the two consistent.
	 */
	private String fileExt; // 扩展名

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileOriginalName() {
		return fileOriginalName;
	}

	public void setFileOriginalName(String fileOriginalName) {
		this.fileOriginalName = fileOriginalName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}
}

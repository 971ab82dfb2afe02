/*
 * Describes a file held on the server, keyed by fileId, with fileExt as the preferred source of
 * its type; all fields start as empty strings.
 */
package com.welvatra.hx.attachment.bean;

import java.io.Serializable;

/**
 * 服务端附件（JSON：fileId、fileName、fileUrl、fileExt）。fileUrl 可在取得文件地址后再设置。
 */
public class HuanAttachmentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileId = "";
	private String fileName = "";
	private String fileUrl = "";
	private String fileExt = ""; // 扩展名

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/**
	 * 打开文件用的 MIME 类型
	 */
	public String getIntentType() {
		return AttachmentBean.intentTypeOf(AttachmentBean.extension(fileExt, fileName));
	}
}

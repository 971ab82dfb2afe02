/*
 * Serializable pair of thumbnail and full-size picture paths; both start as empty strings, so a
 * path that is never set reads as empty rather than null.
 */
package com.welvatra.hx.workring.bean;

import java.io.Serializable;

/**
 * 工作圈图片的地址：缩略图与原图（相对服务器的路径，Gson 按字段名填入）
 */
public class AttachmentUrlBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String thumbPath = "";
	private String filePath = "";

	public String getThumbPath() {
		return thumbPath;
	}

	public String getFilePath() {
		return filePath;
	}
}

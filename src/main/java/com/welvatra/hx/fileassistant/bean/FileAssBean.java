/*
 * Plain mutable holder for one received file, with no logic and no defaults: every string field
 * starts null and fileIcon starts at 0. Sizes and dates are kept as text, so callers must parse
 * them before comparing or adding them.
 */
package com.welvatra.hx.fileassistant.bean;

/**
 * 文件助手中的一个文件（file_ass 表的一行）
 */
public class FileAssBean {
	// 接收时间
	private String date;
	// 文件名
	private String fileName;
	// 文件路径
	private String filePath;
	// 文件大小（字节）
	private String fileSize;
	// 发送人（登录名）
	private String sendUser;
	// 类型
	private String type;
	// 图标
	private int fileIcon;
	// 打开文件的类型
	private String intentType;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getSendUser() {
		return sendUser;
	}

	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getFileIcon() {
		return fileIcon;
	}

	public void setFileIcon(int fileIcon) {
		this.fileIcon = fileIcon;
	}

	public String getIntentType() {
		return intentType;
	}

	public void setIntentType(String intentType) {
		this.intentType = intentType;
	}
}

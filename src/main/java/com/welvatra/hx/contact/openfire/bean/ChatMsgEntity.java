/*
 * Holds one chat record as plain fields that the receiver fills through setters before
 * MessageDb.saveMsg stores it. fileType and img have setters but no getters, and the file flag is
 * a "1"/"0" string that isFile returns.
 */
package com.welvatra.hx.contact.openfire.bean;

/**
 * 一条聊天记录（talk_msg）
 */
public class ChatMsgEntity {
	private String name; // 聊天对象
	private String date; // 时间
	private String message; // 内容
	private String sendUser; // 发送人
	private String url; // 文件路径
	private String fileType; // 文件类型
	private int img; // 图标
	private boolean msgType; // true 收到，false 发出
	private String file; // "1" 文件，"0" 文本

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSendUser() {
		return sendUser;
	}

	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setImg(int img) {
		this.img = img;
	}

	/**
	 * Both places that build a record here, insertMsg and receiverIOSFile, set this to true,
	 * marking the record as received.
	 */
	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public String isFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}

/*
 * Holds one mail in a folder as plain text fields, set one by one and Serializable so it can
 * travel in Intent or Bundle extras. Every field starts as "", so getters give "" rather than null
 * unless a setter stored null. folderId links the mail back to EmailListBean.folderId, and
 * EmailListListAdapter reads title, senderName, mailDate and readFlag.
 */
package com.welvatra.hx.outinfomation.pojo;

import java.io.Serializable;

/**
 * 文件夹中的一封邮件（服务器 getOutMailList 的 record 中的一行，键同字段名；本地存 tb_email_list_list）
 */
public class EmailListListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String primaryId = "";// 本地主键
	private String mailId = "";// 邮件id
	private String title = "";// 主题
	private String senderName = "";// 发件人
	private String mailDate = "";// 日期
	/**
	 * Only the exact string "1" counts as read in EmailListListAdapter. "", null or any other
	 * value shows the unread marker.
	 */
	private String readFlag = "";// 1已读
	private String replyFlag = "";// 1已回复
	private String folderId = "";// 文件夹id
	private String userId = "";// 用户id

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getMailDate() {
		return mailDate;
	}

	public void setMailDate(String mailDate) {
		this.mailDate = mailDate;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public String getReplyFlag() {
		return replyFlag;
	}

	public void setReplyFlag(String replyFlag) {
		this.replyFlag = replyFlag;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

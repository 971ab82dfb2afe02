/*
 * Serializable record of one unsent entry: the ids and table name that locate the failed record,
 * its display title and time, the owning user, a photo path and a report type. All fields start as
 * empty strings and are plain get/set pairs. UnSendDb fills them from the tb_unsend columns of the
 * same names.
 */
package com.welvatra.hx.application.bean;

import java.io.Serializable;

/**
 * 未发送数据（tb_unsend 一行）：发送失败的记录在各自表中的主键与表名，由上传助手重新发送
 */
public class UnSendBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Generated by UnSendDb.saveUnSendData as a 32-character hex UUID and used as the key for
	 * deleting the row.
	 */
	private String primaryId = ""; // 本地主键
	private String msgId = ""; // 记录在原表中的主键
	private String msgTitle = ""; // 标题
	private String msgSendTime = ""; // 发送时间
	private String tableName = ""; // 原表名：tb_gps_location、tb_dataupload、tb_diary
	/**
	 * A column is kept for this, but saveUnSendData writes the logged-in user's id instead of this
	 * value.
	 */
	private String userId = "";
	private String imagePath = ""; // 考勤照片
	private String complainTypeId = ""; // 数据上报类型

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgSendTime() {
		return msgSendTime;
	}

	public void setMsgSendTime(String msgSendTime) {
		this.msgSendTime = msgSendTime;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getComplainTypeId() {
		return complainTypeId;
	}

	public void setComplainTypeId(String complainTypeId) {
		this.complainTypeId = complainTypeId;
	}
}

/*
 * Plain mutable holder for one conversation row, matching the group table's columns one to one:
 * obj_name, title, app_type and create_time. Saving uses the object together with the app type to
 * find the row to replace; all fields start null.
 */
package com.welvatra.hx.haoxin.bean;

/**
 * 好信会话列表的一行：与某人的最近一条消息
 */
public class HaoXinMsgBean {
	// 对方（登录名）
	private String messageObjName;
	// 最近一条消息
	private String messageTitle;
	// 来源（如 "openfire"）
	private String messageAppType;
	// 时间
	private String messageCreateTime;

	public String getMessageObjName() {
		return messageObjName;
	}

	public void setMessageObjName(String messageObjName) {
		this.messageObjName = messageObjName;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageAppType() {
		return messageAppType;
	}

	public void setMessageAppType(String messageAppType) {
		this.messageAppType = messageAppType;
	}

	public String getMessageCreateTime() {
		return messageCreateTime;
	}

	public void setMessageCreateTime(String messageCreateTime) {
		this.messageCreateTime = messageCreateTime;
	}
}

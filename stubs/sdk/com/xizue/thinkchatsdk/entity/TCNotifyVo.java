/*
 * ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：一条系统通知。
 * type 10001～10004 为好友事件；替身自己只发出 20001（群组已创建）。时间为毫秒。
 */
package com.xizue.thinkchatsdk.entity;

import java.io.Serializable;

public class TCNotifyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 群组已创建 */
	public static final int TYPE_GROUP_CREATED = 20001;

	private int type;
	private String content;
	private TCUser user;
	private long time;
	private boolean read;

	public TCNotifyVo(int type, String content, TCUser user, long time) {
		this.type = type;
		this.content = content;
		this.user = user;
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 引起通知的用户 */
	public TCUser getUser() {
		return user;
	}

	public long getTime() {
		return time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}

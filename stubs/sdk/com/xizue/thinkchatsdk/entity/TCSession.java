/*
 * ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：会话列表的一行。
 * chatType：100 单聊，200 群聊；fromId 为对方用户 id 或群 id；时间为毫秒。
 */
package com.xizue.thinkchatsdk.entity;

import java.io.Serializable;

public class TCSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionName;
	private String sessionHead;
	private String fromId;
	private int chatType;
	private int unreadCount;
	private long lastMessageTime;
	private TCMessage tcMessage;

	public TCSession() {
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSessionHead() {
		return sessionHead;
	}

	public void setSessionHead(String sessionHead) {
		this.sessionHead = sessionHead;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	/** 最后一条消息 */
	public TCMessage getTCMessage() {
		return tcMessage;
	}

	public void setTCMessage(TCMessage tcMessage) {
		this.tcMessage = tcMessage;
	}
}

/* ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：一条消息（发送者、时间、文字正文）。 */
package com.xizue.thinkchatsdk.entity;

import java.io.Serializable;

public class TCMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fromId;
	private String fromName;
	private long sendTime;
	private TextMessageBody textMessageBody;

	public TCMessage() {
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	/** 发送时间（毫秒） */
	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public TextMessageBody getTextMessageBody() {
		return textMessageBody;
	}

	public void setTextMessageBody(TextMessageBody textMessageBody) {
		this.textMessageBody = textMessageBody;
	}
}

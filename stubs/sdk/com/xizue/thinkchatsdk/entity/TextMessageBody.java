/* ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：文字消息的正文。 */
package com.xizue.thinkchatsdk.entity;

import java.io.Serializable;

public class TextMessageBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public TextMessageBody(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}

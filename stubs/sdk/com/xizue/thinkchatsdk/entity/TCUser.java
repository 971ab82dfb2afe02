/* ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：一个用户（id、名称、头像地址）。 */
package com.xizue.thinkchatsdk.entity;

import java.io.Serializable;

public class TCUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userID;
	private String name;
	private String head;

	public TCUser(String userID, String name, String head) {
		this.userID = userID;
		this.name = name;
		this.head = head;
	}

	public String getUserID() {
		return userID;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}
}

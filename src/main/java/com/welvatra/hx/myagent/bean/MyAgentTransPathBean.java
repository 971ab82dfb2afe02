/*
 * Pairs a path string with a userIds string. MyAgentDetailBean keeps a list of these as transPath.
 * Both values start as empty strings.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 操作路径数据
 * 
 */
public class MyAgentTransPathBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userIds;
	private String path;

	public MyAgentTransPathBean() {
		super();
		this.userIds = "";
		this.path = "";
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}

/*
 * Read-only notice record: four string fields that start as empty strings and have only getters.
 */
package com.welvatra.hx.FGOperating.bean;


/**
 * 通知公告列表的一条
 */
public class FgNoticeBean {
	private String id = ""; // 公告id
	private String title = ""; // 标题
	private String createDate = ""; // 发布时间
	private String createUser = ""; // 发布人

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getCreateUser() {
		return createUser;
	}
}

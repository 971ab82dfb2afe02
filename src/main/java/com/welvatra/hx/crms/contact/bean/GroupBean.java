/*
 * Serializable pair of a group's primary key and display name, filled from tb_group by
 * GroupPersonBookService.queryAllGroup.
 */
package com.welvatra.hx.crms.contact.bean;

import java.io.Serializable;

/**
 * 联系人分组（tb_group）
 */
public class GroupBean implements Serializable {
	/**
	 * Fixed version, so serialized groups stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String primaryId; // 主键
	private String groupName; // 分组名称

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}

/*
 * One link row between a group and a person: its own primary key, the group ID and the person's
 * primary key. These match the columns saveGroupByPerson writes to tb_group_person.
 */
package com.welvatra.hx.crms.contact.bean;

/**
 * 分组与人员的关联（tb_group_person）
 */
public class GroupPersonBean {
	private String primaryId; // 主键
	private String groupId; // 分组ID
	private String personId; // 人员主键

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
}

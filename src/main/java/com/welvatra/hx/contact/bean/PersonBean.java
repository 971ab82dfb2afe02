/*
 * A serializable, mutable holder for one contact-directory entry, which may be a person or a
 * department node. Every field is a String with a plain getter and setter and no validation, so
 * flags and ids arrive as text. The organisation adapters decide whether an entry is a department
 * from groupId alone, treating null or empty as a person.
 */
package com.welvatra.hx.contact.bean;

import java.io.Serializable;

/**
 * 通讯录人员/部门（tb_person）
 */
public class PersonBean implements Serializable {
	/**
	 * The value is fixed at 1 so serialized instances keep loading after compatible field changes;
	 * changing it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String primaryId; // 主键
	private String userId; // 用户ID
	private String loginName; // 登录名
	/**
	 * The adapters treat a null name as empty and take its last character as the avatar badge.
	 */
	private String name; // 姓名
	private String text; // 部门名称
	/**
	 * ContactOrganizeAdapter shows this only on person rows.
	 */
	private String post; // 职务
	/**
	 * ContactListAdapter shows only the part before the first comma.
	 */
	private String mobile; // 手机（多个以逗号分隔）
	private String workPhone; // 办公电话（多个以逗号分隔）
	private String email; // 邮箱
	private String qq; // QQ
	private String skype; // 关注标记：1 关注
	private String enable; // 0 可发内部邮件
	private String avatar; // 头像路径
	/**
	 * ContactOrganizeAdapter reads this: null or empty gives a person row, and any other value
	 * gives a department row with an icon and no post.
	 */
	private String groupId; // 部门节点ID，为空表示人员
	/**
	 * It is stored as text, so a top-level check must compare against the string "0", not a
	 * number.
	 */
	private String parentId; // 上级节点ID，0 为顶级
	private String sortIndex; // 首字母
	private String homeAddress; // 家庭住址
	private String homePhone; // 家庭电话
	/**
	 * It is stored as text, so the selected check is a string comparison with "1".
	 */
	private String personType; // 选中标记：1 选中

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSkype() {
		return skype;
	}

	public void setSkype(String skype) {
		this.skype = skype;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(String sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getPersonType() {
		return personType;
	}

	public void setPersonType(String personType) {
		this.personType = personType;
	}
}

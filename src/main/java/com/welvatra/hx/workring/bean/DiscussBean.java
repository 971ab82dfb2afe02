/*
 * One serializable comment whose fields all start as empty strings, so unset values read as empty
 * rather than null. Only the praise count, nickname and parent topic have setters, so those three
 * can be changed after parsing.
 */
package com.welvatra.hx.workring.bean;

import java.io.Serializable;

/**
 * 一条评论（Gson 按字段名填入）
 */
public class DiscussBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	// 评论人头像
	private String selfPhoto = "";
	/**
	 * Kept as a string, so callers must convert it before doing arithmetic.
	 */
	private String praiseNumber = "";
	// 评论人
	private String nickName = "";
	// 被回复的人
	private String nName = "";
	private String content = "";
	private String time = "";
	private String sex = "";
	// 当前用户是否赞过
	private String isChecked = "";
	// 所属话题
	private String parentId = "";

	public String getId() {
		return id;
	}

	public String getSelfPhoto() {
		return selfPhoto;
	}

	public String getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getnName() {
		return nName;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getSex() {
		return sex;
	}

	public String getIsChecked() {
		return isChecked;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}

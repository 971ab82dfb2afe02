/*
 * Holds one contact as plain text fields for sync. UpdateRecordReq sends lists of these as changed
 * contacts, and UpdateRecordsRsp returns them nested under a customer. No method checks or
 * converts anything: each getter returns exactly what its setter last stored, or null if it was
 * never set.
 */
package com.welvatra.hx.crms.customer.bean.req;

import java.io.Serializable;

/**
 * 同步用的联系人
 */
public class Contact implements Serializable {
	/**
	 * Java serialization compares this value when reading. If writer and reader classes carry
	 * different values, deserialization fails.
	 */
	private static final long serialVersionUID = 1L;

	private String userName; // 姓名
	private String sex; // 性别
	private String mobile; // 手机
	private String telephone; // 电话
	private String qq; // QQ
	private String offPosition; // 职位
	private String email; // 邮箱
	private String address; // 地址
	private String content; // 备注
	private String fax; // 传真
	/**
	 * Birthday, like the three time fields below, is raw text. No format is enforced, so whatever
	 * the sender wrote passes through unchanged.
	 */
	private String birthday; // 生日
	/**
	 * Holds the owning customer's ID as text. Nothing here checks that such a customer exists or
	 * that the value is non-empty.
	 */
	private String customId; // 所属客户ID
	/**
	 * Spelled createUserID with a capital D, unlike createUserId in Visits. Any name-based JSON
	 * mapping therefore uses a different key for each class.
	 */
	private String createUserID; // 创建人
	private String createTime; // 创建时间
	private String updateTime; // 修改时间
	/**
	 * Kept as free text with no fixed set of values in this class. Sender and receiver must agree
	 * on the codes.
	 */
	private String operateType; // 操作类型

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getOffPosition() {
		return offPosition;
	}

	public void setOffPosition(String offPosition) {
		this.offPosition = offPosition;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getCreateUserID() {
		return createUserID;
	}

	public void setCreateUserID(String createUserID) {
		this.createUserID = createUserID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
}

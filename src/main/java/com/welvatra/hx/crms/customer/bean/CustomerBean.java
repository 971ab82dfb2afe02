/*
 * Serializable holder for one customer record: local and server IDs, name and type, phones,
 * creation and update info, owner, coordinates, attachment, address and department. Every field
 * starts as the empty string, so a getter returns "" until it is set. A setter can still store
 * null, which is why OverItemT checks the coordinates for both null and "". Accessors neither
 * validate nor convert their values.
 */
package com.welvatra.hx.crms.customer.bean;

import java.io.Serializable;

/**
 * 客户（tb_customer）。字段初始为 ""（调用方与 "" 比较，如没有经纬度的客户）
 */
public class CustomerBean implements Serializable {
	/**
	 * A fixed version keeps serialized customers readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String primaryId = ""; // 本地主键
	private String id = ""; // 服务器客户ID
	private String userName = ""; // 客户名称
	/**
	 * The type is held as the text code, not a number, so comparisons must use string equality.
	 */
	private String type = ""; // 客户类型：0 医院客户，1 商业客户，2 公共资源
	private String mobile = ""; // 手机
	private String telophone = ""; // 电话
	private String createUserId = ""; // 创建人
	private String createTime = ""; // 创建时间
	private String updateTime = ""; // 修改时间
	private String operateType = ""; // 操作类型
	private String belongUserId = ""; // 所属人
	/**
	 * Decimal degrees as text. OverItemT skips a customer when either coordinate is empty, and
	 * otherwise parses both with Double.parseDouble.
	 */
	private String longitude = ""; // 经度
	private String latitude = ""; // 纬度
	private String attachment = ""; // 附件：扩展名,文件名,路径;
	/**
	 * Kept separately from the attachment description text in attachment.
	 */
	private String attachmentId = ""; // 附件主键
	private String address = ""; // 地址
	private String partyId = ""; // 部门

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelophone() {
		return telophone;
	}

	public void setTelophone(String telophone) {
		this.telophone = telophone;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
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

	public String getBelongUserId() {
		return belongUserId;
	}

	public void setBelongUserId(String belongUserId) {
		this.belongUserId = belongUserId;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}
}

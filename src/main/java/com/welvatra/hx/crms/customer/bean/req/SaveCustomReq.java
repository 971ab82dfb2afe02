/*
 * Carries the parameters of a customer save: the acting user and department, the customer's name,
 * type, phones, address, coordinates and attachments. It sits inside SavaCustomReqJson as its
 * parameters field. Every value except the attachment list is a nullable String, and nothing in
 * the class validates them.
 */
package com.welvatra.hx.crms.customer.bean.req;

import java.io.Serializable;
import java.util.List;

/**
 * 保存客户请求参数
 */
public class SaveCustomReq implements Serializable {
	private static final long serialVersionUID = 1L;

	private String customId; // 客户ID，修改时传
	private String userId; // 当前用户
	private String partyId; // 部门
	/**
	 * Holds the customer's own name, not the acting user's name; the acting user is identified
	 * only by userId.
	 */
	private String userName; // 客户名称
	private String customType; // 客户类型
	private String mobile; // 手机
	private String telephone; // 电话
	private String createTime; // 创建时间
	/**
	 * Coordinates are text rather than numbers. Precision and format are whatever the caller
	 * supplies, and no range check runs here.
	 */
	private String longitude; // 经度
	private String latitude; // 纬度
	private String address; // 地址
	/**
	 * Despite its name, this holds CustomerAttach objects rather than URL strings. The path of
	 * each file sits in that object's fileUrl.
	 */
	private List<CustomerAttach> attachmentUrl; // 附件列表

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCustomType() {
		return customType;
	}

	public void setCustomType(String customType) {
		this.customType = customType;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns the stored list itself, so a caller that adds or removes items changes this request.
	 * It is null until set.
	 */
	public List<CustomerAttach> getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(List<CustomerAttach> attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
}

/*
 * Describes one customer returned by sync, together with that customer's contacts and visits. It
 * reuses the request-side Contact and Visits types for the nested lists, so the same field set
 * flows both ways. Its attachments use InfoAttachmentBean, a different type from the
 * CustomerAttach sent when saving, so attachment data has one type on the way in and another on
 * the way out.
 */
package com.welvatra.hx.crms.customer.bean.rsp;

import com.welvatra.hx.crms.customer.bean.req.Contact;
import com.welvatra.hx.crms.customer.bean.req.Visits;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import java.io.Serializable;
import java.util.List;

/**
 * 同步返回的新客户，带其联系人和拜访记录
 */
public class UpdateRecordsRsp implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Named id here, while Contact and Visits name the same customer reference customId. Matching
	 * nested items to this customer means comparing across the two names.
	 */
	private String id; // 客户ID
	private String userName; // 客户名称
	private String customType; // 客户类型
	private String mobile; // 手机
	private String telephone; // 电话
	private String createUserId; // 创建人
	private String createTime; // 创建时间
	/**
	 * Holds InfoAttachmentBean items, not CustomerAttach. Code converting between save requests
	 * and sync results must translate between the two types.
	 */
	private List<InfoAttachmentBean> attachments; // 附件
	private List<Contact> contacts; // 联系人
	private List<Visits> visits; // 拜访记录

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

	public List<InfoAttachmentBean> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<InfoAttachmentBean> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Returns the stored list itself, which is null until set.
	 */
	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public List<Visits> getVisits() {
		return visits;
	}

	public void setVisits(List<Visits> visits) {
		this.visits = visits;
	}
}

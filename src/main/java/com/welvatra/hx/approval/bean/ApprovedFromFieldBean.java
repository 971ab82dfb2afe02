/*
 * Describes one field entry of an approval form as a Serializable value object: identifiers,
 * creation date, template field name, type and value, show and detail flags, a sort number and a
 * list of attachments. All ten string fields start as "" and the attachment list starts empty, so
 * a bean built with the no-argument constructor has no null members. ApprovedFormBean keeps a list
 * of these.
 */
package com.welvatra.hx.approval.bean;

import com.welvatra.hx.attachment.bean.AttachmentBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 审批表单字段实体
 */
public class ApprovedFromFieldBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Flags and sortNum are kept as text, with "" as the unset value. Any numeric use must parse
	 * sortNum and handle that default, and text comparison would order "10" before "9".
	 */
	private String id, approvedFromId, createDate, templateFieldNameIsShow,
			detailedId, templateFieldName, isDetailed, sortNum,
			templateFieldType, templateFieldValue;
	/**
	 * Java serialization writes this list along with the bean, so each AttachmentBean in it must
	 * itself be serializable for writing to succeed.
	 */
	private ArrayList<AttachmentBean> attachments;

	

	public ApprovedFromFieldBean() {
		// super() only runs Object's constructor; the field defaults below do the real setup.
		super();
		id = "";
		approvedFromId = "";
		createDate = "";
		templateFieldNameIsShow = "";
		detailedId = "";
		templateFieldName = "";
		isDetailed = "";
		sortNum = "";
		templateFieldType = "";
		templateFieldValue = "";
		attachments = new ArrayList<AttachmentBean>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApprovedFromId() {
		return approvedFromId;
	}

	public void setApprovedFromId(String approvedFromId) {
		this.approvedFromId = approvedFromId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getTemplateFieldNameIsShow() {
		return templateFieldNameIsShow;
	}

	public void setTemplateFieldNameIsShow(String templateFieldNameIsShow) {
		this.templateFieldNameIsShow = templateFieldNameIsShow;
	}

	public String getDetailedId() {
		return detailedId;
	}

	public void setDetailedId(String detailedId) {
		this.detailedId = detailedId;
	}

	public String getTemplateFieldName() {
		return templateFieldName;
	}

	public void setTemplateFieldName(String templateFieldName) {
		this.templateFieldName = templateFieldName;
	}

	public String getIsDetailed() {
		return isDetailed;
	}

	public void setIsDetailed(String isDetailed) {
		this.isDetailed = isDetailed;
	}

	public String getSortNum() {
		return sortNum;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}

	public String getTemplateFieldType() {
		return templateFieldType;
	}

	public void setTemplateFieldType(String templateFieldType) {
		this.templateFieldType = templateFieldType;
	}

	public String getTemplateFieldValue() {
		return templateFieldValue;
	}

	public void setTemplateFieldValue(String templateFieldValue) {
		this.templateFieldValue = templateFieldValue;
	}

	public ArrayList<AttachmentBean> getAttachments() {
		return attachments;
	}

	/**
	 * Keeps the caller's list without copying it, so later edits to that list show through
	 * getAttachments.
	 */
	public void setAttachments(ArrayList<AttachmentBean> attachments) {
		this.attachments = attachments;
	}

}

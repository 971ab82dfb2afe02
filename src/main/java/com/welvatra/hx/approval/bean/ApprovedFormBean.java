/*
 * Holds one approval form as a Serializable value object: its id, content, update date, template
 * and template type names, next node user, status, applicant name and the list of its field
 * entries. MyApprovalLvAdapter reads the template name, next node user, applicant name and update
 * date from it. Every field starts as an empty string or an empty list, so getters return non-null
 * values until a setter stores null.
 */
package com.welvatra.hx.approval.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批表实体
 */
public class ApprovedFormBean implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes objects serialized under the old
	 * id fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id, approvaltContent, updateDate, approvaltTemplateName,
			approvaltTemplateTypeName, nextNodeUser, approvedStatus,applicantUserName;

	/**
	 * Field entries of this form; each ApprovedFromFieldBean can carry its own attachments.
	 */
	private List<ApprovedFromFieldBean> approvedFromField;
	
	

	/**
	 * Empty defaults let a freshly built form be shown or serialized without null checks.
	 */
	public ApprovedFormBean() {
		id = "";
		approvaltContent = "";
		updateDate = "";
		approvaltTemplateName = "";
		approvaltTemplateTypeName = "";
		nextNodeUser = "";
		approvedStatus = "";
		applicantUserName="";
		approvedFromField = new ArrayList<ApprovedFromFieldBean>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApprovaltContent() {
		return approvaltContent;
	}

	public void setApprovaltContent(String approvaltContent) {
		this.approvaltContent = approvaltContent;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getApprovaltTemplateName() {
		return approvaltTemplateName;
	}

	public void setApprovaltTemplateName(String approvaltTemplateName) {
		this.approvaltTemplateName = approvaltTemplateName;
	}

	public String getApprovaltTemplateTypeName() {
		return approvaltTemplateTypeName;
	}

	public void setApprovaltTemplateTypeName(String approvaltTemplateTypeName) {
		this.approvaltTemplateTypeName = approvaltTemplateTypeName;
	}

	public String getNextNodeUser() {
		return nextNodeUser;
	}

	public void setNextNodeUser(String nextNodeUser) {
		this.nextNodeUser = nextNodeUser;
	}

	public String getApprovedStatus() {
		return approvedStatus;
	}

	public void setApprovedStatus(String approvedStatus) {
		this.approvedStatus = approvedStatus;
	}

	public List<ApprovedFromFieldBean> getApprovedFromField() {
		return approvedFromField;
	}

	/**
	 * Stores the given list itself, so later changes to that list are seen through
	 * getApprovedFromField.
	 */
	public void setApprovedFromField(
			List<ApprovedFromFieldBean> approvedFromField) {
		this.approvedFromField = approvedFromField;
	}

	public String getApplicantUserName() {
		return applicantUserName;
	}

	public void setApplicantUserName(String applicantUserName) {
		this.applicantUserName = applicantUserName;
	}
}

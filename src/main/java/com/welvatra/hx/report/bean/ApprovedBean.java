/*
 * Read-only record of one form awaiting approval; MyApprovalLvAdapter reads four of its strings
 * per row.
 */
package com.welvatra.hx.report.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待我审批的上报单
 */
public class ApprovedBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Strings start as "" and the field list as an empty list, so the getters return non-null
	 * values by default.
	 */
	private String id = "", approvaltTemplateName = "", nextNodeUser = "", applicantUserName = "", updateDate = "";
	private List<ApprovedDetailBean> approvedFromField = new ArrayList<ApprovedDetailBean>();

	public String getId() {
		return id;
	}

	public String getApprovaltTemplateName() {
		return approvaltTemplateName;
	}

	public String getNextNodeUser() {
		return nextNodeUser;
	}

	public String getApplicantUserName() {
		return applicantUserName;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public List<ApprovedDetailBean> getApprovedFromField() {
		return approvedFromField;
	}
}

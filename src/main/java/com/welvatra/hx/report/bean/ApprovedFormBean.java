/*
 * Extends the approval form bean of the same simple name, which is why the parent is written fully
 * qualified. Both added fields start non-null: an empty list and "".
 */
package com.welvatra.hx.report.bean;

import com.welvatra.hx.approval.bean.ApprovedFromFieldBean;

import java.util.ArrayList;

/**
 * 上报单实体：审批单外加上报字段（drFormField）与审批意见（suggestion）
 */
public class ApprovedFormBean extends com.welvatra.hx.approval.bean.ApprovedFormBean {

	private static final long serialVersionUID = 1L;

	private ArrayList<ApprovedFromFieldBean> drFormField = new ArrayList<ApprovedFromFieldBean>();
	private String suggestion = "";

	public ArrayList<ApprovedFromFieldBean> getDrFormField() {
		return drFormField;
	}

	public String getSuggestion() {
		return suggestion;
	}
}

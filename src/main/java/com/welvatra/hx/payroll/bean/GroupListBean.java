/*
 * Names one pay group. TempListBean.salaryGroupId refers to salaryGroupId to place pay items in
 * the group.
 */
package com.welvatra.hx.payroll.bean;

import java.io.Serializable;

/**
 * 工资分组
 */
public class GroupListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String groupingName = ""; // 分组名称
	private String salaryGroupId = ""; // 分组id

	public String getGroupingName() {
		return groupingName;
	}

	public String getSalaryGroupId() {
		return salaryGroupId;
	}
}

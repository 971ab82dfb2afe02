/*
 * Describes one pay item: its group, through salaryGroupId, and which ListBean slot holds its
 * value, through basisName.
 */
package com.welvatra.hx.payroll.bean;

import java.io.Serializable;

/**
 * 工资项：属于哪一组、取 ListBean 的哪个字段、显示名
 */
public class TempListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String salaryGroupId = ""; // 分组id
	private String basisName = ""; // ListBean 的字段名
	private String salaryFieldName = ""; // 工资项名称

	public String getSalaryGroupId() {
		return salaryGroupId;
	}

	public String getBasisName() {
		return basisName;
	}

	public String getSalaryFieldName() {
		return salaryFieldName;
	}
}

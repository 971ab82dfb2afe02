/*
 * Holds the person and department sync timestamps as strings. Both start as empty rather than
 * null, so callers can compare with "" without a null check; the setters do not guard against
 * null.
 */
package com.welvatra.hx.contact.bean;

/**
 * 通讯录同步时间戳（未同步过为空串）
 */
public class TimestampBean {
	private String personTimestamp = ""; // 人员时间戳
	private String departmentTimestamp = ""; // 部门时间戳

	public String getPersonTimestamp() {
		return personTimestamp;
	}

	public void setPersonTimestamp(String personTimestamp) {
		this.personTimestamp = personTimestamp;
	}

	public String getDepartmentTimestamp() {
		return departmentTimestamp;
	}

	public void setDepartmentTimestamp(String departmentTimestamp) {
		this.departmentTimestamp = departmentTimestamp;
	}
}

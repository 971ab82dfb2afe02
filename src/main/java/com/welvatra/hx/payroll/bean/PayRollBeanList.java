/*
 * Holds one month of the payslip list. PayRollDb.query fills it through the setters and
 * savePayRoll writes it out. PayrollListAdapter and PieChartActivity read it back. It is not
 * Serializable, so it cannot go into Intent extras as it is.
 */
package com.welvatra.hx.payroll.bean;


/**
 * 工资单列表的一个月
 */
public class PayRollBeanList {
	private String payRollId = ""; // 工资单id
	private String payRollTime = ""; // 月份 yyyy-MM
	private String updateTime = ""; // 更新时间
	private String wages = ""; // 实发工资
	private String isread = ""; // "1" 已读

	public String getPayRollId() {
		return payRollId;
	}

	public String getPayRollTime() {
		return payRollTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getWages() {
		return wages;
	}

	public String getIsread() {
		return isread;
	}

	public void setPayRollId(String payRollId) {
		this.payRollId = payRollId;
	}

	public void setPayRollTime(String payRollTime) {
		this.payRollTime = payRollTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setWages(String wages) {
		this.wages = wages;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}
}

/*
 * Serializable holder for one work-plan list entry. All six fields, including the start and end
 * times and the status flag, are kept as strings behind plain getters and setters.
 */
package com.welvatra.hx.workplan.bean;

import java.io.Serializable;

/**
 * 计划列表的一项（AppWorkPlanAction$getPlanList / WorkPlanAction$getPlans），status：0 正常，1 禁用
 */
public class WorkPlanBean implements Serializable {
	/**
	 * A fixed version id keeps serialized instances, such as those put into intents, readable as
	 * long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String planId;
	private String planName;
	private String startTime;
	private String endTime;
	private String typeName;
	/**
	 * Kept as text. The class comment gives "0" as normal and "1" as disabled, but nothing here
	 * checks the value.
	 */
	private String status;

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

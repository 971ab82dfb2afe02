/*
 * Read-only plan type id and name; the class never assigns either field itself.
 */
package com.welvatra.hx.workplan.bean;

/**
 * 计划分类（AppWorkPlanAction$getTypeList 返回的一项）
 */
public class PlanTypeBean {
	private String typeId;
	private String typeName;

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}
}

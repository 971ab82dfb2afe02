/*
 * Template type record with key, type id, name, update date and the sync operation type. Fields
 * start null, and the last two have getters only.
 */
package com.welvatra.hx.approval.bean;

/**
 * 审批模板类型实体
 */
public class TemplateTypeBean {

	private String primaryKey, templateTypeId, templateTypeName, updateDate, operateType;

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getTemplateTypeId() {
		return templateTypeId;
	}

	public void setTemplateTypeId(String templateTypeId) {
		this.templateTypeId = templateTypeId;
	}

	public String getTemplateTypeName() {
		return templateTypeName;
	}

	public void setTemplateTypeName(String templateTypeName) {
		this.templateTypeName = templateTypeName;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getOperateType() {
		return operateType;
	}
}

/*
 * Serializable approval template record holding ids, name, explanation, field layout type, update
 * date and an operation type. updateDate and operateType have getters but no setters.
 */
package com.welvatra.hx.approval.bean;

import java.io.Serializable;

/**
 * 审批模板实体
 */
public class TemplateBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields start null, unlike the beans that default to empty strings. operateType carries
	 * the I/U/D sync action described for the template sync response.
	 */
	private String primaryKey, templateId, templateTypeId, templateName, templateExplain, templateFieldLayouType,
			updateDate, operateType;

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateTypeId() {
		return templateTypeId;
	}

	public void setTemplateTypeId(String templateTypeId) {
		this.templateTypeId = templateTypeId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateExplain() {
		return templateExplain;
	}

	public void setTemplateExplain(String templateExplain) {
		this.templateExplain = templateExplain;
	}

	public String getTemplateFieldLayouType() {
		return templateFieldLayouType;
	}

	public void setTemplateFieldLayouType(String templateFieldLayouType) {
		this.templateFieldLayouType = templateFieldLayouType;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getOperateType() {
		return operateType;
	}
}

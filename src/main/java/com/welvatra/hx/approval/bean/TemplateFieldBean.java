/*
 * Describes one field of an approval template as a Serializable value object made of thirteen
 * strings: keys and ids, field name, show, detail and sort settings, operation type, update date,
 * value, creator id, field type and select data. The constructor sets every field to "", so no
 * getter returns null until a setter is given null. Unlike ApprovedFromFieldBean, it has no
 * attachment list, and its select data is a single string.
 */
package com.welvatra.hx.approval.bean;

import java.io.Serializable;

/**
 * 模板字段实体
 */
public class TemplateFieldBean implements Serializable {

	/**
	 * Version id for Java serialization; keep it unchanged so that objects written earlier can
	 * still be read back.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every value, including the sort number and the flags, is stored as text; callers needing
	 * numbers or booleans must convert it and handle the "" default.
	 */
	private String primaryKey,templateFieldId,templateId,templateFieldName,templateFieldNameIsShow,templateFieldIsDetailed,templateFieldSortNum,
	operateType,updateDate,templateFieldValue,createUserId,fieldType,fieldSelectData;

	
	
	/**
	 * Each of the thirteen fields is initialised here; a field added to the declaration but not to
	 * this list would start as null instead of "".
	 */
	public TemplateFieldBean() {
		super();
		 primaryKey="";
		 templateFieldId="";
		 templateId="";
		templateFieldName="";
		templateFieldNameIsShow="";
		templateFieldIsDetailed="";
		templateFieldSortNum="";
		operateType="";
		 updateDate="";
		 templateFieldValue="";
		 createUserId="";
		 fieldType="";
		 fieldSelectData="";
	}

	public String getTemplateFieldId() {
		return templateFieldId;
	}

	public void setTemplateFieldId(String templateFieldId) {
		this.templateFieldId = templateFieldId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateFieldName() {
		return templateFieldName;
	}

	public void setTemplateFieldName(String templateFieldName) {
		this.templateFieldName = templateFieldName;
	}

	public String getTemplateFieldNameIsShow() {
		return templateFieldNameIsShow;
	}

	public void setTemplateFieldNameIsShow(String templateFieldNameIsShow) {
		this.templateFieldNameIsShow = templateFieldNameIsShow;
	}

	public String getTemplateFieldIsDetailed() {
		return templateFieldIsDetailed;
	}

	public void setTemplateFieldIsDetailed(String templateFieldIsDetailed) {
		this.templateFieldIsDetailed = templateFieldIsDetailed;
	}

	public String getTemplateFieldSortNum() {
		return templateFieldSortNum;
	}

	public void setTemplateFieldSortNum(String templateFieldSortNum) {
		this.templateFieldSortNum = templateFieldSortNum;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * primaryKey and templateFieldId are separate values; nothing in this class ties one to the
	 * other.
	 */
	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getTemplateFieldValue() {
		return templateFieldValue;
	}

	public void setTemplateFieldValue(String templateFieldValue) {
		this.templateFieldValue = templateFieldValue;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Raw select data held in one string; this class neither splits nor parses it.
	 */
	public String getFieldSelectData() {
		return fieldSelectData;
	}

	public void setFieldSelectData(String fieldSelectData) {
		this.fieldSelectData = fieldSelectData;
	}



}

/*
 * Describes one form field with its key, display label, current value and widget kind (xtype). The
 * strings start empty and are read and written only through the accessors.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 表单字段：字段名、标签、值、控件类型（xtype）
 * 
 */
public class MyAgentDtBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String label;
	private String value;
	/**
	 * Kept as a free-form string; nothing in this class checks it against a set of known widget
	 * kinds.
	 */
	private String xtype;

	public MyAgentDtBean() {
		super();
		this.key = "";
		this.label = "";
		this.value = "";
		this.xtype = "";
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getXtype() {
		return xtype;
	}

	public void setXtype(String xtype) {
		this.xtype = xtype;
	}

}

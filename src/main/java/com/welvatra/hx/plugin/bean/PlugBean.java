/*
 * Serializable holder for one imported plugin, filled row by row by PlugFormsDb and shown by
 * PlugFormsAdapter.
 */
package com.welvatra.hx.plugin.bean;

import java.io.Serializable;

/**
 * 导入的插件：编号、模板名（插件目录名）、菜单上显示的名称
 */
public class PlugBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String templateName;
	private String clientMenuName;

	/**
	 * All three fields start as empty strings, so an unfilled bean returns "" rather than null
	 * unless a setter later stores null.
	 */
	public PlugBean() {
		super();
		this.id = "";
		this.templateName = "";
		this.clientMenuName = "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getClientMenuName() {
		return clientMenuName;
	}

	public void setClientMenuName(String clientMenuName) {
		this.clientMenuName = clientMenuName;
	}

}

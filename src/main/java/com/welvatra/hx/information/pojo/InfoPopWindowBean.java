/*
 * Holds an id and name pair for one entry of the title pop-up list; both are set only in the
 * constructor, and InfoPopWindowListAdapter shows only the name.
 */
package com.welvatra.hx.information.pojo;

/**
 * 标题弹出框的一项
 */
public class InfoPopWindowBean {
	// 项的标识
	private String id;
	// 显示的名称
	private String name;

	public InfoPopWindowBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

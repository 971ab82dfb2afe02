/*
 * Represents one grid menu cell with an icon resource, a label and a badge count; desc has no
 * setter, so it stays 0 for every instance.
 */
package com.welvatra.hx.menu.pojo;

/**
 * 九宫格菜单的一格：图标、名称、角标数
 */
public class MenuBean {
	private int imgId;
	private String lable;
	private int desc;

	public MenuBean(int imgId, String lable) {
		this.imgId = imgId;
		this.lable = lable;
	}

	public int getImgId() {
		return imgId;
	}

	public String getLable() {
		return lable;
	}

	public int getDesc() {
		return desc;
	}
}

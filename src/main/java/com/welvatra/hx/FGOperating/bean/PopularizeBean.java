/*
 * Read-only SMS template holding one text field that defaults to empty.
 */
package com.welvatra.hx.FGOperating.bean;


/**
 * 短信推广模板
 */
public class PopularizeBean {
	private String modelContent = ""; // 短信内容

	public String getModelContent() {
		return modelContent;
	}
}

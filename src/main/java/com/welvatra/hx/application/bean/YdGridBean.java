/*
 * A More page grid cell, built from an image resource id and a label through MenuBean.
 */
package com.welvatra.hx.application.bean;

import com.welvatra.hx.menu.pojo.MenuBean;

/**
 * “更多”页的一格
 */
public class YdGridBean extends MenuBean {

	public YdGridBean(int imgId, String lable) {
		super(imgId, lable);
	}
}

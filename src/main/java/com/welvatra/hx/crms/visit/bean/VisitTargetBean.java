/*
 * Holds one visit purpose from the configuration data, an ID paired with its name. It does not
 * override toString, unlike UploadTypeBean, so a widget that renders items through toString would
 * not show typeName.
 */
package com.welvatra.hx.crms.visit.bean;

import java.io.Serializable;

/**
 * 拜访目的（登录时取得的配置数据）
 */
public class VisitTargetBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 拜访目的id
	private String typeName; // 拜访目的名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}

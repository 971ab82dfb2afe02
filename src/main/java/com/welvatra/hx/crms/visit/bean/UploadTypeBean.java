/*
 * Holds one upload type from the configuration data, an ID paired with a display name.
 */
package com.welvatra.hx.crms.visit.bean;

import java.io.Serializable;

/**
 * 资料上传类型（登录时取得的配置数据）
 */
public class UploadTypeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 类型id
	private String typeName; // 类型名称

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

	// 下拉框显示类型名称
	@Override
	public String toString() {
		// ArrayAdapter-based widgets render items through toString, so a list of these shows only
		// the type name. A null typeName returns null.
		return typeName;
	}
}

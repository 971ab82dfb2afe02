/*
 * Serializable type with no fields of its own.
 */
package com.welvatra.hx.approval.bean;

import java.io.Serializable;

/**
 * 审批单（我的审批列表的元素类型，列表未使用）
 */
public class ApprovedBean implements Serializable {

	private static final long serialVersionUID = 1L;
}

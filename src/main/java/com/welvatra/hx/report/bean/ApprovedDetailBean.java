/*
 * Adds only its own serialVersionUID to ApprovedFromFieldBean, giving report fields a distinct
 * type.
 */
package com.welvatra.hx.report.bean;

import com.welvatra.hx.approval.bean.ApprovedFromFieldBean;

/**
 * 待审批上报单的字段（与审批表单字段相同）
 */
public class ApprovedDetailBean extends ApprovedFromFieldBean {

	private static final long serialVersionUID = 1L;
}

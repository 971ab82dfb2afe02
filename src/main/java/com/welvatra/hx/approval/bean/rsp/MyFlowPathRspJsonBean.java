/*
 * Response wrapper whose form list starts empty rather than null when the object is constructed
 * directly.
 */
package com.welvatra.hx.approval.bean.rsp;

import com.welvatra.hx.approval.bean.ApprovedFormBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的流程、我的审批、历史流程的应答：审批单列表
 */
public class MyFlowPathRspJsonBean {

	private List<ApprovedFormBean> approvedFrom = new ArrayList<ApprovedFormBean>();

	public List<ApprovedFormBean> getApprovedFrom() {
		return approvedFrom;
	}
}

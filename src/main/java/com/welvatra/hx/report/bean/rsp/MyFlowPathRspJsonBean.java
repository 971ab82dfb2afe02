/*
 * Holds the report forms of a "my flow" response; the list starts empty rather than null.
 */
package com.welvatra.hx.report.bean.rsp;

import com.welvatra.hx.report.bean.ApprovedFormBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的流程应答：上报单列表
 */
public class MyFlowPathRspJsonBean {

	private List<ApprovedFormBean> approvedFrom = new ArrayList<ApprovedFormBean>();

	public List<ApprovedFormBean> getApprovedFrom() {
		return approvedFrom;
	}
}

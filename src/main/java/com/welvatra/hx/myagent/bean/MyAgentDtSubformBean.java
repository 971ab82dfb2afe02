/*
 * Wraps a sub-table as a list of detail rows, one MyAgentDtDataBean per row.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从表：每条明细一个 MyAgentDtDataBean
 * 
 */
public class MyAgentDtSubformBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<MyAgentDtDataBean> data;

	public MyAgentDtSubformBean() {
		super();
		// The list starts empty, not null; setData swaps in the caller's list object itself.
		this.data = new ArrayList<MyAgentDtDataBean>();
	}

	public List<MyAgentDtDataBean> getData() {
		return data;
	}

	public void setData(List<MyAgentDtDataBean> data) {
		this.data = data;
	}

}

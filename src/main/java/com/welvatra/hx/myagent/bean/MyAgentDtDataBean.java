/*
 * Wraps a single list of MyAgentDtBean entries under the name row. It starts empty, so one row
 * here is a list of such entries rather than a single object.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主表数据
 * 
 */
public class MyAgentDtDataBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<MyAgentDtBean> row;

	public MyAgentDtDataBean() {
		super();
		this.row = new ArrayList<MyAgentDtBean>();
	}

	public List<MyAgentDtBean> getRow() {
		return row;
	}

	public void setRow(List<MyAgentDtBean> row) {
		this.row = row;
	}

}

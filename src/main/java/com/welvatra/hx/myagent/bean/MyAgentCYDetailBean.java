/*
 * Groups the detail of one process into two lists, record as MyAgentDtBean entries and mapList as
 * MyAppFlowBean entries, with no logic of its own.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 抄阅流程/详情
 * 
 */
public class MyAgentCYDetailBean  implements Serializable {
	private static final long serialVersionUID = 1L;

	// record
	private List<MyAgentDtBean> record;
	// mapList
	private List<MyAppFlowBean> mapList;

	/**
	 * Both lists start empty and mutable, so callers can add to getRecord() or getMapList()
	 * straight away.
	 */
	public MyAgentCYDetailBean() {
		super();
		this.record = new ArrayList<MyAgentDtBean>();
		this.mapList = new ArrayList<MyAppFlowBean>();
	}

	public List<MyAgentDtBean> getRecord() {
		return record;
	}

	public void setRecord(List<MyAgentDtBean> record) {
		this.record = record;
	}

	public List<MyAppFlowBean> getMapList() {
		return mapList;
	}

	public void setMapList(List<MyAppFlowBean> mapList) {
		this.mapList = mapList;
	}

}

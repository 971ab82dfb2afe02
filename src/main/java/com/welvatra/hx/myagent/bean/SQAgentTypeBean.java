/*
 * Names one process definition that can be started: defId identifies it and name labels it.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 可发起的流程（流程定义）
 * 
 */
public class SQAgentTypeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string; it can be changed only through setDefId.
	 */
	private String defId;
	private String name;

	public SQAgentTypeBean() {
		super();
		this.defId = "";
		this.name = "";
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

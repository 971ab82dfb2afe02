/*
 * Holds one execution path: its name plus the source and destination activities it links. All
 * three fields start as empty strings and can be changed only through the setters.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 执行路径：路径名、起点环节、终点环节
 * 
 */
public class MyAgentDetailTransBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String source;
	private String destination;

	/**
	 * The empty-string defaults let callers compare or display the fields without null checks,
	 * unless a setter stores null.
	 */
	public MyAgentDetailTransBean() {
		super();
		this.name = "";
		this.source = "";
		this.destination = "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

}

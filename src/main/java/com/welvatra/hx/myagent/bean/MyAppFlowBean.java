/*
 * Holds one flow-history record for MyAppFlowAdapter. In each row activityName fills the title,
 * creatorName the step, createtime the time and comments the comment view.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 流程记录：环节、办理人、办理时间、意见
 * 
 */
public class MyAppFlowBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String activityName;
	private String creatorName;
	private String createtime;
	private String comments;

	/**
	 * All four fields default to empty strings, so an unset record draws as a blank row instead of
	 * passing null to setText.
	 */
	public MyAppFlowBean() {
		super();
		this.activityName = "";
		this.creatorName = "";
		this.createtime = "";
		this.comments = "";
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

}

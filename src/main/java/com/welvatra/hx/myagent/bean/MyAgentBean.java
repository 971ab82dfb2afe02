/*
 * Carries one to-do task from the server to MyAgentAdapter, which reads taskName, activityName and
 * createTime for display. Being Serializable, the bean can be put into an Intent or a Bundle.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 待办任务（待办列表的一行）
 * 
 */
public class MyAgentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Not shown by MyAgentAdapter; it is kept with the row alongside the displayed fields.
	 */
	private String taskId;
	private String taskName;//流程标题
	private String activityName;//当前环节
	private String createTime;//到达时间

	/**
	 * Every field starts as an empty string, so a bean whose setters were never called renders
	 * blank rather than null.
	 */
	public MyAgentBean() {
		super();
		this.taskId = "";
		this.taskName = "";
		this.activityName = "";
		this.createTime = "";
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}

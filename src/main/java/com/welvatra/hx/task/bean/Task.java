/*
 * Read-only holder for one task's id, title, place, arranged time and content. The class never
 * assigns these fields itself, so each getter returns null until a reflective parser such as Gson
 * fills it.
 */
package com.welvatra.hx.task.bean;

/**
 * 任务（TaskAction$getTaskDetail 按 Gson 解析）
 */
public class Task {
	private String id;
	private String taskTitle;
	private String place;
	private String arrangementTime;
	private String taskContent;

	public String getId() {
		return id;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public String getPlace() {
		return place;
	}

	public String getArrangementTime() {
		return arrangementTime;
	}

	public String getTaskContent() {
		return taskContent;
	}
}

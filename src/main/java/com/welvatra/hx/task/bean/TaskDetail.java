/*
 * Carries one task's detail as plain strings that mirror the cached detail columns. It can be
 * built empty and filled through setters, as the local cache query does. It can also be built from
 * a server JSON object, which copies fifteen known keys one at a time. Every value stays a string,
 * coordinates and times included, so callers parse them themselves.
 */
package com.welvatra.hx.task.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情（TaskAction$getTaskDetail），字段同 tb_contact_taskdetail 的列
 */
public class TaskDetail {
	private String taskContent;
	private String id;
	private String phoneNum;
	private String longitude;
	private String completeUserName;
	private String place;
	private String refuseUserName;
	private String customerName;
	private String assignUserName;
	private String taskTitle;
	private String refuseReason;
	private String tasksState;
	private String latitude;
	private String arrangementTime;
	private String estimateArriveTime;
	/**
	 * The JSON constructor never reads this field; only setAttachment assigns it.
	 */
	private String attachment;

	public TaskDetail() {
	}

	/**
	 * 缺少或为 null 的键，其字段保持 null
	 */
	public TaskDetail(JSONObject data) {
		// A null object leaves every field null, the same result as the no-argument constructor.
		if (null != data) {
			try {
				// isNull is true both for an absent key and for an explicit JSON null, so each
				// check keeps getString from throwing on a missing key and leaves that field null.
				if (!data.isNull("taskContent"))
					this.taskContent = data.getString("taskContent");
				if (!data.isNull("id"))
					this.id = data.getString("id");
				if (!data.isNull("phoneNum"))
					this.phoneNum = data.getString("phoneNum");
				if (!data.isNull("longitude"))
					this.longitude = data.getString("longitude");
				if (!data.isNull("completeUserName"))
					this.completeUserName = data.getString("completeUserName");
				if (!data.isNull("place"))
					this.place = data.getString("place");
				if (!data.isNull("refuseUserName"))
					this.refuseUserName = data.getString("refuseUserName");
				if (!data.isNull("customerName"))
					this.customerName = data.getString("customerName");
				if (!data.isNull("assignUserName"))
					this.assignUserName = data.getString("assignUserName");
				if (!data.isNull("taskTitle"))
					this.taskTitle = data.getString("taskTitle");
				if (!data.isNull("refuseReason"))
					this.refuseReason = data.getString("refuseReason");
				if (!data.isNull("tasksState"))
					this.tasksState = data.getString("tasksState");
				if (!data.isNull("latitude"))
					this.latitude = data.getString("latitude");
				if (!data.isNull("arrangementTime"))
					this.arrangementTime = data.getString("arrangementTime");
				if (!data.isNull("estimateArriveTime"))
					this.estimateArriveTime = data.getString("estimateArriveTime");
			} catch (JSONException e) {
				// Keys are copied in order, so if one read fails, the fields assigned before it
				// keep their values and the later ones stay null; the constructor still returns
				// normally.
				e.printStackTrace();
			}
		}
	}

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCompleteUserName() {
		return completeUserName;
	}

	public void setCompleteUserName(String completeUserName) {
		this.completeUserName = completeUserName;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getRefuseUserName() {
		return refuseUserName;
	}

	public void setRefuseUserName(String refuseUserName) {
		this.refuseUserName = refuseUserName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getAssignUserName() {
		return assignUserName;
	}

	public void setAssignUserName(String assignUserName) {
		this.assignUserName = assignUserName;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public String getTasksState() {
		return tasksState;
	}

	public void setTasksState(String tasksState) {
		this.tasksState = tasksState;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getArrangementTime() {
		return arrangementTime;
	}

	public void setArrangementTime(String arrangementTime) {
		this.arrangementTime = arrangementTime;
	}

	public String getEstimateArriveTime() {
		return estimateArriveTime;
	}

	public void setEstimateArriveTime(String estimateArriveTime) {
		this.estimateArriveTime = estimateArriveTime;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}

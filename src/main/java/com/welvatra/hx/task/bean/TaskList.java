/*
 * Holds one task record parsed from a JSON object, with jsonToList turning a JSON array into a
 * list of them. Unlike ScheduleBean, fields default to null except taskState, which starts empty,
 * so callers see null for any key that is absent or JSON null. The JSON constructor fills nine
 * fields whose names match their keys; taskState, bool and index are set only through their
 * setters. TaskDetailAdaptor uses id and taskTitle from these records to fill its rows.
 */
package com.welvatra.hx.task.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskList implements Serializable{
	
	/**
	 * Explicit version id, so the serialization stream check does not depend on a hash computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String assignUserName;
	private String arrangementTime;
	private String taskTitle;
	private String longitude;
	private String latitude;
	private String estimateArriveTime;
	private String createTime;
	private String bool;
	/**
	 * The only field with a non-null default; getTaskState returns an empty string until
	 * setTaskState is called.
	 */
	private String taskState		= "";
	private String index;
	
	
	public String getTaskState() {
		return taskState;
	}
	
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}
	public String getBool() {
		return bool;
	}
	public void setBool(String bool) {
		this.bool = bool;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getEstimateArriveTime() {
		return estimateArriveTime;
	}
	public void setEstimateArriveTime(String estimateArriveTime) {
		this.estimateArriveTime = estimateArriveTime;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAssignUserName() {
		return assignUserName;
	}

	public void setAssignUserName(String assignUserName) {
		this.assignUserName = assignUserName;
	}

	public String getArrangementTime() {
		return arrangementTime;
	}

	public void setArrangementTime(String arrangementTime) {
		this.arrangementTime = arrangementTime;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public TaskList() {
	}
	
	/**
	 * A null object leaves all fields at their defaults; isNull is true for missing keys and JSON
	 * nulls alike, so those fields stay null, and a JSONException partway stops parsing with the
	 * later fields unset.
	 */
	public TaskList(JSONObject data) {
		if (null != data) {
			try {// 此处需对解析出来的数据进行非空判断
			    if(!data.isNull("id"))
			    	this.id = data.getString("id");
			    if(!data.isNull("content"))
			    	this.content = data.getString("content");
			    if(!data.isNull("assignUserName"))
			    	this.assignUserName = data.getString("assignUserName");
			    if(!data.isNull("arrangementTime"))
			    	this.arrangementTime = data.getString("arrangementTime");
			    if(!data.isNull("taskTitle"))
			    	this.taskTitle = data.getString("taskTitle");
			    if(!data.isNull("longitude"))
			    	this.longitude = data.getString("longitude");
			    if(!data.isNull("latitude"))
			    	this.latitude= data.getString("latitude");
			    if(!data.isNull("estimateArriveTime"))
			    	this.estimateArriveTime = data.getString("estimateArriveTime");
			    if(!data.isNull("createTime"))
			    	this.createTime = data.getString("createTime");

			} catch (JSONException e) {
				// 捕捉异常
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same rules as ScheduleBean.jsonToList: a null array gives null, and non-object elements are
	 * logged and skipped, so the list may be shorter than the array.
	 */
	public static List<TaskList> jsonToList(JSONArray data) {
		List<TaskList> taskList_list = null;
		if (null != data) {
			taskList_list = new ArrayList<TaskList>();
			for (int i = 0; i < data.length(); i++) {
				try {
					JSONObject oData;
					oData = data.getJSONObject(i);
					TaskList tl = new TaskList(oData);
					taskList_list.add(tl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return taskList_list;
	}
}

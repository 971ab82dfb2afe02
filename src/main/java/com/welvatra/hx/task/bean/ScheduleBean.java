/*
 * Holds one schedule entry parsed from a JSON object, and jsonToList turns a JSON array into a
 * list of such entries. Every field starts as an empty string, so any key that is absent or JSON
 * null leaves its field empty rather than null. Several fields are read under JSON keys with other
 * names, and index and assignerId are never read from JSON, so they change only through their
 * setters. TaskListAdaptor reads the content, begin time and status of these beans to build its
 * rows.
 */
package com.welvatra.hx.task.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleBean implements Serializable{
	private String id					= "";
	private String transactionContent	= "";
	private String transactionType		= "";
	private String beginTime			= "";
	private String endTime				= "";
	private String remindType			= "";
	private String remindTime			= "";
	private String transactionColor		= "";
	private String transactionCycles	= "";
	private String operateType			= "";
	private String updateTime			= "";
	private String createTime			= "";
	/**
	 * Not filled by the JSON constructor; set only through setIndex.
	 */
	private String index		= "";
	/**
	 * Compared against "1" by TaskListAdaptor to colour a row red; the empty default keeps that
	 * comparison from failing when the key is missing.
	 */
	private String status        = "";
	private String assignerName  = "";
	private String assignerId  = "";
	private String feedback  = "";//任务反馈
	private String fullname = "";//处理人
	
	public ScheduleBean() {
	}
	
	/**
	 * A null object leaves every field at its empty default. Each key is checked with isNull
	 * first, which is true both for a missing key and for an explicit JSON null, so getString is
	 * only reached for present values.
	 */
	public ScheduleBean(JSONObject data) {
		if (null != data) {
			// A JSONException stops parsing at the failing key: fields set before it keep their
			// values and the rest keep their empty defaults.
			try {// 此处需对解析出来的数据进行非空判断
			    if(!data.isNull("createTime"))
			    	this.createTime = data.getString("createTime");
			    // Key names differ from field names here: "planId" fills id, "content" fills
			    // transactionContent and "startTime" fills beginTime.
			    if(!data.isNull("planId"))
			    	this.id = data.getString("planId");
			    if(!data.isNull("content"))
			    	this.transactionContent = data.getString("content");
			    if(!data.isNull("transactionType"))
			    	this.transactionType = data.getString("transactionType");
			    if(!data.isNull("startTime"))
			    	this.beginTime = data.getString("startTime");
			    if(!data.isNull("endTime"))
			    	this.endTime = data.getString("endTime");
			    if(!data.isNull("remindType"))
			    	this.remindType = data.getString("remindType");
			    if(!data.isNull("remindTime"))
			    	this.remindTime = data.getString("remindTime");
			    if(!data.isNull("transactionColor"))
			    	this.transactionColor = data.getString("transactionColor");
			    if(!data.isNull("transactionCycles"))
			    	this.transactionCycles = data.getString("transactionCycles");
			    if(!data.isNull("updateTime"))
			    	this.updateTime = data.getString("updateTime");
			    if(!data.isNull("operateType"))
			    	this.operateType = data.getString("operateType");
			    if(!data.isNull("status"))
			    	this.status = data.getString("status");
			    if(!data.isNull("assignerName"))
			    	this.assignerName = data.getString("assignerName");
			    if(!data.isNull("feedback"))
			    	this.feedback = data.getString("feedback");
			    if(!data.isNull("fullname"))
			    	this.fullname = data.getString("fullname");
			} catch (JSONException e) {
				// 捕捉异常
				e.printStackTrace();
			}
		}
	}
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTransactionContent() {
		return transactionContent;
	}

	public void setTransactionContent(String transactionContent) {
		this.transactionContent = transactionContent;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRemindType() {
		return remindType;
	}

	public void setRemindType(String remindType) {
		this.remindType = remindType;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public String getTransactionColor() {
		return transactionColor;
	}

	public void setTransactionColor(String transactionColor) {
		this.transactionColor = transactionColor;
	}

	public String getTransactionCycles() {
		return transactionCycles;
	}

	public void setTransactionCycles(String transactionCycles) {
		this.transactionCycles = transactionCycles;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAssignerName() {
		return assignerName;
	}

	public void setAssignerName(String assignerName) {
		this.assignerName = assignerName;
	}
    

	public String getAssignerId() {
		return assignerId;
	}

	public void setAssignerId(String assignerId) {
		this.assignerId = assignerId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	/**
	 * Returns null for a null array and otherwise a new list, empty for an empty array. An element
	 * that is not a JSON object is logged and skipped, so the result can be shorter than the array
	 * and list indices then no longer match array indices.
	 */
	public static List<ScheduleBean> jsonToList(JSONArray data) {
		List<ScheduleBean> taskList_list = null;
		if (null != data) {
			taskList_list = new ArrayList<ScheduleBean>();
			for (int i = 0; i < data.length(); i++) {
				try {
					JSONObject oData;
					oData = data.getJSONObject(i);
					ScheduleBean tl = new ScheduleBean(oData);
					taskList_list.add(tl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return taskList_list;
	}
}

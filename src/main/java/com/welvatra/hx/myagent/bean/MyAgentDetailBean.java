/*
 * Bundles the data for one task detail: taskId and pkValue, main-form and sub-form rows, trans
 * entries, mapList entries, countersign opinions as CounterSignBean and operation paths as
 * MyAgentTransPathBean. It holds data only. Every getter returns the stored reference and every
 * setter replaces it, so a list handed out can be changed in place and the change shows in this
 * bean. Strings such as isSignTask and userIds stay as raw text and are not interpreted here.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 详情
 *
 */
public class MyAgentDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String taskId;

	private String pkValue;

	private List<MyAgentDtBean> mainform;

	private List<MyAgentDtSubformBean> subform;

	private List<MyAgentDetailTransBean> trans;

	private List<MyAppFlowBean> mapList;

	private List<CounterSignBean> signDataList;//会签意见数据
	
	private List<MyAgentTransPathBean> transPath;//操作路径
	
	private String formDefId;
	private String preTaskName;
	private String isSignTask;
	
	/**
	 * userIds is one string, not a list. Any separator inside it is neither split nor checked by
	 * this class.
	 */
	private String userIds;
	
	/**
	 * Every list starts as an empty ArrayList and every string as "", so code reading a fresh bean
	 * needs no null checks unless a setter later stores null.
	 */
	public MyAgentDetailBean() {
		super();
		this.taskId = "";
		this.pkValue = "";
		this.mainform = new ArrayList<MyAgentDtBean>();
		this.subform = new ArrayList<MyAgentDtSubformBean>();
		this.trans = new ArrayList<MyAgentDetailTransBean>();
		this.mapList = new ArrayList<MyAppFlowBean>();
		this.signDataList= new ArrayList<CounterSignBean>();
		this.transPath= new ArrayList<MyAgentTransPathBean>();
		this.formDefId="";
		this.preTaskName="";
		this.isSignTask="";
		this.userIds="";
	}


	public String getFormDefId() {
		return formDefId;
	}

	public void setFormDefId(String formDefId) {
		this.formDefId = formDefId;
	}

	
	public String getPreTaskName() {
		return preTaskName;
	}


	public void setPreTaskName(String preTaskName) {
		this.preTaskName = preTaskName;
	}


	public String getIsSignTask() {
		return isSignTask;
	}


	public void setIsSignTask(String isSignTask) {
		this.isSignTask = isSignTask;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getPkValue() {
		return pkValue;
	}

	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}

	public List<MyAgentDtBean> getMainform() {
		return mainform;
	}

	/**
	 * The list passed in is stored as is, not copied, so changes the caller makes to it afterwards
	 * also show in this bean.
	 */
	public void setMainform(List<MyAgentDtBean> mainform) {
		this.mainform = mainform;
	}

	public List<MyAgentDetailTransBean> getTrans() {
		return trans;
	}

	public void setTrans(List<MyAgentDetailTransBean> trans) {
		this.trans = trans;
	}

	public List<MyAgentDtSubformBean> getSubform() {
		return subform;
	}

	public void setSubform(List<MyAgentDtSubformBean> subform) {
		this.subform = subform;
	}

	public List<MyAppFlowBean> getMapList() {
		return mapList;
	}

	public void setMapList(List<MyAppFlowBean> mapList) {
		this.mapList = mapList;
	}

	public String getUserIds() {
		return userIds;
	}


	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}


	public List<CounterSignBean> getSignDataList() {
		return signDataList;
	}


	public void setSignDataList(List<CounterSignBean> signDataList) {
		this.signDataList = signDataList;
	}


	public List<MyAgentTransPathBean> getTransPath() {
		return transPath;
	}


	public void setTransPath(List<MyAgentTransPathBean> transPath) {
		this.transPath = transPath;
	}

}

/*
 * Carries one process-list row as thirteen plain string fields, with getters and setters and no
 * other behaviour. Every value is kept as text, including the ids, createtime and runStatus.
 * Nothing is parsed, validated or formatted here, so callers must convert what they need
 * themselves. Being Serializable, an instance can travel as an Intent or Bundle extra.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 抄阅流程
 * 
 */
public class MyAgentCYBean implements Serializable{
	/**
	 * Stays at 1 so that serialized forms written earlier can still be read while fields are only
	 * added. An incompatible change to the fields calls for a new value.
	 */
	private static final long serialVersionUID = 1L;
	
	private String formDefId;
	private String subject;
	private String processName;
	private String entityId;
	private String runId;
	private String pdId;
	private String creator;
	private String entityName;
	private String createtime;
	private String piDbid;
	private String runStatus;
	private String piId;
	private String busDesc;
	
	/**
	 * Each of the thirteen fields starts as an empty string, so a bean that was never filled gives
	 * "" from every getter. A getter returns null only if a setter stored null.
	 */
	public MyAgentCYBean() {
		super();
		this.formDefId="";
		this.subject="";
		this.processName="";
		this.entityId="";
		this.runId="";
		this.pdId="";
		this.creator="";
		this.entityName="";
		this.createtime="";
		this.piDbid="";
		this.runStatus="";
		this.piId="";
		this.busDesc="";
	}
	public String getFormDefId() {
		return formDefId;
	}
	public void setFormDefId(String formDefId) {
		this.formDefId = formDefId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public String getRunId() {
		return runId;
	}
	public void setRunId(String runId) {
		this.runId = runId;
	}
	public String getPdId() {
		return pdId;
	}
	public void setPdId(String pdId) {
		this.pdId = pdId;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getPiDbid() {
		return piDbid;
	}
	public void setPiDbid(String piDbid) {
		this.piDbid = piDbid;
	}
	public String getRunStatus() {
		return runStatus;
	}
	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}
	public String getPiId() {
		return piId;
	}
	public void setPiId(String piId) {
		this.piId = piId;
	}
	public String getBusDesc() {
		return busDesc;
	}
	public void setBusDesc(String busDesc) {
		this.busDesc = busDesc;
	}
	
	
}

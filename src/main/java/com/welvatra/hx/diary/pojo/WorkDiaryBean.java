/*
 * Serializable value object that holds one work diary entry as strings plus its parsed
 * attachments. Every string field starts as "" and the attachment list starts empty, so readers
 * such as the list adapter can call equals or size without null checks, unless a setter stores
 * null.
 */
package com.welvatra.hx.diary.pojo;

import com.welvatra.hx.attachment.bean.AttachmentBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 工作日志
 */
public class WorkDiaryBean implements Serializable {
	/**
	 * Fixed explicitly, so the serialization runtime does not compute a value from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	private String primaryId = "";
	/**
	 * Sent as the journalId parameter when the adapter requests this entry's review list.
	 */
	private String id = "";// = "主键"
	private String title = "";// = "日报标题"
	/**
	 * The adapter shows its date view when this is "1"; the JSON parser never sets it.
	 */
	private String rzordpType = "";// = "日志还是日报"
	/**
	 * Filled from the JSON key diaryType; the value "1" enables the review link in the adapter.
	 */
	private String type = "";// = "日志类型"
	/**
	 * Filled from the JSON key createTime.
	 */
	private String time = "";// = "日志时间"
	private String content = "";
	private String journalReview = "";// = "日志批阅"
	private String journalId = "";// = "对应的工作日志id"
	/**
	 * Filled from the JSON key userName and shown in the adapter's date view.
	 */
	private String auth = "";// = "作者"
	private String isCancel = "";// = "是否删除"
	private String journalState = "";
	private String operateType = "";
	/**
	 * The JSON parser does not set this, so parsed beans keep "", and the adapter then decides on
	 * the attachment icon from attachBeans alone.
	 */
	private String attachmentIds = "";
	private String addr = "";
	private String msgSendState = "";
	private String userId = "";
	private String dayTime = "";
	private String updateTime = "";

	/**
	 * The getter returns this same list, so changes made through it affect the bean.
	 */
	private ArrayList<AttachmentBean> attachBeans = new ArrayList<AttachmentBean>();

	public String getRzordpType() {
		return rzordpType;
	}

	public void setRzordpType(String rzordpType) {
		this.rzordpType = rzordpType;
	}

	public String getDayTime() {
		return dayTime;
	}

	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getJournalState() {
		return journalState;
	}

	public void setJournalState(String journalState) {
		this.journalState = journalState;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getJournalReview() {
		return journalReview;
	}

	public void setJournalReview(String journalReview) {
		this.journalReview = journalReview;
	}

	public String getJournalId() {
		return journalId;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getIsCancel() {
		return isCancel;
	}

	public void setIsCancel(String isCancel) {
		this.isCancel = isCancel;
	}

	public String getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	public String getMsgSendState() {
		return msgSendState;
	}

	public void setMsgSendState(String msgSendState) {
		this.msgSendState = msgSendState;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public ArrayList<AttachmentBean> getAttachBeans() {
		return attachBeans;
	}

	/**
	 * Stores the given reference without copying; callers should keep it non-null because the
	 * adapter calls size() on it.
	 */
	public void setAttachBeans(ArrayList<AttachmentBean> attachBeans) {
		this.attachBeans = attachBeans;
	}
}

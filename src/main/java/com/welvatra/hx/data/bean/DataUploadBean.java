/*
 * Carries one data report between the local table, the server list parser and the screens, as
 * plain mutable strings plus a list of attachments. The status fields are string codes rather than
 * booleans or enums, so comparisons must use the exact text given beside each field. The
 * attachment list starts empty, so callers can add to it without a null check, but
 * setAttachmentBeans can replace it with any list, null included. Because the class is
 * Serializable, the whole bean can be put into an Intent extra.
 */
package com.welvatra.hx.data.bean;

import com.welvatra.hx.attachment.bean.AttachmentBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 数据上报（tb_dataupload 一行，或服务端上报列表的一项）
 */
public class DataUploadBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * primaryId and dataReportId are set independently. A bean built by DataUploadJsonUtil gets
	 * only dataReportId, so its primaryId stays null.
	 */
	private String primaryId; // 本地主键
	private String dataReportId; // 服务端上报id
	private String title; // 标题
	private String address; // 地址
	private String content; // 内容
	private String userId;
	private String sendTime; // 发送时间 yyyy-MM-dd HH:mm:ss
	/**
	 * Beans parsed from the server list always get "1" here.
	 */
	private String sendState; // 发送状态：1 已发送，0 未发送
	private String attachmentId; // 本地附件id，"id1,id2,"
	private String processType; // 处理状态：0 未处理，1 已处理
	private String suggestion; // 处理意见
	private String operationType; // 同步操作：I 新增，U 修改，其他删除
	private ArrayList<AttachmentBean> attachmentBeans = new ArrayList<AttachmentBean>();

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getDataReportId() {
		return dataReportId;
	}

	public void setDataReportId(String dataReportId) {
		this.dataReportId = dataReportId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendState() {
		return sendState;
	}

	public void setSendState(String sendState) {
		this.sendState = sendState;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public ArrayList<AttachmentBean> getAttachmentBeans() {
		return attachmentBeans;
	}

	public void setAttachmentBeans(ArrayList<AttachmentBean> attachmentBeans) {
		this.attachmentBeans = attachmentBeans;
	}
}

/*
 * Holds the details of one received official document as plain strings, filled from a single JSON
 * object. The constructor copies each known key into its field. A field stays null when its key is
 * missing or holds JSON null. The getters and setters then read or replace the values with no
 * checks or conversion. Times, copy counts and levels all stay as the text the JSON gave, so
 * callers must parse them if they need numbers or dates.
 */
package com.welvatra.hx.postcome.bean;

import org.json.JSONObject;

/**
 * Every field can be changed through its setter, so an instance shared between screens shows any
 * later set call.
 */
public class PostDetailBean {
	/**
	 * 公文ID
	 */
	private String id;

	/**
	 * 抄送部室
	 */
	private String ccDept;

	/**
	 * 公文种类
	 */
	private String docType;

	/**
	 * 收文状态
	 */
	private String status;

	/**
	 * 拟稿时间
	 */
	private String draftTime;

	/**
	 * 标题
	 */
	private String subject;

	/**
	 * 份数
	 */
	private String copies;

	/**
	 * 四统用户
	 */
	private String sytyUser;

	/**
	 * 四统时间
	 */
	private String sytyTime;

	/**
	 * 紧急程度
	 */
	private String urgencyLevel;

	/**
	 * 文号
	 */
	private String messageNumber;

	/**
	 * 拟稿人
	 */
	private String draftUser;

	/**
	 * 密级
	 */
	private String confidential;

	/**
	 * 主送部室
	 */
	private String mainSendDept;
	
	/**
	 * 发文单位
	 */
	private String diaryAuthTv;
	
	/**
	 * 审核人
	 */
	private String auditUser;
	
	/**
	 * 审核时间
	 */
	private String auditTime;
	
	/**
	 * 签阅用户
	 */
	private String signPostUser;
	
	/**
	 * 签阅时间
	 */
	private String signPostTime;
	
	/**
	 * 分发用户
	 */
	private String dispatchUser;
	
	/**
	 * 分发时间
	 */
	private String dispatchTime;
	
	/**
	 * 签收用户
	 */
	private String signReceiveUser;
	
	/**
	 * A null json gives an object whose every field is null. Reading stops at the first key whose
	 * getString throws: fields read before it keep their values, while that key and every later
	 * one in this order stay null.
	 */
	public PostDetailBean(JSONObject json) {
		super();
		try {
			if (json != null) {
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case leaves id as Java null rather than the text "null".
				if (!json.isNull("id"))
					this.id = json.getString("id");

				if (!json.isNull("ccDept"))
					this.ccDept = json.getString("ccDept");

				if (!json.isNull("docType"))
					this.docType = json.getString("docType");

				if (!json.isNull("status"))
					this.status = json.getString("status");

				if (!json.isNull("draftTime"))
					this.draftTime = json.getString("draftTime");

				if (!json.isNull("subject"))
					this.subject = json.getString("subject");

				if (!json.isNull("copies"))
					this.copies = json.getString("copies");

				if (!json.isNull("sytyUser"))
					this.sytyUser = json.getString("sytyUser");

				if (!json.isNull("sytyTime"))
					this.sytyTime = json.getString("sytyTime");

				if (!json.isNull("urgencyLevel"))
					this.urgencyLevel = json.getString("urgencyLevel");

				if (!json.isNull("messageNumber"))
					this.messageNumber = json.getString("messageNumber");

				if (!json.isNull("draftUser"))
					this.draftUser = json.getString("draftUser");

				if (!json.isNull("confidential"))
					this.confidential = json.getString("confidential");

				if (!json.isNull("mainSendDept"))
					this.mainSendDept = json.getString("mainSendDept");

				// The key name diaryAuthTv is used exactly as the server sends it, so renaming the
				// field must not rename the key.
				if (!json.isNull("diaryAuthTv"))
					this.diaryAuthTv = json.getString("diaryAuthTv");

				if (!json.isNull("sytyUser"))
					this.sytyUser = json.getString("sytyUser");

				if (!json.isNull("sytyTime"))
					this.sytyTime = json.getString("sytyTime");

				// Each user and time pair below is read independently, so a record can carry a
				// user while its matching time stays null.
				if (!json.isNull("auditUser"))
					this.auditUser = json.getString("auditUser");

				if (!json.isNull("auditTime"))
					this.auditTime = json.getString("auditTime");

				
				if (!json.isNull("signPostUser"))
					this.signPostUser = json.getString("signPostUser");

				if (!json.isNull("signPostTime"))
					this.signPostTime = json.getString("signPostTime");

				if (!json.isNull("dispatchUser"))
					this.dispatchUser = json.getString("dispatchUser");
				
				if (!json.isNull("dispatchTime"))
					this.dispatchTime = json.getString("dispatchTime");
				
				if (!json.isNull("signReceiveUser"))
					this.signReceiveUser = json.getString("signReceiveUser");
			}
		} catch (Exception e) {
			// Because the exception is only printed, the caller always gets an object back and
			// cannot tell from it that parsing stopped early.
			e.printStackTrace();
		}
	}

	public String getDiaryAuthTv() {
		return diaryAuthTv;
	}

	/**
	 * Setters accept null and any text; nothing keeps a user field and its matching time field
	 * consistent.
	 */
	public void setDiaryAuthTv(String diaryAuthTv) {
		this.diaryAuthTv = diaryAuthTv;
	}

	public String getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(String auditUser) {
		this.auditUser = auditUser;
	}

	public String getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}

	public String getSignPostUser() {
		return signPostUser;
	}

	public void setSignPostUser(String signPostUser) {
		this.signPostUser = signPostUser;
	}

	public String getSignPostTime() {
		return signPostTime;
	}

	public void setSignPostTime(String signPostTime) {
		this.signPostTime = signPostTime;
	}

	public String getDispatchUser() {
		return dispatchUser;
	}

	public void setDispatchUser(String dispatchUser) {
		this.dispatchUser = dispatchUser;
	}

	public String getDispatchTime() {
		return dispatchTime;
	}

	public void setDispatchTime(String dispatchTime) {
		this.dispatchTime = dispatchTime;
	}

	public String getSignReceiveUser() {
		return signReceiveUser;
	}

	public void setSignReceiveUser(String signReceiveUser) {
		this.signReceiveUser = signReceiveUser;
	}

	/**
	 * May be null when the JSON had no id, so callers should not rely on it as a key without a
	 * null check.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCcDept() {
		return ccDept;
	}

	public void setCcDept(String ccDept) {
		this.ccDept = ccDept;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDraftTime() {
		return draftTime;
	}

	public void setDraftTime(String draftTime) {
		this.draftTime = draftTime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Returns the count as raw text, for example "2", or null when the JSON lacked it.
	 */
	public String getCopies() {
		return copies;
	}

	public void setCopies(String copies) {
		this.copies = copies;
	}

	public String getSytyUser() {
		return sytyUser;
	}

	public void setSytyUser(String sytyUser) {
		this.sytyUser = sytyUser;
	}

	public String getSytyTime() {
		return sytyTime;
	}

	public void setSytyTime(String sytyTime) {
		this.sytyTime = sytyTime;
	}

	public String getUrgencyLevel() {
		return urgencyLevel;
	}

	public void setUrgencyLevel(String urgencyLevel) {
		this.urgencyLevel = urgencyLevel;
	}

	public String getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(String messageNumber) {
		this.messageNumber = messageNumber;
	}

	public String getDraftUser() {
		return draftUser;
	}

	public void setDraftUser(String draftUser) {
		this.draftUser = draftUser;
	}

	public String getConfidential() {
		return confidential;
	}

	public void setConfidential(String confidential) {
		this.confidential = confidential;
	}

	public String getMainSendDept() {
		return mainSendDept;
	}

	public void setMainSendDept(String mainSendDept) {
		this.mainSendDept = mainSendDept;
	}

}

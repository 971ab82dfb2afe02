/*
 * Holds one visit record in the shape used for sync, every field as text. UpdateRecordReq uploads
 * lists of these, and UpdateRecordsRsp nests them under a customer. The same data lives in
 * VisitInfoBean under other names (beginTime against startDate, customName against visitCustom,
 * purposeTypeName against visitTarget). Any copy between the two must map each field explicitly.
 */
package com.welvatra.hx.crms.customer.bean.req;

import java.io.Serializable;

/**
 * 同步用的拜访记录
 */
public class Visits implements Serializable {
	/**
	 * Serialization checks this value when reading, so writer and reader must agree on it.
	 */
	private static final long serialVersionUID = 1L;

	private String customId; // 客户ID
	private String customName; // 客户名称
	private String telephone; // 电话
	/**
	 * Purpose ID and display name travel together, like the id and typeName pair of
	 * VisitTargetBean. Nothing here checks that the two agree.
	 */
	private String visitPurposeTypeId; // 拜访目的ID
	private String purposeTypeName; // 拜访目的名称
	/**
	 * Begin and end times are text, and no check that begin precedes end happens in this class.
	 */
	private String beginTime; // 开始时间
	private String endTime; // 结束时间
	private String content; // 拜访内容
	/**
	 * The codes are strings, so compare with "1", not the number 1. VisitDb's history query keeps
	 * rows whose status is not "0", meaning "1" or "2" under this scheme.
	 */
	private String visitStatus; // 状态：0 计划，1 已签退，2 已总结
	/**
	 * Holds the written summary for the visit; content above holds what was planned.
	 */
	private String visitContent; // 拜访总结
	/**
	 * Sign-in and sign-out each pair a time with an address as free text. Either pair may be null
	 * when that step has not happened.
	 */
	private String signInTime; // 签到时间
	private String signInAddress; // 签到地址
	private String signOutTime; // 签退时间
	private String signOutAddress; // 签退地址
	private String createUserId; // 创建人
	private String createTime; // 创建时间
	private String updateTime; // 修改时间
	/**
	 * Free text with no allowed values defined here. Sender and receiver must share the codes.
	 */
	private String operateType; // 操作类型

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getVisitPurposeTypeId() {
		return visitPurposeTypeId;
	}

	public void setVisitPurposeTypeId(String visitPurposeTypeId) {
		this.visitPurposeTypeId = visitPurposeTypeId;
	}

	public String getPurposeTypeName() {
		return purposeTypeName;
	}

	public void setPurposeTypeName(String purposeTypeName) {
		this.purposeTypeName = purposeTypeName;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVisitStatus() {
		return visitStatus;
	}

	public void setVisitStatus(String visitStatus) {
		this.visitStatus = visitStatus;
	}

	public String getVisitContent() {
		return visitContent;
	}

	public void setVisitContent(String visitContent) {
		this.visitContent = visitContent;
	}

	public String getSignInTime() {
		return signInTime;
	}

	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}

	public String getSignInAddress() {
		return signInAddress;
	}

	public void setSignInAddress(String signInAddress) {
		this.signInAddress = signInAddress;
	}

	public String getSignOutTime() {
		return signOutTime;
	}

	public void setSignOutTime(String signOutTime) {
		this.signOutTime = signOutTime;
	}

	public String getSignOutAddress() {
		return signOutAddress;
	}

	public void setSignOutAddress(String signOutAddress) {
		this.signOutAddress = signOutAddress;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
}

/*
 * Mirrors one row of tb_visit, and VisitDb maps each field to the column of the matching name in
 * both directions. primaryKey is the local key that every update in VisitDb matches on, while id
 * holds the server's ID. Two separate fields track progress: VisitDb filters the plan and execute
 * lists by visitState, but the history list by visitStatus. The sign-out and summary updates write
 * both, so callers must set both before those calls. All values are text, including times, so
 * ordering in the queries is string order.
 */
package com.welvatra.hx.crms.visit.bean;

import java.io.Serializable;

/**
 * 拜访记录（tb_visit）。状态：0 计划，1 已签退，2 已总结
 */
public class VisitInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as primary_id. VisitDb fills it on insert when null or empty with a random UUID minus
	 * its dashes, 36 characters down to 32, and writes it back into this bean.
	 */
	private String primaryKey; // 本地主键
	/**
	 * May differ from primaryKey. Updates in VisitDb never match on it.
	 */
	private String id; // 服务器ID
	private String custom_id; // 客户ID
	private String visitCustom; // 客户名称
	private String telephone; // 电话
	private String visitTargetId; // 拜访目的ID
	private String visitTarget; // 拜访目的
	private String startDate; // 开始时间
	private String endDate; // 结束时间
	private String content; // 拜访内容
	private String theme; // 主题
	private String partakes; // 参与人
	private String detailContent; // 详细内容
	/**
	 * Stored as visit_state. It selects rows in VisitDb's plan-status queries, separately from
	 * visitStatus.
	 */
	private String visitState; // 数据状态
	/**
	 * Stored as visit_status. The history query keeps only rows where it is not "0", so a row with
	 * a null status is left out as well.
	 */
	private String visitStatus; // 拜访状态
	private String visitContent; // 拜访总结
	/**
	 * The sign-in update changes only these two fields plus the audit fields. Sign-out also
	 * rewrites both status fields.
	 */
	private String signInTime; // 签到时间
	private String signInAddress; // 签到地址
	private String signOutTime; // 签退时间
	private String signOutAddress; // 签退地址
	/**
	 * Holds the creator's name, while createUserId holds the creator's ID. Both are stored
	 * independently.
	 */
	private String create_user; // 创建人名
	private String createUserId; // 创建人
	private String create_time; // 创建时间
	private String update_user_id; // 修改人
	/**
	 * Sync reads this column both as a filter (strictly later than a given value) and as a
	 * maximum. Because it is text, order is by characters: "9" sorts after "10", so values must
	 * use a fixed-width format to sort by time.
	 */
	private String update_time; // 修改时间
	/**
	 * Written on insert only. None of VisitDb's update statements change it.
	 */
	private String operateType; // 操作类型

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustom_id() {
		return custom_id;
	}

	public void setCustom_id(String custom_id) {
		this.custom_id = custom_id;
	}

	public String getVisitCustom() {
		return visitCustom;
	}

	public void setVisitCustom(String visitCustom) {
		this.visitCustom = visitCustom;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getVisitTargetId() {
		return visitTargetId;
	}

	public void setVisitTargetId(String visitTargetId) {
		this.visitTargetId = visitTargetId;
	}

	public String getVisitTarget() {
		return visitTarget;
	}

	public void setVisitTarget(String visitTarget) {
		this.visitTarget = visitTarget;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getPartakes() {
		return partakes;
	}

	public void setPartakes(String partakes) {
		this.partakes = partakes;
	}

	public String getDetailContent() {
		return detailContent;
	}

	public void setDetailContent(String detailContent) {
		this.detailContent = detailContent;
	}

	public String getVisitState() {
		return visitState;
	}

	public void setVisitState(String visitState) {
		this.visitState = visitState;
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

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_user_id() {
		return update_user_id;
	}

	public void setUpdate_user_id(String update_user_id) {
		this.update_user_id = update_user_id;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
}

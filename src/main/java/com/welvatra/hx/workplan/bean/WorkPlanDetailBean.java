/*
 * Read-only detail of one work plan: its name, type, scope, people, time span, leader note,
 * content and attached files.
 */
package com.welvatra.hx.workplan.bean;

import com.welvatra.hx.attachment.bean.HuanAttachmentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划详情（AppWorkPlanAction$getPlanDetail）
 */
public class WorkPlanDetailBean {
	private String planName;
	private String typeName;
	private String issueScope;// 发布范围
	private String participants;// 参与人
	private String principal;// 负责人
	private String startTime;
	private String endTime;
	private String note;// 领导批注
	private String planContent;
	/**
	 * Starts as an empty list, so an object made through the no-argument constructor and never
	 * given attachments returns an empty list, not null.
	 */
	private List<HuanAttachmentBean> fileAttachs = new ArrayList<HuanAttachmentBean>();

	public String getPlanName() {
		return planName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getIssueScope() {
		return issueScope;
	}

	public String getParticipants() {
		return participants;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getNote() {
		return note;
	}

	public String getPlanContent() {
		return planContent;
	}

	public List<HuanAttachmentBean> getFileAttachs() {
		return fileAttachs;
	}
}

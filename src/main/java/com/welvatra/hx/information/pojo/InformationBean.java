/*
 * Carries one internal message between the local table, the server response and the screens. It is
 * Serializable so it can travel as an Intent extra. Every String field starts as "" rather than
 * null, and flag starts as "0", so a newly built bean reads as an inbox message with no
 * attachments. Attachments appear in three forms: attachment as concatenated "ext,name,url;"
 * items, attachmentIds as comma-separated local keys, and attachmentList as beans for the reply
 * and forward screens. No setter keeps these three in step. The setters accept null, which
 * replaces the "" default.
 */
package com.welvatra.hx.information.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 内部信息（tb_information 一行；服务器的 InnerMsgAction 以同名键返回）
 */
public class InformationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// 本地主键
	private String primaryId = "";
	// 服务器信息ID
	private String id = "";
	// 标题
	private String title = "";
	// 内容
	private String content = "";
	// 发件人姓名
	private String userName = "";
	// 发件人头像路径
	private String avatar = "";
	// 接收时间
	private String receivedTime = "";
	// 发送时间
	private String sendTime = "";
	// 发件人
	private String sendUser = "";
	// 发件人ID
	private String sendUserId = "";
	// 收件人姓名，多个以逗号分隔
	private String receivedUser = "";
	// 收件人ID，多个以逗号分隔
	private String receivedUserId = "";
	// 收件部门ID
	private String groupId = "";
	// 发件人ID（本地 group_name 列）
	private String groupName = "";
	// 阅读状态：3 未取内容，2 已读
	private String isRead = "";
	// 标记
	private String isMark = "";
	// 是否有附件：1 有
	private String hasAttachment = "";
	// 附件（ext,name,url;）
	private String attachment = "";
	// 本地附件表主键，以逗号分隔
	private String attachmentIds = "";
	// 草稿的本地附件名，以逗号分隔
	private String localFileName = "";
	// 信箱：0 收件箱，1 已发送，2 草稿箱
	private String flag = "0";
	// 附件列表（回复、转发界面使用）
	private List<AttachmentBean> attachmentList = new ArrayList<AttachmentBean>();

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(String receivedTime) {
		this.receivedTime = receivedTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendUser() {
		return sendUser;
	}

	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getReceivedUser() {
		return receivedUser;
	}

	public void setReceivedUser(String receivedUser) {
		this.receivedUser = receivedUser;
	}

	public String getReceivedUserId() {
		return receivedUserId;
	}

	public void setReceivedUserId(String receivedUserId) {
		this.receivedUserId = receivedUserId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsMark() {
		return isMark;
	}

	public void setIsMark(String isMark) {
		this.isMark = isMark;
	}

	public String getHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(String hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		// Each AttachmentBean.toString yields one complete item ending in ";", so this string can
		// be built by appending them.
		this.attachment = attachment;
	}

	public String getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(String attachmentIds) {
		// InfoDetailActivity skips its attachment lookup when this is null or "".
		this.attachmentIds = attachmentIds;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public List<AttachmentBean> getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(List<AttachmentBean> attachmentList) {
		// Stores the given list itself; passing null replaces the empty default list.
		this.attachmentList = attachmentList;
	}
}

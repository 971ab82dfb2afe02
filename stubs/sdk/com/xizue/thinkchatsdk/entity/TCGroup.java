/* ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：一个群组（id、名称、小图标地址、创建者）。 */
package com.xizue.thinkchatsdk.entity;

import java.io.Serializable;

public class TCGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupID;
	private String groupName;
	private String groupLogoSmall;
	private String creatorID;
	private long createTime;

	public TCGroup(String groupID, String groupName, String groupLogoSmall, String creatorID, long createTime) {
		this.groupID = groupID;
		this.groupName = groupName;
		this.groupLogoSmall = groupLogoSmall;
		this.creatorID = creatorID;
		this.createTime = createTime;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupLogoSmall() {
		return groupLogoSmall;
	}

	public String getCreatorID() {
		return creatorID;
	}

	public long getCreateTime() {
		return createTime;
	}
}

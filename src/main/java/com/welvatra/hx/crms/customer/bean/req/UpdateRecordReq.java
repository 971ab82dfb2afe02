/*
 * Carries one sync upload: the acting user and department, the IDs of customers already held on
 * the device, and the changed contacts and visits. It travels as the parameters of
 * UpdateRecordReqJson, and the two lists reuse the same Contact and Visits types that the response
 * nests.
 */
package com.welvatra.hx.crms.customer.bean.req;

import java.io.Serializable;
import java.util.List;

/**
 * 同步请求参数
 */
public class UpdateRecordReq implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId; // 当前用户
	private String partyId; // 部门
	/**
	 * A single string rather than a list. Three IDs arrive as "id1,id2,id3", and splitting is left
	 * to whoever reads it.
	 */
	private String ownCustoms; // 本地已有客户ID，逗号分隔
	private List<Contact> contacts; // 变更的联系人
	private List<Visits> visits; // 变更的拜访记录

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getOwnCustoms() {
		return ownCustoms;
	}

	public void setOwnCustoms(String ownCustoms) {
		this.ownCustoms = ownCustoms;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public List<Visits> getVisits() {
		return visits;
	}

	public void setVisits(List<Visits> visits) {
		this.visits = visits;
	}
}

/*
 * Parses the document to-do list JSON into beans whose fields only jsonToList sets. The getters
 * give read-only access to them.
 */
package com.welvatra.hx.postcome.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公文待办列表的一项（发文、收文）
 */
public class PostComBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 公文ID
	 */
	private String id;

	/**
	 * 公文状态
	 */
	private String status;

	/**
	 * 文号
	 */
	private String messageNumber;

	/**
	 * 公文种类
	 */
	private String docType;

	/**
	 * 标题
	 */
	private String subject;

	/**
	 * 解析待办列表
	 */
	public static List<PostComBean> jsonToList(JSONArray array) {
		List<PostComBean> list = new ArrayList<PostComBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			// Array entries that are not JSON objects are skipped, so the result can be shorter
			// than the input; an empty array gives an empty list.
			if (json == null) {
				continue;
			}
			PostComBean bean = new PostComBean();
			// optString gives an empty string for a missing key, so a parsed bean never holds null
			// in these fields.
			bean.id = json.optString("id");
			bean.status = json.optString("status");
			bean.messageNumber = json.optString("messageNumber");
			bean.docType = json.optString("docType");
			bean.subject = json.optString("subject");
			list.add(bean);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getMessageNumber() {
		return messageNumber;
	}

	public String getDocType() {
		return docType;
	}

	public String getSubject() {
		return subject;
	}
}

/*
 * Task attachment subtype whose static parser turns a server JSON array into beans and gives each
 * one a fresh local key at parse time.
 */
package com.welvatra.hx.attach;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 任务附件。解析时即分配本地主键，供 AttachmentBeanDao.getStringIds 与 saveAttachments 使用。
 */
public class AttachmentBean extends com.welvatra.hx.attachment.bean.AttachmentBean {
	private static final long serialVersionUID = 1L;

	/**
	 * 解析服务端附件数组，每项：{fileId, fileName（或 fileOriginalName）, fileExt, fileUrl, fileSize}
	 */
	public static List<AttachmentBean> getAttachmentBean(JSONArray array) {
		List<AttachmentBean> list = new ArrayList<AttachmentBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			// Entries that are not objects are skipped, so the result can be shorter than the
			// array.
			if (json == null) {
				continue;
			}
			AttachmentBean bean = new AttachmentBean();
			bean.setPrimaryId(UUID.randomUUID().toString().replace("-", ""));
			bean.setFileId(json.optString("fileId"));
			// fileName takes priority; when it is absent, fileOriginalName is used.
			bean.setFileName(json.optString("fileName", json.optString("fileOriginalName")));
			bean.setFileType(extension(json.optString("fileExt"), bean.getFileName()));
			bean.setFileSize(json.optString("fileSize"));
			bean.setFileUrl(json.optString("fileUrl"));
			// The same URL is stored as both the file URL and the server path.
			bean.setServerPath(json.optString("fileUrl"));
			list.add(bean);
		}
		return list;
	}
}

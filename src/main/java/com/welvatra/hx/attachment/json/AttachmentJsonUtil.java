/*
 * Turns a server JSON array of attachment objects into AttachmentBean or InfoAttachmentBean lists,
 * skipping entries that are not objects. Both paths resolve the name through fileName and derive
 * the extension from fileExt or the name's suffix. Missing keys read as empty strings through
 * optString, so no bean field is left null by a missing key.
 */
package com.welvatra.hx.attachment.json;

import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务端的附件数组，每项：{fileId, fileName（或 fileOriginalName）, fileExt, fileUrl, fileSize}
 */
public class AttachmentJsonUtil {

	/**
	 * An empty array gives an empty list. fileUrl is copied into both fileUrl and serverPath;
	 * serverPath is the one AttachmentBeanService stores, and it rebuilds fileUrl from that on
	 * read.
	 */
	public static ArrayList<AttachmentBean> getAttachList(JSONArray array) {
		ArrayList<AttachmentBean> list = new ArrayList<AttachmentBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null) {
				continue;
			}
			AttachmentBean bean = new AttachmentBean();
			bean.setFileId(json.optString("fileId"));
			bean.setFileName(fileName(json));
			bean.setFileType(AttachmentBean.extension(json.optString("fileExt"), bean.getFileName()));
			bean.setFileSize(json.optString("fileSize"));
			// 服务端路径，下载时使用
			bean.setFileUrl(json.optString("fileUrl"));
			bean.setServerPath(json.optString("fileUrl"));
			list.add(bean);
		}
		return list;
	}

	public static List<InfoAttachmentBean> getInfoAttachList(JSONArray array) {
		List<InfoAttachmentBean> list = new ArrayList<InfoAttachmentBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null) {
				continue;
			}
			InfoAttachmentBean bean = new InfoAttachmentBean();
			bean.setFileId(json.optString("fileId"));
			bean.setFileName(fileName(json));
			// Falls back to the resolved name when the key is absent, so an item with only
			// fileName "a.doc" gets original name "a.doc".
			bean.setFileOriginalName(json.optString("fileOriginalName", bean.getFileName()));
			bean.setFileSize(json.optString("fileSize"));
			bean.setFileUrl(json.optString("fileUrl"));
			// 按扩展名设置图标与打开方式
			bean.setFileExt(AttachmentBean.extension(json.optString("fileExt"), bean.getFileName()));
			list.add(bean);
		}
		return list;
	}

	private static String fileName(JSONObject json) {
		// The fallback applies only when the fileName key is missing; a present but empty fileName
		// stays empty.
		return json.optString("fileName", json.optString("fileOriginalName"));
	}
}

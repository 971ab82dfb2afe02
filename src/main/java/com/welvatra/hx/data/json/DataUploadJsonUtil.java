/*
 * Turns the server's report array into DataUploadBean objects, one per JSON object and in array
 * order, and skips entries that are not objects. Missing text keys become empty strings through
 * optString, and every parsed report is marked as sent.
 */
package com.welvatra.hx.data.json;

import com.welvatra.hx.attachment.json.AttachmentJsonUtil;
import com.welvatra.hx.data.bean.DataUploadBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务端的数据上报列表，每项：{dataReportId, title, content, address, sendTime, processType, suggestion,
 * operationType, attachments[{fileId, fileName, fileExt, fileUrl, fileSize}]}
 */
public class DataUploadJsonUtil {

	public static List<DataUploadBean> getDrList(JSONArray array) {
		List<DataUploadBean> list = new ArrayList<DataUploadBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null) {
				continue;
			}
			DataUploadBean bean = new DataUploadBean();
			bean.setDataReportId(json.optString("dataReportId"));
			bean.setTitle(json.optString("title"));
			bean.setContent(json.optString("content"));
			bean.setAddress(json.optString("address"));
			bean.setUserId(json.optString("userId"));
			bean.setSendTime(json.optString("sendTime"));
			// Always set to "1" for these rows, because the JSON has no send-state key that is
			// read here.
			bean.setSendState("1");
			bean.setProcessType(json.optString("processType"));
			bean.setSuggestion(json.optString("suggestion"));
			bean.setOperationType(json.optString("operationType"));
			// Without an attachments array, the bean keeps the empty list created in
			// DataUploadBean, so the list is never null here.
			JSONArray attachments = json.optJSONArray("attachments");
			if (attachments != null) {
				bean.setAttachmentBeans(AttachmentJsonUtil.getAttachList(attachments));
			}
			list.add(bean);
		}
		return list;
	}
}

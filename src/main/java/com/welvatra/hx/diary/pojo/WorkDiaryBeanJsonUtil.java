/*
 * Turns server JSON into WorkDiaryBean objects. getWorkDiaryBean reads each known key, falls back
 * to "" when a key is missing or JSON null, copies the values into a new bean and passes the
 * attachments array to AttachmentJsonUtil. getDiaryList and getShareDiaryList apply it to each
 * element of an array and skip beans that fail to parse. getGroupDiary reads only the content
 * string. JSON errors are logged under TAG rather than thrown.
 */
package com.welvatra.hx.diary.pojo;

import android.util.Log;

import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.json.AttachmentJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDiaryBeanJsonUtil {
	private static final String TAG = "WorkDiaryBeanJsonUtil";

	/**
	 * Returns null when jsonObj is null or when reading content throws, e.g. when the key is
	 * absent.
	 */
	public static String getGroupDiary(JSONObject jsonObj) {
		String content = null;
		if (jsonObj != null) {
			try {
				content = jsonObj.getString("content");
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return content;
	}

	/**
	 * jsonObj must be non-null, since only JSONException is caught.
	 */
	public static WorkDiaryBean getWorkDiaryBean(JSONObject jsonObj) {
		WorkDiaryBean diaryBean = new WorkDiaryBean();
		try {
			String auth = "";
			// isNull is true both for an absent key and for JSON null, so either case yields "";
			// the same guard repeats for every key below.
			if (jsonObj.isNull("userName")) {
				auth = "";
			} else {
				auth = jsonObj.getString("userName");
			}

			String addr = "";
			if (jsonObj.isNull("address")) {
				addr = "";
			} else {
				addr = jsonObj.getString("address");
			}

			String userId = "";
			if (jsonObj.isNull("userId")) {
				userId = "";
			} else {
				userId = jsonObj.getString("userId");
			}

			String id = "";
			if (jsonObj.isNull("id")) {
				id = "";
			} else {
				id = jsonObj.getString("id");
			}

			String content = "";
			if (jsonObj.isNull("content")) {
				content = "";
			} else {
				content = jsonObj.getString("content");
			}

			String journalId = "";
			if (jsonObj.isNull("journalId")) {
				journalId = "";
			} else {
				journalId = jsonObj.getString("journalId");
			}

			String title = "";
			if (jsonObj.isNull("title")) {
				title = "";
			} else {
				title = jsonObj.getString("title");
			}

			String type = "";
			if (jsonObj.isNull("diaryType")) {
				type = "";
			} else {
				type = jsonObj.getString("diaryType");
			}

			String createTime = "";
			if (jsonObj.isNull("createTime")) {
				createTime = "";
			} else {
				createTime = jsonObj.getString("createTime");
			}

			String dayTime = "";
			if (jsonObj.isNull("dayTime")) {
				dayTime = "";
			} else {
				dayTime = jsonObj.getString("dayTime");
			}

			String updateTime = "";
			if (jsonObj.isNull("updateTime")) {
				updateTime = "";
			} else {
				updateTime = jsonObj.getString("updateTime");
			}

			String operateType = "";
			if (jsonObj.isNull("operateType")) {
				operateType = "";
			} else {
				operateType = jsonObj.getString("operateType");
			}

			String journalState = "";
			if (jsonObj.isNull("journalState")) {
				journalState = "";
			} else {
				journalState = jsonObj.getString("journalState");
			}

			diaryBean.setAuth(auth);
			diaryBean.setAddr(addr);
			diaryBean.setUserId(userId);
			diaryBean.setId(id);
			diaryBean.setContent(content);
			diaryBean.setJournalId(journalId);
			diaryBean.setTitle(title);
			diaryBean.setType(type);
			// createTime goes into the time field; primaryId, rzordpType, journalReview, isCancel,
			// attachmentIds and msgSendState are not set and keep their "" defaults.
			diaryBean.setTime(createTime);
			diaryBean.setDayTime(dayTime);
			diaryBean.setUpdateTime(updateTime);
			diaryBean.setOperateType(operateType);
			diaryBean.setJournalState(journalState);

			JSONArray jsonAttachments = null;
			if (jsonObj.isNull("attachments")) {
				// A missing or null attachments key becomes an empty array, so the bean gets an
				// empty list rather than none.
				jsonAttachments = new JSONArray();
			} else {
				jsonAttachments = jsonObj.getJSONArray("attachments");
			}
			ArrayList<AttachmentBean> attachList = AttachmentJsonUtil.getAttachList(jsonAttachments);
			diaryBean.setAttachBeans(attachList);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
			// Any failure discards the partly filled bean; e.g. "attachments": "x" makes
			// getJSONArray throw, and the method returns null.
			diaryBean = null;
		}
		return diaryBean;
	}

	public static List<WorkDiaryBean> getDiaryList(JSONArray jsonArray) {
		List<WorkDiaryBean> diaryList = new ArrayList<WorkDiaryBean>();
		try {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				// A non-object element throws and ends the loop; for [obj, 5, obj] only the first
				// bean is returned.
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				WorkDiaryBean diaryBean = WorkDiaryBeanJsonUtil.getWorkDiaryBean(jsonObj);
				// Null means getWorkDiaryBean failed on that element; it is skipped and later
				// elements are still read.
				if (diaryBean != null) {
					diaryList.add(diaryBean);
				}

			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return diaryList;
	}

	public static List<WorkDiaryBean> getShareDiaryList(JSONArray jsonArray) {

		// Same steps as getDiaryList, so both return equal lists for the same array.
		List<WorkDiaryBean> diaryList = new ArrayList<WorkDiaryBean>();
		try {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				WorkDiaryBean diaryBean = getWorkDiaryBean(jsonObj);
				if (diaryBean != null) {
					diaryList.add(diaryBean);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return diaryList;
	}
}

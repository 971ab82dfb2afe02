package com.welvatra.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报（DataReportAction）、手机考勤（AppDutyManagerAction）与考勤照片的补传（LbsAction）。
 * 表 dataReports：{dataReportId, userId, title, content, address, complainTypeId, sendTime（最后变动时间）, processType
 * （0 未处理，1 已处理）, suggestion, operationType（I 新增，U 已处理，D 已删除）, attachments[{fileId, fileName, fileExt,
 * fileUrl, fileSize}]}。
 * 表 dutySections：考勤班次 {sectionId, partyId, sectionName, startSignin, endSignin, dutyStartTime, dutyEndTime,
 * earlyOffTime, signOutTime}。
 * 表 duties：考勤登记 {registerId, userId, sectionId, sectionName, registerDate, regFlag（1 正常，2 迟到，3 早退）, regMins,
 * inOffFlag（1 签到，2 签退）, fullname, dayOfWeek, latitude, longitude, address, fileId}。
 * 表 clientLocations：补传的考勤位置。
 */
public class DataActions {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	public static void register(StubServer server) {
		server.register("DataReportAction$uploadDataReport", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return uploadDataReport(params, store);
			}
		});
		server.register("DataReportAction$getDataReportList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getDataReportList(params, store);
			}
		});
		server.register("AppDutyManagerAction$getDutyList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getDutyList(params, store);
			}
		});
		server.register("AppDutyManagerAction$saveDuty", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return saveDuty(params, store);
			}
		});
		server.register("AppDutyManagerAction$getDutyHistoryList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getDutyHistoryList(params, store);
			}
		});
		server.register("LbsAction$getClientAddress", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getClientAddress(params, store);
			}
		});
	}

	/**
	 * 保存一条上报。附件或为上传所得的 fileId 串 attachments（"id1,id2,"），或为 attachmentUrl 列表
	 * [{fileOriginalName, fileExt, fileUrl}]（上传助手重发）。答 {dataReportId}
	 */
	static JSONObject uploadDataReport(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		if ("".equals(params.optString("title")) || "".equals(params.optString("content"))) {
			throw new ActionError(1, "标题和内容不能为空");
		}
		JSONArray attachments = new JSONArray();
		for (String fileId : params.optString("attachments").split(",")) {
			JSONObject file = store.find("files", "fileId", fileId.trim());
			if (!"".equals(fileId.trim()) && file == null) {
				throw new ActionError(1, "附件不存在");
			}
			if (file != null) {
				attachments.put(attachment(file, file.optString("fileName"), store));
			}
		}
		JSONArray urls = params.optJSONArray("attachmentUrl");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			JSONObject url = urls.getJSONObject(i);
			JSONObject file = store.find("files", "filePath", url.optString("fileUrl"));
			if (file == null) {
				throw new ActionError(1, "附件不存在");
			}
			attachments.put(attachment(file, url.optString("fileOriginalName"), store));
		}
		JSONObject report = new JSONObject();
		report.put("dataReportId", store.nextId());
		report.put("userId", params.optString("userId"));
		report.put("title", params.optString("title"));
		report.put("content", params.optString("content"));
		report.put("address", params.optString("address"));
		report.put("complainTypeId", params.optString("complainTypeId"));
		report.put("sendTime", params.has("uploadTime") ? params.optString("uploadTime") : now());
		report.put("processType", "0");
		report.put("suggestion", "");
		report.put("operationType", "I");
		report.put("attachments", attachments);
		store.table("dataReports").add(report);

		JSONObject answer = new JSONObject();
		answer.put("dataReportId", report.getString("dataReportId"));
		return answer;
	}

	private static JSONObject attachment(JSONObject file, String fileName, Store store) throws JSONException {
		JSONObject a = new JSONObject();
		a.put("fileId", file.optString("fileId"));
		a.put("fileName", fileName);
		a.put("fileExt", file.optString("ext"));
		a.put("fileUrl", file.optString("filePath"));
		byte[] bytes = store.getFile(file.optString("filePath"));
		a.put("fileSize", bytes == null ? "0" : String.valueOf(bytes.length));
		return a;
	}

	/**
	 * 用户的上报中在 lastReceivedTime 之后变动过的（空时全部），按时间降序
	 */
	static List<JSONObject> getDataReportList(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		String last = params.optString("lastReceivedTime");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject report : store.findAll("dataReports", "userId", params.optString("userId"))) {
			if (report.optString("sendTime").compareTo(last) > 0) {
				result.add(report);
			}
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("sendTime").compareTo(a.optString("sendTime"));
			}
		});
		return result;
	}

	/**
	 * 单位（partyId）的考勤班次
	 */
	static List<JSONObject> getDutyList(JSONObject params, Store store) throws ActionError {
		user(store, params.optString("userId"));
		return store.findAll("dutySections", "partyId", params.optString("partyId"));
	}

	/**
	 * 签到（flag 1）或签退（flag 2）：按班次时间记为正常、迟到或早退。先由照片上传执行一次，客户端再提交一次，
	 * 同一照片（fileId）只登记一次。答登记记录
	 */
	static JSONObject saveDuty(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		JSONObject section = store.find("dutySections", "sectionId", params.optString("sectionId"));
		if (section == null) {
			throw new ActionError(1, "考勤班次不存在，签到失败");
		}
		String fileId = params.optString("fileId");
		if (!"".equals(fileId)) {
			JSONObject saved = store.find("duties", "fileId", fileId);
			if (saved != null) {
				return saved;
			}
		}
		String flag = params.optString("flag");
		Date now = new Date();
		String hm = new SimpleDateFormat("HH:mm").format(now);
		// 签到晚于上班时间为迟到，签退早于下班时间为早退
		int mins;
		String regFlag = "1";
		if ("1".equals(flag)) {
			mins = minutes(hm) - minutes(section.optString("dutyStartTime"));
			if (mins > 0) {
				regFlag = "2";
			}
		} else {
			mins = minutes(section.optString("dutyEndTime")) - minutes(hm);
			if (mins > 0) {
				regFlag = "3";
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		String[] week = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

		JSONObject duty = new JSONObject();
		duty.put("registerId", store.nextId());
		duty.put("userId", user.optString("userId"));
		duty.put("sectionId", section.optString("sectionId"));
		duty.put("sectionName", section.optString("sectionName"));
		duty.put("registerDate", new SimpleDateFormat(TIME).format(now));
		duty.put("regFlag", regFlag);
		duty.put("regMins", String.valueOf(Math.max(mins, 0)));
		duty.put("inOffFlag", flag);
		duty.put("fullname", user.optString("userName"));
		duty.put("dayOfWeek", week[c.get(Calendar.DAY_OF_WEEK) - 1]);
		duty.put("latitude", params.optString("latitude"));
		duty.put("longitude", params.optString("longitude"));
		duty.put("address", params.optString("address"));
		duty.put("fileId", fileId);
		store.table("duties").add(duty);
		return duty;
	}

	/** "HH:mm" 的分钟数 */
	private static int minutes(String hm) {
		try {
			Date d = new SimpleDateFormat("HH:mm").parse(hm);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 用户在某班次（dutyTypeId）的考勤登记中 updateTime 之后的（空时全部），按时间升序
	 */
	static List<JSONObject> getDutyHistoryList(JSONObject params, Store store) throws ActionError {
		user(store, params.optString("userId"));
		// 本地还没有记录时客户端送 null
		String updateTime = params.isNull("updateTime") ? "" : params.optString("updateTime");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject duty : store.findAll("duties", "userId", params.optString("userId"))) {
			if (duty.optString("sectionId").equals(params.optString("dutyTypeId"))
					&& duty.optString("registerDate").compareTo(updateTime) > 0) {
				result.add(duty);
			}
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("registerDate").compareTo(b.optString("registerDate"));
			}
		});
		return result;
	}

	/**
	 * 补传的考勤位置与照片：记下位置并由经纬度取地址，答该记录
	 */
	static JSONObject getClientAddress(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		JSONObject location = new JSONObject();
		location.put("id", store.nextId());
		location.put("userId", params.optString("userId"));
		location.put("latitude", params.optString("latitude"));
		location.put("longitude", params.optString("longitude"));
		location.put("flag", params.optString("flag"));
		location.put("fileId", params.optString("fileId"));
		location.put("time", now());
		JSONArray address = CrmsActions.getAddress(params, store);
		location.put("address", address.length() > 0 ? address.getJSONObject(0).optString("address") : "");
		store.table("clientLocations").add(location);
		return location;
	}

	private static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	/** 会话的用户；不认识的用户答 3（会话过期） */
	private static JSONObject user(Store store, String userId) throws ActionError {
		JSONObject user = store.find("users", "userId", userId);
		if (user == null) {
			throw new ActionError(3, "会话已过期，请重新登录");
		}
		return user;
	}
}

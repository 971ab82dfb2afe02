package com.welvatra.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文（DocumentAction）与通知公告（MeetingAction）。
 * 表 documents：{id, subject, messageNumber, docType, confidential, urgencyLevel, copies, status, handlerId（当前处理人）,
 * draftUserId, draftUser, draftTime, sytyUser, sytyTime, auditUser, auditTime, signPostUser, signPostTime, dispatchUser,
 * dispatchTime, signReceiveUser, receiptNumber, mainSendDept, ccDept, attachments[], opinions[]}。
 * 发文环节：0 拟稿 → 1 核稿 → 2 审稿 → 3 签发 → 4 发文 → 5 签收；拒审回到 0（拟稿人）。
 * 收文环节：5 签收 → 5.5 登记 → 10 拟办 → 9 阅批 → 8 分办 → 7 承办 → 6 归档 → 11 归档到已办。
 * 表 notices：{id, title, startTime, releaseName, top, topDate, briefIntroduction, details[], attachments[]}。
 * 初始数据在 data_post.json；附件的文件内容在注册时放入 Store（postFiles 表：{filePath, content}）。
 */
public class PostActions {

	/** 发文的待办状态 */
	private static final List<String> DISPATCH = Arrays.asList("0", "1", "2", "3", "4", "5");
	/** 收文的待办状态 */
	private static final List<String> RECEIPT = Arrays.asList("5", "5.5", "10", "9", "8", "7", "6");
	/** 发文：新状态 -> 该环节处理人的参数名与记录姓名、时间的键 */
	private static final String[][] DISPATCH_STEPS = { { "1", "sytyUserId", "sytyUser", "sytyTime" },
			{ "2", "auditUserId", "auditUser", "auditTime" }, { "3", "signPostUserId", "signPostUser", "signPostTime" },
			{ "4", "dispatchUserId", "dispatchUser", "dispatchTime" }, { "5", "signReceiveUserId", "signReceiveUser", null } };
	/** 收文：当前状态 -> 下一状态、下一处理人的参数名（null 为仍由当前处理人办理） */
	private static final String[][] RECEIPT_STEPS = { { "5", "5.5", "registerUserId" }, { "5.5", "10", null },
			{ "10", "9", "readUserId" }, { "9", "8", "operatorUserId" }, { "8", "7", "undertakeUserId" },
			{ "7", "6", null }, { "6", "11", null } };

	public static void register(StubServer server) {
		// 附件的文件内容
		for (JSONObject file : server.getStore().table("postFiles")) {
			if (file.has("content")) {
				try {
					server.getStore().putFile(file.getString("filePath"), file.getString("content").getBytes("UTF-8"));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		server.register("DocumentAction$getMyDispatchTodoList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return todoList(params, store, DISPATCH, "dispatchTodoList");
			}
		});
		server.register("DocumentAction$getMyReceiptTodoList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return todoList(params, store, RECEIPT, "receiptTodoList");
			}
		});
		server.register("DocumentAction$getDocContent", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return document(params, store);
			}
		});
		server.register("DocumentAction$disposeMyDispatch", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return disposeMyDispatch(params, store);
			}
		});
		server.register("DocumentAction$disposeMyReceipt", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return disposeMyReceipt(params, store);
			}
		});
		server.register("MeetingAction$getMeetingList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getMeetingList(params, store);
			}
		});
	}

	/**
	 * 本人待办的公文（当前处理人是本人、状态在 statuses 中）：{key: [{id, status, messageNumber, docType, subject}]}
	 */
	static JSONObject todoList(JSONObject params, Store store, List<String> statuses, String key)
			throws ActionError, JSONException {
		user(store, params.optString("userId"));
		JSONArray list = new JSONArray();
		for (JSONObject doc : store.findAll("documents", "handlerId", params.optString("userId"))) {
			if (statuses.contains(doc.optString("status"))) {
				JSONObject row = new JSONObject();
				for (String k : new String[] { "id", "status", "messageNumber", "docType", "subject" }) {
					row.put(k, doc.optString(k));
				}
				list.put(row);
			}
		}
		return new JSONObject().put(key, list);
	}

	/**
	 * 公文详情与附件（不含意见）
	 */
	static JSONObject document(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject doc = doc(store, params.optString("id"));
		JSONObject data = new JSONObject(doc.toString());
		data.remove("opinions");
		data.remove("handlerId");
		return data;
	}

	/**
	 * 发文审核：status 为新状态，须是当前状态的下一环节，并带该环节处理人；status 为 "0" 时拒审，退回拟稿人
	 */
	static Object disposeMyDispatch(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject doc = doc(store, params.optString("id"));
		String current = doc.optString("status");
		String status = params.optString("status");
		if (!DISPATCH.contains(current) || "5".equals(current)) {
			throw new ActionError(1, "公文不在发文审核中");
		}
		if ("0".equals(status)) {
			opinion(doc, status, params.optString("dealSuggestion"));
			doc.put("status", "0");
			doc.put("handlerId", doc.optString("draftUserId"));
			return null;
		}
		for (String[] step : DISPATCH_STEPS) {
			if (step[0].equals(status)) {
				if (DISPATCH.indexOf(status) != DISPATCH.indexOf(current) + 1) {
					throw new ActionError(1, "公文状态已变化");
				}
				JSONObject next = user(store, params.optString(step[1]), "请选择处理人");
				opinion(doc, current, params.optString("dealSuggestion"));
				doc.put(step[2], next.optString("userName"));
				if (step[3] != null) {
					doc.put(step[3], now());
				}
				doc.put("status", status);
				doc.put("handlerId", next.optString("userId"));
				return null;
			}
		}
		throw new ActionError(1, "未知的公文状态：" + status);
	}

	/**
	 * 收文办理：status 为当前状态，公文进入下一环节，交给该环节选定的人（登记、阅批、分办、承办）或仍由当前处理人办理
	 */
	static Object disposeMyReceipt(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject doc = doc(store, params.optString("id"));
		String status = params.optString("status");
		if (!status.equals(doc.optString("status"))) {
			throw new ActionError(1, "公文状态已变化");
		}
		for (String[] step : RECEIPT_STEPS) {
			if (step[0].equals(status)) {
				String handlerId = doc.optString("handlerId");
				if (step[2] != null) {
					handlerId = user(store, params.optString(step[2]), "请选择处理人").optString("userId");
				}
				if ("5".equals(status)) {
					doc.put("receiptNumber", params.optString("receiptNumber"));
				}
				if ("8".equals(status)) {
					doc.put("mainSendDept", deptName(store, params.optString("mainSendDeptId")));
					doc.put("ccDept", deptName(store, params.optString("ccDeptId")));
				}
				opinion(doc, status, params.optString("dealSuggestion"));
				doc.put("status", step[1]);
				doc.put("handlerId", handlerId);
				return null;
			}
		}
		throw new ActionError(1, "公文不在收文办理中");
	}

	/**
	 * 通知公告：无 announceId 时为列表（置顶在前，按时间倒序，不带正文与附件）；有时为该公告的详情
	 */
	static Object getMeetingList(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		String announceId = params.optString("announceId");
		if (!"".equals(announceId)) {
			JSONObject notice = store.find("notices", "id", announceId);
			if (notice == null) {
				throw new ActionError(1, "公告不存在");
			}
			return new JSONObject(notice.toString());
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject notice : store.table("notices")) {
			JSONObject row = new JSONObject(notice.toString());
			row.remove("details");
			row.remove("attachments");
			list.add(row);
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int top = b.optString("top").compareTo(a.optString("top"));
				return top != 0 ? top : b.optString("startTime").compareTo(a.optString("startTime"));
			}
		});
		return list;
	}

	/** 处理意见：{status, content, time} */
	private static void opinion(JSONObject doc, String status, String content) throws JSONException {
		if (!doc.has("opinions")) {
			doc.put("opinions", new JSONArray());
		}
		doc.getJSONArray("opinions").put(new JSONObject().put("status", status).put("content", content).put("time", now()));
	}

	private static JSONObject doc(Store store, String id) throws ActionError {
		JSONObject doc = store.find("documents", "id", id);
		if (doc == null) {
			throw new ActionError(1, "公文不存在");
		}
		return doc;
	}

	private static String deptName(Store store, String deptId) {
		JSONObject dept = store.find("departments", "deptId", deptId);
		return dept == null ? deptId : dept.optString("deptName");
	}

	/** 会话的用户；不认识的用户答 3（会话过期） */
	private static JSONObject user(Store store, String userId) throws ActionError {
		JSONObject user = store.find("users", "userId", userId);
		if (user == null) {
			throw new ActionError(3, "会话已过期，请重新登录");
		}
		return user;
	}

	/** 选定的处理人，没有时答 1 */
	private static JSONObject user(Store store, String userId, String message) throws ActionError {
		JSONObject user = "".equals(userId) ? null : store.find("users", "userId", userId);
		if (user == null) {
			throw new ActionError(1, message);
		}
		return user;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

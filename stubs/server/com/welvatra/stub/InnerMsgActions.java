package com.welvatra.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部信息（InnerMsgAction）与总经理信箱。
 * 表 innermsgs：每个收件人一行 {id, title, content, sendUser, sendUserId, receivedUser, receivedUserId,
 * receivedTime, sendTime, hasAttachment, isRead, attachments[]}；附件 {fileId, fileName, fileUrl, fileExt, fileSize}。
 * 表 managerMsgs：写给总经理的信。
 */
public class InnerMsgActions {

	public static void register(StubServer server) {
		server.register("InnerMsgAction$getReceivedMsg", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getReceivedMsg(params, store);
			}
		});
		server.register("InnerMsgAction$getMsgContent", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getMsgContent(params, store);
			}
		});
		server.register("InnerMsgAction$sendMsg", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return sendMsg(params, store);
			}
		});
		server.register("InnerMsgAction$sendGeneralManagerMsg", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return sendGeneralManagerMsg(params, store);
			}
		});
	}

	/**
	 * 收件箱里接收时间晚于 lastReceivedTime 的信息（不带内容），按接收时间降序
	 */
	static List<JSONObject> getReceivedMsg(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		String lastReceivedTime = params.optString("lastReceivedTime");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject msg : store.findAll("innermsgs", "receivedUserId", params.optString("userId"))) {
			if (msg.optString("receivedTime").compareTo(lastReceivedTime) > 0) {
				JSONObject row = summary(msg, store);
				row.put("isRead", "3");
				result.add(row);
			}
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("receivedTime").compareTo(a.optString("receivedTime"));
			}
		});
		return result;
	}

	/**
	 * 一条信息的内容与附件：[信息]，其 attachments 为附件列表；信息记为已读
	 */
	static JSONArray getMsgContent(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject msg = store.find("innermsgs", "id", params.optString("isReadId"));
		if (msg == null) {
			throw new ActionError(1, "信息不存在");
		}
		msg.put("isRead", "2");
		JSONObject row = summary(msg, store);
		row.put("content", msg.optString("content"));
		row.put("isRead", "2");
		row.put("attachments", msg.getJSONArray("attachments"));
		return new JSONArray().put(row);
	}

	/**
	 * 发信：userIds 与 groupIds（部门及其下级部门的人）的每个收件人各收到一份，带上附件
	 * （fileIds 为上传所得，名称取 fileNames 或 orignalName；无 fileIds 时取 attachmentUrl 中的附件地址）
	 */
	static Object sendMsg(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject sender = user(store, params.optString("userId"));
		Set<String> recipients = new LinkedHashSet<String>();
		for (String userId : split(params.optString("userIds"))) {
			if (!"".equals(userId)) {
				recipients.add(userId);
			}
		}
		for (String deptId : split(params.optString("groupIds"))) {
			if (!"".equals(deptId)) {
				addDeptUsers(store, deptId, recipients);
			}
		}
		if (recipients.isEmpty()) {
			throw new ActionError(1, "请选择收件人");
		}

		String[] names = split(params.has("fileNames") ? params.optString("fileNames") : params.optString("orignalName"));
		String[] fileIds = split(params.optString("fileIds"));
		JSONArray attachments = new JSONArray();
		boolean byId = false;
		for (int i = 0; i < fileIds.length; i++) {
			if ("".equals(fileIds[i])) {
				continue;
			}
			byId = true;
			JSONObject file = store.find("files", "fileId", fileIds[i]);
			if (file == null) {
				throw new ActionError(1, "附件不存在：" + fileIds[i]);
			}
			String name = i < names.length && !"".equals(names[i]) ? names[i] : file.optString("fileName");
			byte[] bytes = store.getFile(file.getString("filePath"));
			attachments.put(attachment(file.getString("fileId"), name, "/" + file.getString("filePath"),
					bytes == null ? 0 : bytes.length));
		}
		if (!byId) {
			String[] urls = split(params.optString("attachmentUrl"));
			for (int i = 0; i < urls.length; i++) {
				if (!"".equals(urls[i])) {
					String name = i < names.length ? names[i] : urls[i].substring(urls[i].lastIndexOf('/') + 1);
					// 本服务器上的文件（"upload/..." 或 "/upload/..."）：取其 fileId 与大小，地址统一为 "/upload/..."
					String path = urls[i].startsWith("/") ? urls[i].substring(1) : urls[i];
					byte[] bytes = store.getFile(path);
					JSONObject file = store.find("files", "filePath", path);
					attachments.put(attachment(file == null ? "" : file.getString("fileId"), name,
							bytes == null ? urls[i] : "/" + path, bytes == null ? 0 : bytes.length));
				}
			}
		}

		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (String userId : recipients) {
			JSONObject msg = new JSONObject();
			msg.put("id", store.nextId());
			msg.put("title", params.optString("title"));
			msg.put("content", params.optString("content"));
			msg.put("sendUser", sender.optString("userName"));
			msg.put("sendUserId", sender.optString("userId"));
			msg.put("receivedUser", params.optString("userNames"));
			msg.put("receivedUserId", userId);
			msg.put("receivedTime", now);
			msg.put("sendTime", now);
			msg.put("hasAttachment", attachments.length() > 0 ? "1" : "0");
			msg.put("isRead", "0");
			msg.put("attachments", attachments);
			store.table("innermsgs").add(msg);
		}
		return null;
	}

	/**
	 * 写给总经理的信
	 */
	static Object sendGeneralManagerMsg(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject sender = user(store, params.optString("userId"));
		if ("".equals(params.optString("title")) || "".equals(params.optString("content"))) {
			throw new ActionError(1, "请完整填写信息");
		}
		JSONObject msg = new JSONObject();
		msg.put("id", store.nextId());
		msg.put("userId", sender.optString("userId"));
		msg.put("userName", sender.optString("userName"));
		msg.put("title", params.optString("title"));
		msg.put("content", params.optString("content"));
		msg.put("sendTime", params.optString("sendTime"));
		store.table("managerMsgs").add(msg);
		return null;
	}

	/** 列表中的信息（不带内容与附件） */
	private static JSONObject summary(JSONObject msg, Store store) throws JSONException {
		JSONObject row = new JSONObject();
		String[] keys = { "id", "title", "sendUser", "sendUserId", "receivedUser", "receivedUserId", "receivedTime",
				"sendTime", "hasAttachment" };
		for (String key : keys) {
			row.put(key, msg.optString(key));
		}
		row.put("userName", msg.optString("sendUser"));
		row.put("isMark", "0");
		row.put("flag", "0");
		return row;
	}

	private static JSONObject attachment(String fileId, String name, String url, int size) throws JSONException {
		JSONObject a = new JSONObject();
		a.put("fileId", fileId);
		a.put("fileName", name);
		a.put("fileUrl", url);
		int dot = name.lastIndexOf('.');
		a.put("fileExt", dot < 0 ? "" : name.substring(dot + 1));
		a.put("fileSize", String.valueOf(size));
		return a;
	}

	/** 部门及其下级部门的人员 */
	private static void addDeptUsers(Store store, String deptId, Set<String> recipients) {
		for (JSONObject user : store.findAll("users", "deptId", deptId)) {
			recipients.add(user.optString("userId"));
		}
		for (JSONObject dept : store.findAll("departments", "parentId", deptId)) {
			addDeptUsers(store, dept.optString("deptId"), recipients);
		}
	}

	/** 会话的用户；不认识的用户答 3（会话过期） */
	private static JSONObject user(Store store, String userId) throws ActionError {
		JSONObject user = store.find("users", "userId", userId);
		if (user == null) {
			throw new ActionError(3, "会话已过期，请重新登录");
		}
		return user;
	}

	/** 逗号分隔的值，保留中间的空值 */
	private static String[] split(String text) {
		if (text == null || "".equals(text) || "null".equals(text)) {
			return new String[0];
		}
		return text.split(",");
	}
}

package com.welvatra.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部邮件（MyOutMailAction）与文件柜（FileCabinetAction）。
 * 表 mailSettings：邮箱 {setId, userId, accountName, mailAddress, mailPass, smtpHost, smtpPort, popHost, popPort}；
 * 表 mailFolders：文件夹 {folderId, setId, folderName, parentId, depLevel, path, folderType}（1收信箱 2发信箱 3草稿箱 4删除箱 10其他）；
 * 表 mails：邮件 {mailId, folderId, title, senderName, senderAddresses, receiverAddresses, receiverNames, cCAddresses,
 * cCNames, mailDate, readFlag, replyFlag, content[段落], files[{fileId, fileName, fileUrl, fileExt, fileSize}]}；
 * 表 cabinetFiles：文件柜 {fileId, fileName, fileUrl, fileExt, fileSize, ownerId, shareUserIds "2,3", uploadTime}。
 * 初始数据中附件带 text 的，以其文字为文件内容；邮件的附件也登记在表 files 中，转发时按 fileId 带上。
 */
public class MailActions {

	public static void register(StubServer server) {
		Store store = server.getStore();
		List<JSONObject> files = new ArrayList<JSONObject>();
		for (JSONObject mail : store.table("mails")) {
			JSONArray list = mail.optJSONArray("files");
			for (int i = 0; list != null && i < list.length(); i++) {
				files.add(list.optJSONObject(i));
			}
		}
		files.addAll(store.table("cabinetFiles"));
		for (JSONObject file : files) {
			if (file.has("text")) {
				try {
					store.putFile(file.optString("fileUrl").substring(1), file.optString("text").getBytes("UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		server.register("MyOutMailAction$getOutMailSettingList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				user(store, params.optString("userId"));
				return store.findAll("mailSettings", "userId", params.optString("userId"));
			}
		});
		server.register("MyOutMailAction$getOutMailFolderList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				setting(store, params.optString("userId"), params.optString("setId"));
				return store.findAll("mailFolders", "setId", params.optString("setId"));
			}
		});
		server.register("MyOutMailAction$getOutMailList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getOutMailList(params, store);
			}
		});
		server.register("MyOutMailAction$getOutMailInfo", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getOutMailInfo(params, store);
			}
		});
		server.register("MyOutMailAction$deleteOutMail", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return deleteOutMail(params, store);
			}
		});
		server.register("MyOutMailAction$createOutMail", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return createOutMail(params, store);
			}
		});
		server.register("FileCabinetAction$getFileList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getFileList(params, store);
			}
		});
	}

	/**
	 * 文件夹中的邮件（不带内容），按日期降序：{record: [...]}
	 */
	static JSONObject getOutMailList(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject folder = folder(store, params.optString("userId"), params.optString("folderId"));
		List<JSONObject> record = new ArrayList<JSONObject>();
		for (JSONObject mail : store.findAll("mails", "folderId", folder.getString("folderId"))) {
			JSONObject row = new JSONObject();
			for (String key : new String[] { "mailId", "title", "senderName", "mailDate", "readFlag", "replyFlag", "folderId" }) {
				row.put(key, mail.optString(key));
			}
			record.add(row);
		}
		Collections.sort(record, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("mailDate").compareTo(a.optString("mailDate"));
			}
		});
		return new JSONObject().put("record", new JSONArray(record));
	}

	/**
	 * 一封邮件的全部内容与附件，并带所在邮箱的 setId；邮件记为已读
	 */
	static JSONObject getOutMailInfo(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject mail = mail(store, params.optString("userId"), params.optString("mailId"));
		mail.put("readFlag", "1");
		JSONObject info = new JSONObject(mail.toString());
		info.put("setId", store.find("mailFolders", "folderId", mail.getString("folderId")).getString("setId"));
		return info;
	}

	/**
	 * 删除：不在删除箱的移入本邮箱的删除箱，已在删除箱的彻底删除
	 */
	static Object deleteOutMail(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject mail = mail(store, params.optString("userId"), params.optString("mailId"));
		JSONObject folder = store.find("mailFolders", "folderId", mail.getString("folderId"));
		JSONObject trash = folderOfType(store, folder.getString("setId"), "4");
		if (trash == null || trash == folder) {
			store.table("mails").remove(mail);
		} else {
			mail.put("folderId", trash.getString("folderId"));
		}
		return null;
	}

	/**
	 * 发信：发信箱留一份；收件人与抄送地址中是本服务器邮箱的，其收信箱各收到一份。
	 * 附件为上传所得的 fileIds，名称取 fileNames 或 orignalName；content 为段落数组的文字，或一段文字。
	 */
	static Object createOutMail(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject setting = setting(store, params.optString("userId"), params.optString("setId"));
		List<String> addresses = new ArrayList<String>();
		for (String key : new String[] { "receiverAddresses", "cCAddresses" }) {
			for (String address : params.optString(key).split("[,;]")) {
				if (!"".equals(address.trim()) && !addresses.contains(address.trim())) {
					addresses.add(address.trim());
				}
			}
		}
		if (addresses.isEmpty()) {
			throw new ActionError(1, "请填写收件人地址");
		}

		String[] names = split(params.has("fileNames") ? params.optString("fileNames") : params.optString("orignalName"));
		String[] fileIds = split(params.optString("fileIds"));
		JSONArray files = new JSONArray();
		for (int i = 0; i < fileIds.length; i++) {
			if ("".equals(fileIds[i])) {
				continue;
			}
			JSONObject file = store.find("files", "fileId", fileIds[i]);
			if (file == null) {
				throw new ActionError(1, "附件不存在：" + fileIds[i]);
			}
			String name = i < names.length && !"".equals(names[i]) ? names[i] : file.optString("fileName");
			byte[] bytes = store.getFile(file.getString("filePath"));
			JSONObject a = new JSONObject();
			a.put("fileId", file.getString("fileId"));
			a.put("fileName", name);
			a.put("fileUrl", "/" + file.getString("filePath"));
			int dot = name.lastIndexOf('.');
			a.put("fileExt", dot < 0 ? "" : name.substring(dot + 1));
			a.put("fileSize", String.valueOf(bytes == null ? 0 : bytes.length));
			files.put(a);
		}
		String text = params.optString("content");
		JSONArray content;
		try {
			content = new JSONArray(text);
		} catch (JSONException e) {
			content = new JSONArray().put(text);
		}

		JSONObject mail = new JSONObject();
		mail.put("title", params.optString("title"));
		mail.put("senderName", setting.optString("accountName"));
		mail.put("senderAddresses", setting.optString("mailAddress"));
		mail.put("receiverAddresses", params.optString("receiverAddresses"));
		mail.put("receiverNames", params.optString("receiverAddresses"));
		mail.put("cCAddresses", params.optString("cCAddresses"));
		mail.put("cCNames", params.optString("cCAddresses"));
		mail.put("mailDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		mail.put("replyFlag", "0");
		mail.put("content", content);
		mail.put("files", files);

		JSONObject sent = folderOfType(store, setting.getString("setId"), "2");
		if (sent != null) {
			store.table("mails").add(copy(mail, store, sent, "1"));
		}
		for (String address : addresses) {
			JSONObject to = store.find("mailSettings", "mailAddress", address);
			JSONObject inbox = to == null ? null : folderOfType(store, to.getString("setId"), "1");
			if (inbox != null) {
				store.table("mails").add(copy(mail, store, inbox, "0"));
			}
		}
		return null;
	}

	/**
	 * 文件柜：本人上传的与共享给本人的文件；shareType "2" 只列共享给本人的。按上传时间降序
	 */
	static List<JSONObject> getFileList(JSONObject params, Store store) throws ActionError, JSONException {
		String userId = user(store, params.optString("userId")).getString("userId");
		boolean sharedOnly = "2".equals(params.optString("shareType"));
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject file : store.table("cabinetFiles")) {
			boolean shared = ("," + file.optString("shareUserIds") + ",").contains("," + userId + ",");
			boolean own = userId.equals(file.optString("ownerId"));
			if (shared || (own && !sharedOnly)) {
				JSONObject row = new JSONObject(file.toString());
				row.remove("text");
				result.add(row);
			}
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("uploadTime").compareTo(a.optString("uploadTime"));
			}
		});
		return result;
	}

	private static JSONObject copy(JSONObject mail, Store store, JSONObject folder, String readFlag) throws JSONException {
		JSONObject row = new JSONObject(mail.toString());
		row.put("mailId", store.nextId());
		row.put("folderId", folder.getString("folderId"));
		row.put("readFlag", readFlag);
		return row;
	}

	private static JSONObject folderOfType(Store store, String setId, String folderType) {
		for (JSONObject folder : store.findAll("mailFolders", "setId", setId)) {
			if (folderType.equals(folder.optString("folderType"))) {
				return folder;
			}
		}
		return null;
	}

	/** 本人的邮箱 */
	private static JSONObject setting(Store store, String userId, String setId) throws ActionError {
		user(store, userId);
		JSONObject setting = store.find("mailSettings", "setId", setId);
		if (setting == null || !userId.equals(setting.optString("userId"))) {
			throw new ActionError(1, "邮箱不存在");
		}
		return setting;
	}

	/** 本人邮箱的文件夹 */
	private static JSONObject folder(Store store, String userId, String folderId) throws ActionError {
		JSONObject folder = store.find("mailFolders", "folderId", folderId);
		if (folder == null) {
			throw new ActionError(1, "文件夹不存在");
		}
		setting(store, userId, folder.optString("setId"));
		return folder;
	}

	/** 本人邮箱中的邮件 */
	private static JSONObject mail(Store store, String userId, String mailId) throws ActionError {
		JSONObject mail = store.find("mails", "mailId", mailId);
		if (mail == null) {
			throw new ActionError(1, "邮件不存在");
		}
		folder(store, userId, mail.optString("folderId"));
		return mail;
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

package com.welvatra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录的 action：组织机构同步（ContactsAction$getOrganization）、修改联系方式（ContactsAction$editOrganization），
 * 个人、公共、分享通讯录同步（PhoneBookInterAction$getOrganization / getPublicOrganization / getShardPhoneBook）。
 * 组织机构由 departments 与 users 拼成，users 的联系方式在 contacts 表（按 userId）；另外三个通讯录直接存人员记录
 * （selfBook、publicBook、sharedBook，字段同 PersonBean）。每行的 updateTime 是最后修改时间（毫秒，没有算 1），
 * 同步只下发晚于请求时间戳的行；应答外层带 records 与新的时间戳，data 也是这些记录（没有时 {}）。
 * 个人通讯录的同步也带上分享给我的记录（personType "2"）：app 把它们存在个人通讯录的表里，分享通讯录页面从中列出。
 * selfBook 的行属于 owner（userId），sharedBook 的行分享给 sharedTo（userId）：只下发请求者 userId 的；没有这两个字段的行（公共通讯录）人人都有。
 */
public class ContactActions {

	public static void register(StubServer server) {
		server.register("ContactsAction$getOrganization", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return syncOrganization(params, store);
			}
		});
		server.register("ContactsAction$editOrganization", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return editOrganization(params, store);
			}
		});
		server.register("PhoneBookInterAction$getOrganization", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return syncBook(params, store, "selfBook", "sharedBook");
			}
		});
		server.register("PhoneBookInterAction$getPublicOrganization", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return syncBook(params, store, "publicBook");
			}
		});
		server.register("PhoneBookInterAction$getShardPhoneBook", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return syncBook(params, store, "sharedBook");
			}
		});
	}

	/** 时间戳参数：数字、数字文本，空或没有为 0 */
	static long since(JSONObject params, String key) {
		String value = params.optString(key, "");
		if ("".equals(value) || "null".equals(value)) {
			return 0;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long updateTime(JSONObject row) {
		return row.optLong("updateTime", 1);
	}

	/** 应答：data 与 records 是同一批记录，外加两个时间戳 */
	static Reply answer(JSONArray records) throws JSONException {
		long now = System.currentTimeMillis();
		JSONObject extra = new JSONObject();
		extra.put("records", records);
		extra.put("deptLastReceivedTime", now);
		extra.put("userLastReceivedTime", now);
		return new Reply(records.length() == 0 ? null : records, extra);
	}

	/**
	 * 组织机构：晚于 deptLastReceivedTime 的部门、晚于 userLastReceivedTime 的人员
	 */
	static Reply syncOrganization(JSONObject params, Store store) throws JSONException {
		long deptSince = since(params, "deptLastReceivedTime");
		long userSince = since(params, "userLastReceivedTime");
		JSONArray records = new JSONArray();
		for (JSONObject dept : store.table("departments")) {
			if (updateTime(dept) > deptSince) {
				JSONObject p = new JSONObject();
				p.put("primaryId", "d" + dept.getString("deptId"));
				p.put("groupId", dept.getString("deptId"));
				p.put("parentId", dept.getString("parentId"));
				p.put("name", dept.getString("deptName"));
				p.put("text", dept.getString("deptName"));
				p.put("enable", "0");
				// 部门也没有头像，答 ""（信息列表按收件人名取头像时会取到部门）
				p.put("avatar", "");
				records.put(p);
			}
		}
		for (JSONObject user : store.table("users")) {
			JSONObject contact = store.find("contacts", "userId", user.getString("userId"));
			long time = Math.max(updateTime(user), contact == null ? 0 : updateTime(contact));
			if (time > userSince) {
				records.put(person(user, contact, store));
			}
		}
		return answer(records);
	}

	/** 用户 + 联系方式 -> PersonBean */
	static JSONObject person(JSONObject user, JSONObject contact, Store store) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("primaryId", "u" + user.getString("userId"));
		p.put("userId", user.getString("userId"));
		p.put("loginName", user.optString("loginName"));
		p.put("name", user.optString("userName"));
		p.put("mobile", user.optString("mobile"));
		p.put("groupId", "");
		p.put("parentId", user.optString("deptId"));
		JSONObject dept = store.find("departments", "deptId", user.optString("deptId"));
		p.put("text", dept == null ? "" : dept.optString("deptName"));
		p.put("enable", "0");
		// 没有的字段答 ""，同服务器
		String[] keys = { "post", "workPhone", "email", "qq", "avatar", "sortIndex", "homeAddress", "homePhone", "mobile" };
		for (String key : keys) {
			if (contact != null && contact.has(key)) {
				p.put(key, contact.get(key));
			} else if (!p.has(key)) {
				p.put(key, "");
			}
		}
		return p;
	}

	/**
	 * 修改联系方式：editUserId 的 contacts 行（没有则新建），时间更新后下次同步会带上
	 */
	static Object editOrganization(JSONObject params, Store store) throws ActionError, JSONException {
		String editUserId = params.optString("editUserId", params.optString("userId"));
		if (store.find("users", "userId", editUserId) == null) {
			throw new ActionError(1, "用户不存在");
		}
		JSONObject contact = store.find("contacts", "userId", editUserId);
		if (contact == null) {
			contact = new JSONObject();
			contact.put("userId", editUserId);
			store.table("contacts").add(contact);
		}
		String[] keys = { "workPhone", "email", "mobile", "homePhone", "homeAddress", "qq" };
		for (String key : keys) {
			if (params.has(key)) {
				contact.put(key, params.optString(key));
			}
		}
		contact.put("updateTime", System.currentTimeMillis());
		return null;
	}

	/**
	 * 个人、公共、分享通讯录：请求者 userId 的（owner、sharedTo）、晚于时间戳的记录（部门按 deptLastReceivedTime，人员按 userLastReceivedTime）
	 */
	static Reply syncBook(JSONObject params, Store store, String... tables) throws JSONException {
		long deptSince = since(params, "deptLastReceivedTime");
		long userSince = since(params, "userLastReceivedTime");
		String userId = params.optString("userId");
		JSONArray records = new JSONArray();
		for (String table : tables) {
			for (JSONObject row : store.table(table)) {
				boolean dept = !"".equals(row.optString("groupId", ""));
				boolean mine = userId.equals(row.optString("owner", userId)) && userId.equals(row.optString("sharedTo", userId));
				if (mine && updateTime(row) > (dept ? deptSince : userSince)) {
					JSONObject p = new JSONObject(row.toString());
					p.remove("updateTime");
					p.remove("owner");
					p.remove("sharedTo");
					records.put(p);
				}
			}
		}
		return answer(records);
	}
}

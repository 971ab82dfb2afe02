package com.welvatra.stub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础部分的 action：登录、意见反馈
 */
public class CoreActions {

	public static void register(StubServer server) {
		server.register("LoginAction$login", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return login(params, store);
			}
		});
		// 意见反馈：存下，答空
		server.register("problemBack", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) {
				store.table("feedback").add(params);
				return null;
			}
		});
	}

	/**
	 * 登录：loginName、password -> 会话信息
	 */
	static JSONObject login(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = store.find("users", "loginName", params.optString("loginName"));
		if (user == null || !user.optString("password").equals(params.optString("password"))) {
			throw new ActionError(1, "用户名或密码错误");
		}
		JSONObject data = new JSONObject();
		String[] keys = { "userId", "partyId", "loginName", "userName", "mobile", "openName" };
		for (String key : keys) {
			data.put(key, user.opt(key));
		}
		// 客户端设置：应用平台、考勤拍照、上报类型、拜访目的
		JSONObject settings = store.table("settings").get(0);
		for (String key : new String[] { "is4G", "photograph", "uploadTypes", "targets" }) {
			data.put(key, settings.opt(key));
		}
		return data;
	}
}

package com.welvatra.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户管理的 action：保存客户（CustomAction$saveCustom，新增或按 customId 修改）、删除（CustomAction$delRecords：
 * delType 0 客户及其联系人、拜访，1 拜访，2 联系人；拜访、联系人按 id 或创建时间与创建人找）、同步（CustomAction$updateRecords：收下变更的联系人与拜访，
 * 答出本地没有的客户 addCustoms 与服务器上已没有的客户 delCustoms），以及由经纬度取地址（DataReportAction$getAddress）。
 * 表：customers（客户，userId 为所属人）、customContacts、customVisits（字段同请求里的 Contact、Visits）、places（地址）。
 */
public class CrmsActions {

	public static void register(StubServer server) {
		server.register("CustomAction$saveCustom", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return saveCustom(params, store);
			}
		});
		server.register("CustomAction$delRecords", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				delRecords(params, store);
				return null;
			}
		});
		server.register("CustomAction$updateRecords", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return updateRecords(params, store);
			}
		});
		server.register("DataReportAction$getAddress", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getAddress(params, store);
			}
		});
	}

	static void checkUser(JSONObject params, Store store) throws ActionError {
		if (store.find("users", "userId", params.optString("userId")) == null) {
			throw new ActionError(3, "会话已过期");
		}
	}

	/**
	 * 保存客户：没有 customId 时新建（同一人名下同名客户答 1），否则修改该客户
	 */
	static JSONObject saveCustom(JSONObject params, Store store) throws ActionError, JSONException {
		checkUser(params, store);
		String customId = params.optString("customId", "");
		JSONObject custom;
		if ("".equals(customId)) {
			for (JSONObject row : store.findAll("customers", "userId", params.optString("userId"))) {
				if (row.optString("userName").equals(params.optString("userName"))) {
					throw new ActionError(1, "客户已存在");
				}
			}
			custom = new JSONObject();
			custom.put("id", store.nextId());
			custom.put("userId", params.optString("userId"));
			custom.put("createUserId", params.optString("userId"));
			custom.put("createTime", params.optString("createTime"));
			store.table("customers").add(custom);
		} else {
			custom = store.find("customers", "id", customId);
			if (custom == null) {
				throw new ActionError(2, "客户不存在");
			}
		}
		String[] keys = { "userName", "customType", "mobile", "telephone", "longitude", "latitude", "address", "partyId" };
		for (String key : keys) {
			custom.put(key, params.optString(key));
		}
		custom.put("attachments", params.has("attachmentUrl") ? params.getJSONArray("attachmentUrl") : new JSONArray());
		JSONObject data = new JSONObject();
		data.put("customId", custom.getString("id"));
		return data;
	}

	/**
	 * 删除客户（连同其联系人、拜访）、拜访或联系人
	 */
	static void delRecords(JSONObject params, Store store) throws ActionError, JSONException {
		checkUser(params, store);
		String id = params.optString("customId");
		String delType = params.optString("delType");
		String table = "0".equals(delType) ? "customers" : "1".equals(delType) ? "customVisits" : "customContacts";
		JSONObject row = store.find(table, "id", id);
		// 本地存的拜访、联系人没有服务器的 id：按创建时间与创建人（即本人）认
		if (row == null && !"0".equals(delType)) {
			String creatorKey = "1".equals(delType) ? "createUserId" : "createUserID";
			for (JSONObject r : store.findAll(table, "createTime", params.optString("createTime"))) {
				if (params.optString("userId").equals(r.optString(creatorKey))) {
					row = r;
				}
			}
		}
		if (row == null) {
			throw new ActionError(2, "记录不存在");
		}
		store.table(table).remove(row);
		if ("0".equals(delType)) {
			store.table("customContacts").removeAll(store.findAll("customContacts", "customId", id));
			store.table("customVisits").removeAll(store.findAll("customVisits", "customId", id));
		}
	}

	/**
	 * 同步：收下联系人与拜访（同一客户、创建人、创建时间的视为同一条，联系人还须同名，后到的覆盖），
	 * 答出此人名下而 ownCustoms 中没有的客户（带其联系人、拜访），以及 ownCustoms 中服务器已没有的客户
	 */
	static JSONObject updateRecords(JSONObject params, Store store) throws ActionError, JSONException {
		checkUser(params, store);
		merge(store, "customContacts", params.optJSONArray("contacts"), "createUserID");
		merge(store, "customVisits", params.optJSONArray("visits"), "createUserId");
		List<String> own = new ArrayList<String>();
		String ownCustoms = params.optString("ownCustoms", "");
		if (!"".equals(ownCustoms)) {
			own.addAll(Arrays.asList(ownCustoms.split(",")));
		}
		JSONArray addCustoms = new JSONArray();
		for (JSONObject custom : store.findAll("customers", "userId", params.optString("userId"))) {
			String id = custom.getString("id");
			if (own.contains(id)) {
				continue;
			}
			JSONObject rsp = new JSONObject();
			for (String key : new String[] { "id", "userName", "customType", "mobile", "telephone", "createUserId", "createTime" }) {
				rsp.put(key, custom.optString(key));
			}
			JSONArray attachments = new JSONArray();
			JSONArray attachs = custom.optJSONArray("attachments");
			for (int i = 0; attachs != null && i < attachs.length(); i++) {
				JSONObject a = attachs.getJSONObject(i);
				JSONObject bean = new JSONObject();
				bean.put("fileId", a.optString("fileId"));
				bean.put("fileUrl", a.optString("fileUrl"));
				bean.put("fileName", a.optString("fileOriginalName"));
				bean.put("fileOriginalName", a.optString("fileOriginalName"));
				bean.put("fileExt", a.optString("fileExt"));
				attachments.put(bean);
			}
			rsp.put("attachments", attachments);
			rsp.put("contacts", new JSONArray(store.findAll("customContacts", "customId", id)));
			JSONArray visits = new JSONArray();
			for (JSONObject visit : store.findAll("customVisits", "customId", id)) {
				JSONObject v = new JSONObject(visit.toString());
				v.put("customName", custom.optString("userName"));
				JSONObject target = target(store, visit.optString("visitPurposeTypeId"));
				v.put("purposeTypeName", target == null ? "" : target.optString("typeName"));
				visits.put(v);
			}
			rsp.put("visits", visits);
			addCustoms.put(rsp);
		}
		StringBuilder delCustoms = new StringBuilder();
		for (String id : own) {
			if (store.find("customers", "id", id) == null) {
				delCustoms.append(delCustoms.length() == 0 ? "" : ",").append(id);
			}
		}
		JSONObject data = new JSONObject();
		if (addCustoms.length() > 0) {
			data.put("addCustoms", addCustoms);
		}
		if (delCustoms.length() > 0) {
			data.put("delCustoms", delCustoms.toString());
		}
		return data;
	}

	private static void merge(Store store, String table, JSONArray rows, String creatorKey) throws JSONException {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			JSONObject old = null;
			for (JSONObject r : store.findAll(table, "customId", row.optString("customId"))) {
				if (r.optString(creatorKey).equals(row.optString(creatorKey))
						&& r.optString("createTime").equals(row.optString("createTime"))
						&& r.optString("userName").equals(row.optString("userName"))) {
					old = r;
				}
			}
			if (old == null) {
				old = new JSONObject();
				old.put("id", store.nextId());
				store.table(table).add(old);
			}
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				old.put(key, row.get(key));
			}
		}
	}

	private static JSONObject target(Store store, String id) {
		JSONArray targets = store.table("settings").get(0).optJSONArray("targets");
		for (int i = 0; targets != null && i < targets.length(); i++) {
			JSONObject t = targets.optJSONObject(i);
			if (t != null && id.equals(t.optString("id"))) {
				return t;
			}
		}
		return null;
	}

	/**
	 * 由经纬度取最近的已知地点：[{address}]，没有已知地点时答 {}
	 */
	static JSONArray getAddress(JSONObject params, Store store) throws JSONException {
		double lat = params.optDouble("latitude", 0);
		double lon = params.optDouble("longitude", 0);
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JSONObject place : store.table("places")) {
			double d = Math.pow(place.getDouble("latitude") - lat, 2) + Math.pow(place.getDouble("longitude") - lon, 2);
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		JSONArray answer = new JSONArray();
		if (nearest != null) {
			JSONObject a = new JSONObject();
			a.put("address", nearest.getString("address"));
			answer.put(a);
		}
		return answer;
	}
}

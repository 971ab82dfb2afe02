package com.welvatra.stub;

import java.nio.charset.StandardCharsets;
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
 * 工作流（AppFlowAction：待办、办理、抄阅、我的申请、发起流程）与插件模板数据（PluginTemplateAction）。
 * 表 flowDefs：流程定义 {defId, name, processName, ccUserIds, mainform[{key, label, xtype}],
 * nodes[{activityName, userIds, trans[{name, destination}]}]}，nodes 按顺序，第一个为发起后的环节，终点 "结束"。
 * 表 flowRuns：流程实例 {runId, defId, subject, processName, creatorId, creator, createtime, runStatus（1 办理中，2 已结束），
 * ccUserIds（抄送，逗号分隔）, record[{key, label, value, xtype}], mapList[{activityName, creatorName, userId, createtime, comments}]}。
 * 表 flowTasks：待办 {taskId, runId, activityName, userId, createTime, status（open/done）}。
 * 表 files：文件 {fileId, filePath}（上传所得或初始数据）。表 pluginTemplates：{id, templateName, clientMenuName, data}。
 */
public class AgentActions {

	/** 流程的终点 */
	private static final String END = "结束";

	public static void register(StubServer server) {
		// 流程附件的初始数据：文件内容在 text 中
		for (JSONObject file : server.getStore().table("files")) {
			if (file.optString("filePath").startsWith("upload/flow/") && file.has("text")) {
				server.getStore().putFile(file.optString("filePath"), file.optString("text").getBytes(StandardCharsets.UTF_8));
			}
		}
		server.register("AppFlowAction$getMyFlowTaskList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getMyFlowTaskList(params, store);
			}
		});
		server.register("AppFlowAction$getFlowTakInfo", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getFlowTakInfo(params, store);
			}
		});
		server.register("AppFlowAction$doNext", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return doNext(params, store);
			}
		});
		server.register("AppFlowAction$getMyJoinFlowTaskList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				user(store, params.optString("userId"));
				return runList(store, "ccUserIds", params.optString("userId"));
			}
		});
		server.register("AppFlowAction$getMyApplyFlowTaskList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				user(store, params.optString("userId"));
				return runList(store, "creatorId", params.optString("userId"));
			}
		});
		server.register("AppFlowAction$geMyFlowTaskInfo", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return geMyFlowTaskInfo(params, store);
			}
		});
		server.register("AppFlowAction$getFilePath", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				JSONObject file = store.find("files", "fileId", params.optString("fileId"));
				if (file == null) {
					throw new ActionError(1, "文件不存在");
				}
				return new JSONObject().put("filePath", file.optString("filePath"));
			}
		});
		server.register("AppFlowAction$getProDefList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				user(store, params.optString("userId"));
				List<JSONObject> result = new ArrayList<JSONObject>();
				for (JSONObject def : store.table("flowDefs")) {
					result.add(new JSONObject().put("defId", def.optString("defId")).put("name", def.optString("name")));
				}
				return result;
			}
		});
		server.register("AppFlowAction$getProForm", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getProForm(params, store);
			}
		});
		server.register("AppFlowAction$doStartFlow", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return doStartFlow(params, store);
			}
		});
		server.register("PluginTemplateAction$getPluginTemplate", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				user(store, params.optString("userId"));
				JSONObject plugin = store.find("pluginTemplates", "id", params.optString("id"));
				if (plugin == null) {
					throw new ActionError(1, "插件不存在");
				}
				return plugin.get("data");
			}
		});
	}

	/**
	 * 用户的待办（未办理的任务），按到达时间降序，从 start 起取 limit 条
	 */
	static List<JSONObject> getMyFlowTaskList(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		List<JSONObject> tasks = new ArrayList<JSONObject>();
		for (JSONObject task : store.findAll("flowTasks", "userId", params.optString("userId"))) {
			if ("open".equals(task.optString("status"))) {
				tasks.add(task);
			}
		}
		sortDesc(tasks, "createTime");
		int start = Math.min(params.optInt("start", 0), tasks.size());
		int end = Math.min(start + params.optInt("limit", 20), tasks.size());
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject task : tasks.subList(start, end)) {
			JSONObject run = store.find("flowRuns", "runId", task.optString("runId"));
			JSONObject row = new JSONObject();
			row.put("taskId", task.optString("taskId"));
			row.put("taskName", run.optString("subject"));
			row.put("activityName", task.optString("activityName"));
			row.put("createTime", task.optString("createTime"));
			result.add(row);
		}
		return result;
	}

	/**
	 * 待办明细：表单、当前环节的执行路径及各路径的默认办理人、流程记录
	 */
	static JSONObject getFlowTakInfo(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject task = openTask(store, params.optString("taskId"), user(store, params.optString("userId")));
		JSONObject run = store.find("flowRuns", "runId", task.optString("runId"));
		JSONObject def = store.find("flowDefs", "defId", run.optString("defId"));
		JSONObject node = node(def, task.optString("activityName"));
		JSONArray trans = new JSONArray();
		JSONArray transPath = new JSONArray();
		JSONArray nodeTrans = node.getJSONArray("trans");
		for (int i = 0; i < nodeTrans.length(); i++) {
			String destination = nodeTrans.getJSONObject(i).optString("destination");
			String name = nodeTrans.getJSONObject(i).optString("name");
			trans.put(new JSONObject().put("name", name).put("source", node.optString("activityName"))
					.put("destination", destination));
			JSONObject next = END.equals(destination) ? null : node(def, destination);
			transPath.put(new JSONObject().put("path", name).put("userIds", next == null ? "" : next.optString("userIds")));
		}
		JSONArray mapList = run.getJSONArray("mapList");
		JSONObject detail = new JSONObject();
		detail.put("taskId", task.optString("taskId"));
		detail.put("pkValue", run.optString("runId"));
		detail.put("formDefId", def.optString("defId"));
		detail.put("mainform", run.getJSONArray("record"));
		detail.put("subform", new JSONArray());
		detail.put("trans", trans);
		detail.put("transPath", transPath);
		detail.put("mapList", mapList);
		detail.put("signDataList", new JSONArray());
		detail.put("isSignTask", "false");
		detail.put("userIds", node.optString("userIds"));
		// 上一环节：最近一条流程记录
		detail.put("preTaskName", mapList.length() == 0 ? "" : mapList.getJSONObject(mapList.length() - 1).optString("activityName"));
		return detail;
	}

	/**
	 * 办理待办：记下意见；发送到 flowAssignId（"环节|办理人ids"）的环节与办理人，到 "结束" 时流程结束；
	 * back 为 true 时退回上一环节的办理人
	 */
	static Object doNext(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		JSONObject task = openTask(store, params.optString("taskId"), user);
		JSONObject run = store.find("flowRuns", "runId", task.optString("runId"));
		JSONObject def = store.find("flowDefs", "defId", run.optString("defId"));
		JSONArray mapList = run.getJSONArray("mapList");

		List<String> assignees = new ArrayList<String>();
		String destination;
		if (params.optBoolean("back")) {
			JSONObject previous = mapList.getJSONObject(mapList.length() - 1);
			destination = previous.optString("activityName");
			if (node(def, destination) == null) {
				throw new ActionError(1, "已是第一个环节，不能退回");
			}
			assignees.add(previous.optString("userId"));
		} else {
			destination = params.optString("destName");
			boolean allowed = false;
			JSONArray trans = node(def, task.optString("activityName")).getJSONArray("trans");
			for (int i = 0; i < trans.length(); i++) {
				allowed |= trans.getJSONObject(i).optString("destination").equals(destination);
			}
			if (!allowed) {
				throw new ActionError(1, "执行路径不存在");
			}
			if (!END.equals(destination)) {
				String flowAssignId = params.optString("flowAssignId");
				String ids = flowAssignId.contains("|") ? flowAssignId.substring(flowAssignId.indexOf('|') + 1) : "";
				for (String id : ids.split(",")) {
					if (!"".equals(id) && !"null".equals(id)) {
						user(store, id);
						assignees.add(id);
					}
				}
				if (assignees.isEmpty()) {
					throw new ActionError(1, "请选择办理人");
				}
			}
		}

		task.put("status", "done");
		mapList.put(record(task.optString("activityName"), user, params.optString("comments")));
		if (END.equals(destination)) {
			run.put("runStatus", "2");
			// 流程结束：其他办理人并行的待办一并关闭
			for (JSONObject open : store.findAll("flowTasks", "runId", run.optString("runId"))) {
				open.put("status", "done");
			}
		}
		for (String id : assignees) {
			addTask(store, run.optString("runId"), destination, id);
		}
		return null;
	}

	/**
	 * 流程明细（抄阅、我的申请）：发起人、抄送人或办理过的人可看
	 */
	static JSONObject geMyFlowTaskInfo(JSONObject params, Store store) throws ActionError, JSONException {
		String userId = user(store, params.optString("userId")).optString("userId");
		JSONObject run = store.find("flowRuns", "runId", params.optString("taskId"));
		boolean visible = run != null && (userId.equals(run.optString("creatorId")) || contains(run.optString("ccUserIds"), userId)
				|| hasTask(store, run.optString("runId"), userId));
		if (!visible) {
			throw new ActionError(1, "流程不存在");
		}
		return new JSONObject().put("record", run.getJSONArray("record")).put("mapList", run.getJSONArray("mapList"));
	}

	/**
	 * 发起流程的表单：流程定义的字段，值为空
	 */
	static JSONObject getProForm(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		JSONObject def = store.find("flowDefs", "defId", params.optString("defId"));
		if (def == null) {
			throw new ActionError(1, "流程不存在");
		}
		JSONArray mainform = new JSONArray();
		JSONArray fields = def.getJSONArray("mainform");
		for (int i = 0; i < fields.length(); i++) {
			mainform.put(new JSONObject(fields.getJSONObject(i).toString()).put("value", ""));
		}
		JSONObject form = new JSONObject();
		form.put("formDefId", def.optString("defId"));
		form.put("mainform", mainform);
		form.put("subform", new JSONArray());
		return form;
	}

	/**
	 * 发起流程：表单值取 paramMap；第一个环节的办理人为 flowAssignId，未选时为环节的默认办理人
	 */
	static JSONObject doStartFlow(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		JSONObject def = store.find("flowDefs", "defId", params.optString("defId"));
		if (def == null) {
			throw new ActionError(1, "流程不存在");
		}
		JSONObject first = def.getJSONArray("nodes").getJSONObject(0);
		String ids = params.isNull("flowAssignId") ? "" : params.optString("flowAssignId");
		if ("".equals(ids)) {
			ids = first.optString("userIds");
		}
		List<String> assignees = new ArrayList<String>();
		for (String id : ids.split(",")) {
			if (!"".equals(id)) {
				user(store, id);
				assignees.add(id);
			}
		}
		if (assignees.isEmpty()) {
			throw new ActionError(1, "请选择办理人");
		}

		JSONObject values = params.optJSONObject("paramMap");
		JSONArray record = new JSONArray();
		JSONArray fields = def.getJSONArray("mainform");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = new JSONObject(fields.getJSONObject(i).toString());
			field.put("value", values == null ? "" : values.optString(field.optString("key")));
			record.put(field);
		}
		JSONObject run = new JSONObject();
		run.put("runId", store.nextId());
		run.put("defId", def.optString("defId"));
		run.put("subject", user.optString("userName") + "的" + def.optString("name"));
		run.put("processName", def.optString("processName"));
		run.put("creatorId", user.optString("userId"));
		run.put("creator", user.optString("userName"));
		run.put("createtime", now());
		run.put("runStatus", "1");
		run.put("ccUserIds", def.optString("ccUserIds"));
		run.put("record", record);
		run.put("mapList", new JSONArray().put(record("开始", user, "")));
		store.table("flowRuns").add(run);
		for (String id : assignees) {
			addTask(store, run.optString("runId"), first.optString("activityName"), id);
		}
		return new JSONObject().put("runId", run.optString("runId"));
	}

	/** key 的值（逗号分隔）含 userId 的流程，按发起时间降序 */
	private static List<JSONObject> runList(Store store, String key, String userId) throws JSONException {
		List<JSONObject> runs = new ArrayList<JSONObject>();
		for (JSONObject run : store.table("flowRuns")) {
			if (contains(run.optString(key), userId)) {
				JSONObject row = new JSONObject();
				String[] copied = { "subject", "processName", "runId", "creator", "createtime", "runStatus" };
				for (String name : copied) {
					row.put(name, run.optString(name));
				}
				row.put("formDefId", run.optString("defId"));
				row.put("pdId", run.optString("defId"));
				runs.add(row);
			}
		}
		sortDesc(runs, "createtime");
		return runs;
	}

	/** 用户未办理的任务；已办理或不是他的答 1 */
	private static JSONObject openTask(Store store, String taskId, JSONObject user) throws ActionError {
		JSONObject task = store.find("flowTasks", "taskId", taskId);
		if (task == null || !"open".equals(task.optString("status")) || !task.optString("userId").equals(user.optString("userId"))) {
			throw new ActionError(1, "该待办已处理");
		}
		return task;
	}

	/** 流程定义中名为 activityName 的环节，没有时 null */
	private static JSONObject node(JSONObject def, String activityName) throws JSONException {
		JSONArray nodes = def.getJSONArray("nodes");
		for (int i = 0; i < nodes.length(); i++) {
			if (nodes.getJSONObject(i).optString("activityName").equals(activityName)) {
				return nodes.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean hasTask(Store store, String runId, String userId) {
		for (JSONObject task : store.findAll("flowTasks", "runId", runId)) {
			if (userId.equals(task.optString("userId"))) {
				return true;
			}
		}
		return false;
	}

	private static void addTask(Store store, String runId, String activityName, String userId) throws JSONException {
		JSONObject task = new JSONObject();
		task.put("taskId", store.nextId());
		task.put("runId", runId);
		task.put("activityName", activityName);
		task.put("userId", userId);
		task.put("createTime", now());
		task.put("status", "open");
		store.table("flowTasks").add(task);
	}

	private static JSONObject record(String activityName, JSONObject user, String comments) throws JSONException {
		JSONObject record = new JSONObject();
		record.put("activityName", activityName);
		record.put("creatorName", user.optString("userName"));
		record.put("userId", user.optString("userId"));
		record.put("createtime", now());
		record.put("comments", comments);
		return record;
	}

	private static boolean contains(String ids, String userId) {
		for (String id : ids.split(",")) {
			if (id.equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static void sortDesc(List<JSONObject> rows, final String key) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(key).compareTo(a.optString(key));
			}
		});
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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

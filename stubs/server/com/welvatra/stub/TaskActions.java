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
 * 任务（TaskAction）与工作计划（AppWorkPlanAction、WorkPlanAction）。
 * 表 tasks：{id, userId（执行人）, assignUserName, taskTitle, content, taskContent, place, customerName, phoneNum,
 * arrangementTime, estimateArriveTime, createTime, longitude, latitude, tasksState（0 未完成 1 已完成 2 已拒绝）,
 * completeUserName, completeContent, completeTime, refuseUserName, refuseReason, refuseContent, refuseTime, attachments[]}。
 * 表 planTypes：{typeId, typeName}；表 plans：{planId, creatorId, planName, typeId, startTime, endTime, status,
 * publishRange, workCandidate, workResponsor, leader（逗号分隔的部门或人员编号）, planContent, note, notice, fileAttachs[]}。
 */
public class TaskActions {

	public static void register(StubServer server) {
		server.register("TaskAction$getTaskList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getTaskList(params, store);
			}
		});
		server.register("TaskAction$getTaskDetail", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getTaskDetail(params, store);
			}
		});
		server.register("TaskAction$completeTask", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return dispose(params, store, "1");
			}
		});
		server.register("TaskAction$refuseTask", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return dispose(params, store, "2");
			}
		});
		server.register("AppWorkPlanAction$getTypeList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				user(store, params.optString("userId"));
				return store.table("planTypes");
			}
		});
		server.register("AppWorkPlanAction$getPlanList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getPlanList(params, store);
			}
		});
		server.register("AppWorkPlanAction$getPlanDetail", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getPlanDetail(params, store);
			}
		});
		server.register("WorkPlanAction$getPlans", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				user(store, params.optString("userId"));
				List<JSONObject> result = new ArrayList<JSONObject>();
				for (JSONObject plan : store.findAll("plans", "creatorId", params.optString("userId"))) {
					result.add(summary(plan, store));
				}
				return sorted(result);
			}
		});
		server.register("WorkPlanAction$editPlan", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return editPlan(params, store);
			}
		});
	}

	/**
	 * 派给本人、创建时间晚于 timeStamp 的任务，按创建时间升序
	 */
	static List<JSONObject> getTaskList(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		String timeStamp = params.isNull("timeStamp") ? "" : params.optString("timeStamp");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject task : store.findAll("tasks", "userId", params.optString("userId"))) {
			if (task.optString("createTime").compareTo(timeStamp) > 0) {
				JSONObject row = new JSONObject();
				for (String key : new String[] { "id", "content", "assignUserName", "arrangementTime", "taskTitle", "longitude",
						"latitude", "estimateArriveTime", "createTime", "tasksState" }) {
					row.put(key, task.opt(key));
				}
				result.add(row);
			}
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("createTime").compareTo(b.optString("createTime"));
			}
		});
		return result;
	}

	static JSONObject getTaskDetail(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		return new JSONObject(task(store, params.optString("taskId")).toString());
	}

	/**
	 * 完成（state 1）或拒绝（state 2）一条未处理的任务
	 */
	static Object dispose(JSONObject params, Store store, String state) throws ActionError, JSONException {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		synchronized (store) {
			JSONObject task = task(store, params.optString("taskId"));
			if (!"0".equals(task.optString("tasksState", "0"))) {
				throw new ActionError(1, "任务已处理");
			}
			if ("1".equals(state)) {
				JSONObject user = user(store, params.optString("completeUserId"));
				task.put("completeUserName", user.optString("userName"));
				task.put("completeContent", params.optString("content"));
				task.put("completeTime", params.optString("completeTime", time));
			} else {
				JSONObject user = user(store, params.optString("refuseUserId"));
				task.put("refuseUserName", user.optString("userName"));
				task.put("refuseReason", params.optString("refuseReason"));
				task.put("refuseContent", params.optString("content"));
				task.put("refuseTime", params.optString("refuseTime", time));
			}
			task.put("tasksState", state);
		}
		return "";
	}

	/**
	 * flag 0 个人计划：本人创建、参与或负责的；flag 1 部门计划：本部门的人创建的。按分类 proTypeId 过滤
	 */
	static List<JSONObject> getPlanList(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		String userId = user.optString("userId");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject plan : store.findAll("plans", "typeId", params.optString("proTypeId"))) {
			boolean match;
			if ("1".equals(params.optString("flag"))) {
				JSONObject creator = store.find("users", "userId", plan.optString("creatorId"));
				match = creator != null && creator.optString("deptId").equals(user.optString("deptId"));
			} else {
				match = userId.equals(plan.optString("creatorId")) || ids(plan.optString("workCandidate")).contains(userId)
						|| ids(plan.optString("workResponsor")).contains(userId);
			}
			if (match) {
				result.add(summary(plan, store));
			}
		}
		return sorted(result);
	}

	static JSONObject getPlanDetail(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		JSONObject plan = store.find("plans", "planId", params.optString("planId"));
		if (plan == null) {
			throw new ActionError(1, "计划不存在");
		}
		JSONObject detail = summary(plan, store);
		detail.put("issueScope", names(plan.optString("publishRange"), store));
		detail.put("participants", names(plan.optString("workCandidate"), store));
		detail.put("principal", names(plan.optString("workResponsor"), store));
		detail.put("note", plan.optString("note"));
		detail.put("planContent", plan.optString("planContent"));
		detail.put("fileAttachs", plan.has("fileAttachs") ? plan.getJSONArray("fileAttachs") : new JSONArray());
		return detail;
	}

	static Object editPlan(JSONObject params, Store store) throws ActionError, JSONException {
		user(store, params.optString("userId"));
		if ("".equals(params.optString("planTitle"))) {
			throw new ActionError(1, "计划名称不能为空");
		}
		if (store.find("planTypes", "typeId", params.optString("planType")) == null) {
			throw new ActionError(1, "计划类型不存在");
		}
		JSONObject plan = new JSONObject();
		plan.put("planId", store.nextId());
		plan.put("creatorId", params.optString("userId"));
		plan.put("planName", params.optString("planTitle"));
		plan.put("typeId", params.optString("planType"));
		plan.put("startTime", params.optString("startTime"));
		plan.put("endTime", params.optString("endTime"));
		plan.put("status", "0");
		for (String key : new String[] { "publishRange", "workCandidate", "workResponsor", "leader", "notice" }) {
			plan.put(key, params.optString(key));
		}
		plan.put("planContent", params.optString("content"));
		plan.put("note", "");
		synchronized (store) {
			store.table("plans").add(plan);
		}
		return "";
	}

	/** 列表的一项：{planId, planName, startTime, endTime, typeName, status} */
	private static JSONObject summary(JSONObject plan, Store store) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "planId", "planName", "startTime", "endTime", "status" }) {
			row.put(key, plan.optString(key));
		}
		JSONObject type = store.find("planTypes", "typeId", plan.optString("typeId"));
		row.put("typeName", type == null ? "" : type.optString("typeName"));
		return row;
	}

	/** 开始时间降序 */
	private static List<JSONObject> sorted(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("startTime").compareTo(a.optString("startTime"));
			}
		});
		return rows;
	}

	/** 编号先按人员找，再按部门找，名称用空格连接 */
	private static String names(String ids, Store store) {
		StringBuilder names = new StringBuilder();
		for (String id : ids(ids)) {
			JSONObject user = store.find("users", "userId", id);
			JSONObject dept = user == null ? store.find("departments", "deptId", id) : null;
			String name = user != null ? user.optString("userName") : dept != null ? dept.optString("deptName") : null;
			if (name != null) {
				names.append(names.length() > 0 ? " " : "").append(name);
			}
		}
		return names.toString();
	}

	private static List<String> ids(String text) {
		List<String> ids = new ArrayList<String>();
		for (String id : Arrays.asList(text.split(","))) {
			if (!"".equals(id.trim()) && !"null".equals(id.trim())) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static JSONObject task(Store store, String taskId) throws ActionError {
		JSONObject task = store.find("tasks", "id", taskId);
		if (task == null) {
			throw new ActionError(1, "任务不存在");
		}
		return task;
	}

	private static JSONObject user(Store store, String userId) throws ActionError {
		JSONObject user = store.find("users", "userId", userId);
		if (user == null) {
			throw new ActionError(3, "会话已过期，请重新登录");
		}
		return user;
	}
}

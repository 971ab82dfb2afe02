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
 * 工作日志（JournalAction）与工作圈（ActicleAction）。
 * 表 journals：{id, userId, userName, title, content, diaryType(1 工作/0 个人), createTime, dayTime, updateTime,
 * address, isCancel, journalState, attachments[]}；journalReviews：{journalId, userId, reviewUserName, reviewContent,
 * reviewTime}。
 * 规则：共享日志 = 同部门其他人的工作日志；待点评日志 = 下级部门的人的工作日志中我未点评的。
 * 表 jokes：{id, userid, nickName, selfPhoto, sex, content, place, releaseTime, attachmentUrl[{thumbPath, filePath}],
 * shareNumber, praiseUsers[], collectUsers[]}；jokeComments：{id, jokesid, userid, nickName, selfPhoto, sex, content,
 * time, praiseNumber, nName}。
 */
public class DiaryActions {
	private static long lastStamp;

	public static void register(StubServer server) {
		server.register("JournalAction$journalList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return journalList(params, store);
			}
		});
		server.register("JournalAction$saveJournal", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return saveJournal(params, store);
			}
		});
		server.register("JournalAction$cancleJournal", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				JSONObject journal = journal(store, params.optString("journalId"));
				journal.put("isCancel", "1");
				journal.put("updateTime", stamp());
				return null;
			}
		});
		server.register("JournalAction$getJournalShare", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getJournalShare(params, store);
			}
		});
		server.register("JournalAction$getJournalListReviewed", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getJournalListReviewed(params, store);
			}
		});
		server.register("JournalAction$getJournalReviewList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getJournalReviewList(params, store);
			}
		});
		server.register("JournalAction$journalReview", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return journalReview(params, store);
			}
		});

		server.register("ActicleAction$getJokes", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return jokes(store, params.optString("userid"), null);
			}
		});
		server.register("ActicleAction$getPersonJokes", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return jokes(store, params.optString("userid"), params.optString("personId"));
			}
		});
		server.register("ActicleAction$praise", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return toggle(store, params.optString("jokesid"), params.optString("userid"), "praiseUsers");
			}
		});
		server.register("ActicleAction$collect", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return toggle(store, params.optString("jokesId"), params.optString("userId"), "collectUsers");
			}
		});
		server.register("ActicleAction$getComment", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getComment(params, store);
			}
		});
		server.register("ActicleAction$comment", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return comment(params, store, null);
			}
		});
		server.register("ActicleAction$commentRevert", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				JSONObject parent = store.find("jokeComments", "id", params.optString("commentid"));
				if (parent == null) {
					throw new ActionError(1, "评论不存在");
				}
				return comment(params, store, parent);
			}
		});
	}

	// ---------- 工作日志 ----------

	/**
	 * 我的日志中更新时间晚于 lastReceivedTime 的（无时间时取全部未删除的）；已删除的答 operateType "1"
	 */
	static List<JSONObject> journalList(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		String last = time(params, "lastReceivedTime");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject journal : store.findAll("journals", "userId", user.optString("userId"))) {
			boolean cancelled = "1".equals(journal.optString("isCancel"));
			if ("".equals(last) ? !cancelled : journal.optString("updateTime").compareTo(last) > 0) {
				result.add(row(journal, cancelled ? "1" : "0"));
			}
		}
		return sorted(result);
	}

	static Object saveJournal(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		if ("".equals(params.optString("content"))) {
			throw new ActionError(1, "日志内容不能为空");
		}
		String now = stamp();
		String createTime = "".equals(params.optString("createTime")) ? now.substring(0, 19) : params.optString("createTime");
		JSONObject journal = new JSONObject();
		journal.put("id", store.nextId());
		journal.put("userId", user.optString("userId"));
		journal.put("userName", user.optString("userName"));
		journal.put("title", params.optString("title"));
		journal.put("content", params.optString("content"));
		journal.put("diaryType", "".equals(params.optString("diaryType")) ? "1" : params.optString("diaryType"));
		journal.put("createTime", createTime);
		journal.put("dayTime", createTime);
		journal.put("updateTime", now);
		journal.put("address", params.optString("address"));
		journal.put("isCancel", "0");
		journal.put("journalState", "0");
		// 附件：[{fileOriginalName, fileExt, fileUrl}]，未带附件时为 ""
		JSONArray attachments = new JSONArray();
		JSONArray urls = params.optJSONArray("attachmentUrl");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			JSONObject url = urls.getJSONObject(i);
			String path = url.optString("fileUrl");
			byte[] bytes = store.getFile(path.startsWith("/") ? path.substring(1) : path);
			JSONObject a = new JSONObject();
			a.put("fileName", url.optString("fileOriginalName"));
			a.put("fileExt", url.optString("fileExt"));
			a.put("fileUrl", path);
			a.put("fileSize", String.valueOf(bytes == null ? 0 : bytes.length));
			attachments.put(a);
		}
		journal.put("attachments", attachments);
		store.table("journals").add(journal);
		return journal.getString("id");
	}

	/**
	 * 同部门其他人的工作日志，创建时间晚于 lastReceivedTime 的
	 */
	static List<JSONObject> getJournalShare(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		String last = time(params, "lastReceivedTime");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject journal : workJournals(store)) {
			JSONObject author = store.find("users", "userId", journal.optString("userId"));
			if (author != null && !author.optString("userId").equals(user.optString("userId"))
					&& author.optString("deptId").equals(user.optString("deptId"))
					&& journal.optString("createTime").compareTo(last) > 0) {
				result.add(row(journal, "0"));
			}
		}
		return sorted(result);
	}

	/**
	 * 下级部门的人的工作日志中我未点评的，更新时间晚于 lastReceivedTime 的
	 */
	static List<JSONObject> getJournalListReviewed(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		String last = time(params, "lastReceivedTime");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject journal : workJournals(store)) {
			JSONObject author = store.find("users", "userId", journal.optString("userId"));
			if (author != null && below(store, author.optString("deptId"), user.optString("deptId"))
					&& !reviewed(store, journal.optString("id"), user.optString("userId"))
					&& journal.optString("updateTime").compareTo(last) > 0) {
				result.add(row(journal, "0"));
			}
		}
		return sorted(result);
	}

	/**
	 * 一篇日志的点评，按时间；没有时答 ""
	 */
	static Object getJournalReviewList(JSONObject params, Store store) throws ActionError, JSONException {
		journal(store, params.optString("journalId"));
		JSONArray reviews = new JSONArray();
		for (JSONObject review : store.findAll("journalReviews", "journalId", params.optString("journalId"))) {
			JSONObject row = new JSONObject();
			row.put("reviewUserName", review.optString("reviewUserName"));
			row.put("reviewContent", review.optString("reviewContent"));
			row.put("reviewTime", review.optString("reviewTime"));
			reviews.put(row);
		}
		return reviews.length() == 0 ? "" : reviews;
	}

	static Object journalReview(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userId"));
		JSONObject journal = journal(store, params.optString("journalId"));
		if ("".equals(params.optString("reviewContent"))) {
			throw new ActionError(1, "点评内容不能为空");
		}
		JSONObject review = new JSONObject();
		review.put("journalId", journal.optString("id"));
		review.put("userId", user.optString("userId"));
		review.put("reviewUserName", user.optString("userName"));
		review.put("reviewContent", params.optString("reviewContent"));
		review.put("reviewTime", params.optString("reviewTime"));
		store.table("journalReviews").add(review);
		journal.put("journalState", "1");
		return null;
	}

	/** 答给客户端的一篇日志 */
	private static JSONObject row(JSONObject journal, String operateType) throws JSONException {
		JSONObject row = new JSONObject();
		String[] keys = { "id", "userId", "userName", "title", "content", "diaryType", "createTime", "dayTime",
				"updateTime", "address", "journalState" };
		for (String key : keys) {
			row.put(key, journal.optString(key));
		}
		row.put("operateType", operateType);
		row.put("attachments", journal.has("attachments") ? journal.getJSONArray("attachments") : new JSONArray());
		return row;
	}

	private static List<JSONObject> workJournals(Store store) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject journal : store.findAll("journals", "diaryType", "1")) {
			if (!"1".equals(journal.optString("isCancel"))) {
				result.add(journal);
			}
		}
		return result;
	}

	/** deptId 是否在 parentDeptId 之下（不含自身） */
	private static boolean below(Store store, String deptId, String parentDeptId) {
		JSONObject dept = store.find("departments", "deptId", deptId);
		while (dept != null) {
			String parent = dept.optString("parentId");
			if (parent.equals(parentDeptId)) {
				return true;
			}
			dept = store.find("departments", "deptId", parent);
		}
		return false;
	}

	private static boolean reviewed(Store store, String journalId, String userId) {
		for (JSONObject review : store.findAll("journalReviews", "journalId", journalId)) {
			if (review.optString("userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject journal(Store store, String journalId) throws ActionError {
		JSONObject journal = store.find("journals", "id", journalId);
		if (journal == null) {
			throw new ActionError(1, "日志不存在");
		}
		return journal;
	}

	/** 按日期降序 */
	private static List<JSONObject> sorted(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("dayTime").compareTo(a.optString("dayTime"));
			}
		});
		return rows;
	}

	// ---------- 工作圈 ----------

	/**
	 * 话题，按发布时间降序；personId 不为 null 时只取此人的。赞数、收藏数、评论数与我是否赞过、收藏过
	 */
	static List<JSONObject> jokes(Store store, String userId, String personId) throws ActionError, JSONException {
		user(store, userId);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject joke : store.table("jokes")) {
			if (personId != null && !personId.equals(joke.optString("userid"))) {
				continue;
			}
			JSONObject row = new JSONObject(joke.toString());
			row.remove("praiseUsers");
			row.remove("collectUsers");
			JSONArray praise = users(joke, "praiseUsers");
			JSONArray collect = users(joke, "collectUsers");
			row.put("praiseNumber", String.valueOf(praise.length()));
			row.put("collectNumber", String.valueOf(collect.length()));
			row.put("replyNumber", String.valueOf(store.findAll("jokeComments", "jokesid", joke.optString("id")).size()));
			row.put("isZan", indexOf(praise, userId) >= 0 ? "1" : "0");
			row.put("isLike", indexOf(collect, userId) >= 0 ? "1" : "0");
			result.add(row);
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("releaseTime").compareTo(a.optString("releaseTime"));
			}
		});
		return result;
	}

	/**
	 * 赞或收藏的切换：加上答 "1"，取消答 "2"
	 */
	static String toggle(Store store, String jokesId, String userId, String key) throws ActionError, JSONException {
		user(store, userId);
		JSONObject joke = store.find("jokes", "id", jokesId);
		if (joke == null) {
			throw new ActionError(1, "话题不存在");
		}
		JSONArray users = users(joke, key);
		int i = indexOf(users, userId);
		if (i >= 0) {
			users.remove(i);
			return "2";
		}
		users.put(userId);
		return "1";
	}

	/**
	 * 话题的评论：hottest 为赞数最多的前三条（赞数大于 0），latest 为全部评论按时间降序
	 */
	static JSONObject getComment(JSONObject params, Store store) throws ActionError, JSONException {
		if (store.find("jokes", "id", params.optString("jokesid")) == null) {
			throw new ActionError(1, "话题不存在");
		}
		List<JSONObject> latest = new ArrayList<JSONObject>(store.findAll("jokeComments", "jokesid",
				params.optString("jokesid")));
		Collections.sort(latest, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("time").compareTo(a.optString("time"));
			}
		});
		List<JSONObject> hottest = new ArrayList<JSONObject>();
		for (JSONObject c : latest) {
			if (c.optInt("praiseNumber") > 0) {
				hottest.add(c);
			}
		}
		Collections.sort(hottest, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("praiseNumber") - a.optInt("praiseNumber");
			}
		});
		JSONObject result = new JSONObject();
		result.put("hottest", new JSONArray(hottest.size() > 3 ? hottest.subList(0, 3) : hottest));
		result.put("latest", new JSONArray(latest));
		return result;
	}

	/**
	 * 评论话题；parent 不为 null 时为回复该评论（nName 为被回复的人）
	 */
	static Object comment(JSONObject params, Store store, JSONObject parent) throws ActionError, JSONException {
		JSONObject user = user(store, params.optString("userid"));
		if (store.find("jokes", "id", params.optString("jokesid")) == null) {
			throw new ActionError(1, "话题不存在");
		}
		if ("".equals(params.optString("content"))) {
			throw new ActionError(1, "评论内容不能为空");
		}
		JSONObject c = new JSONObject();
		c.put("id", store.nextId());
		c.put("jokesid", params.optString("jokesid"));
		c.put("userid", user.optString("userId"));
		c.put("nickName", user.optString("userName"));
		c.put("selfPhoto", user.optString("selfPhoto"));
		c.put("sex", user.optString("sex"));
		c.put("content", params.optString("content"));
		c.put("time", stamp().substring(0, 19));
		c.put("praiseNumber", "0");
		c.put("nName", parent == null ? "" : parent.optString("nickName"));
		c.put("isChecked", "0");
		store.table("jokeComments").add(c);
		return null;
	}

	private static JSONArray users(JSONObject joke, String key) throws JSONException {
		if (!joke.has(key)) {
			joke.put(key, new JSONArray());
		}
		return joke.getJSONArray(key);
	}

	private static int indexOf(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return i;
			}
		}
		return -1;
	}

	// ---------- 公共 ----------

	/** 会话的用户；不认识的用户答 3（会话过期） */
	private static JSONObject user(Store store, String userId) throws ActionError {
		JSONObject user = store.find("users", "userId", userId);
		if (user == null) {
			throw new ActionError(3, "会话已过期，请重新登录");
		}
		return user;
	}

	/** 时间参数，未带或为 null 时为 "" */
	private static String time(JSONObject params, String key) {
		String value = params.optString(key);
		return "null".equals(value) ? "" : value;
	}

	/** 递增的时间戳（到毫秒），同一毫秒内的两次更新也分得出先后 */
	private static synchronized String stamp() {
		long now = Math.max(System.currentTimeMillis(), lastStamp + 1);
		lastStamp = now;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(now));
	}
}

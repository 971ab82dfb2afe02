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
 * 积分运营（maintain：SaleAction、ExchangeAction、ModelAction、UserAction、NewsInfoAction）、
 * 在线考试（ExamAction）、工资单与报销单（SalaryAction）。积分运营以手机号为 userId。
 * 表：fgIntegralTypes 成果类型/积分规则，fgReports 成果上报，fgRewards 礼品，fgExchanges 兑换记录，
 * fgProfiles 积分与国金券，fgSmsModels 短信模板，fgNotices 公告（content 为段落数组）；
 * examPapers、examQuestions（rightAnswer、points）、examResults；
 * salaryGroups、salaryFields、salaries（data 为工资数据），expenses。
 */
public class FgActions {

	public static void register(StubServer server) {
		server.register("SaleAction$integralAdd", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				fgUser(store, params);
				return store.table("fgIntegralTypes");
			}
		});
		server.register("SaleAction$integralAddContent", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				fgUser(store, params);
				return store.table("fgIntegralTypes");
			}
		});
		server.register("SaleAction$integralAddUpdate", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return integralAddUpdate(params, store);
			}
		});
		server.register("SaleAction$integralAddRecord", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return newestFirst(store.findAll("fgReports", "userId", fgUser(store, params).getString("mobile")),
						"integralTime");
			}
		});
		server.register("ModelAction$modelPush", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				fgUser(store, params);
				return store.table("fgSmsModels");
			}
		});
		server.register("ExchangeAction$integralExchange", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				fgUser(store, params);
				return store.table("fgRewards");
			}
		});
		server.register("ExchangeAction$integralExchangeUpdate", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return integralExchangeUpdate(params, store);
			}
		});
		server.register("ExchangeAction$integralExchangeRecord", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return newestFirst(store.findAll("fgExchanges", "userId", fgUser(store, params).getString("mobile")),
						"integralExchangeTime");
			}
		});
		server.register("UserAction$personInfo", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				JSONObject user = fgUser(store, params);
				JSONObject profile = profile(store, user);
				return new JSONObject().put("id", user.getString("userId")).put("name", user.optString("userName"))
						.put("totalIntegral", profile.getString("totalIntegral"))
						.put("totalVouchers", profile.getString("totalVouchers"))
						.put("isFgCard", profile.optString("isFgCard"));
			}
		});
		server.register("NewsInfoAction$newsInfoClientpush", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject notice : store.table("fgNotices")) {
					list.add(new JSONObject().put("id", notice.getString("id")).put("title", notice.getString("title"))
							.put("createDate", notice.optString("createDate"))
							.put("createUser", notice.optString("createUser")));
				}
				return newestFirst(list, "createDate");
			}
		});
		server.register("NewsInfoAction$contentPush", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				JSONObject notice = store.find("fgNotices", "id", params.optString("newsInfoId"));
				if (notice == null) {
					throw new ActionError(1, "公告不存在");
				}
				return notice.getJSONArray("content");
			}
		});
		server.register("ExamAction$getExamPapers", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject paper : store.table("examPapers")) {
					list.add(new JSONObject(paper.toString()).put("questionNum",
							String.valueOf(store.findAll("examQuestions", "paperId", paper.getString("paperId")).size())));
				}
				return list;
			}
		});
		server.register("ExamAction$getAllQuestionInfo", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				// 不带答案
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject q : store.findAll("examQuestions", "paperId", params.optString("paperId"))) {
					list.add(new JSONObject().put("questionId", q.getString("questionId")).put("content",
							q.getString("content")));
				}
				return list;
			}
		});
		server.register("ExamAction$submitAnswers", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return submitAnswers(params, store);
			}
		});
		server.register("SalaryAction$getSalaryList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return getSalaryList(params, store);
			}
		});
		server.register("SalaryAction$accessPostV1_8", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return accessPost(params, store);
			}
		});
		server.register("SalaryAction$getExpenseList", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return newestFirst(store.findAll("expenses", "userPhone", phoneUser(store, params).getString("mobile")),
						"applyTime");
			}
		});
	}

	/**
	 * 成果上报：记一条待审核的上报（成果 × 数量）
	 */
	static Object integralAddUpdate(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = fgUser(store, params);
		JSONObject type = store.find("fgIntegralTypes", "integralId", params.optString("integralId"));
		if (type == null) {
			throw new ActionError(1, "成果不存在");
		}
		int num = count(params.optString("integralNum"));
		JSONObject report = new JSONObject().put("integralId", store.nextId()).put("userId", user.getString("mobile"))
				.put("typeId", type.getString("integralId")).put("integralNum", String.valueOf(num))
				.put("integralTitle", type.getString("integralTitle") + " ×" + num).put("integralTime", now())
				.put("integralStatus", "1");
		store.table("fgReports").add(report);
		return null;
	}

	/**
	 * 积分兑换：扣去 所需积分×数量 与 国金券×数量（不足时不兑换），记一条待审核的兑换
	 */
	static Object integralExchangeUpdate(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = fgUser(store, params);
		JSONObject reward = store.find("fgRewards", "integralExchangeId", params.optString("integralExchangeId"));
		if (reward == null) {
			throw new ActionError(1, "礼品不存在");
		}
		int num = count(params.optString("integralExchangeNum"));
		int points = Integer.parseInt(reward.getString("integralNeed")) * num;
		int coupons = "".equals(reward.optString("couponNeed")) ? 0 : Integer.parseInt(reward.getString("couponNeed")) * num;
		JSONObject profile = profile(store, user);
		int havePoints = Integer.parseInt(profile.getString("totalIntegral"));
		int haveCoupons = Integer.parseInt(profile.getString("totalVouchers"));
		if (points > havePoints) {
			throw new ActionError(1, "积分不足");
		}
		if (coupons > haveCoupons) {
			throw new ActionError(1, "国金券不足");
		}
		profile.put("totalIntegral", String.valueOf(havePoints - points));
		profile.put("totalVouchers", String.valueOf(haveCoupons - coupons));
		store.table("fgExchanges").add(new JSONObject().put("integralExchangeId", store.nextId())
				.put("userId", user.getString("mobile")).put("rewardId", reward.getString("integralExchangeId"))
				.put("integralExchangeNum", String.valueOf(num))
				.put("integralExchangeTitle", reward.getString("integralExchangeTitle") + " ×" + num)
				.put("integralCost", String.valueOf(points)).put("integralExchangeTime", now())
				.put("integralExchangeStatus", "1"));
		return null;
	}

	/**
	 * 交卷：答案与标准答案相同的题得该题分值，总分记入 examResults
	 */
	static Object submitAnswers(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = store.find("users", "userId", params.optString("userId"));
		if (user == null) {
			throw new ActionError(3, "用户不存在");
		}
		JSONArray answers = params.optJSONArray("answers");
		if (answers == null) {
			throw new ActionError(1, "没有答案");
		}
		int total = 0;
		for (int i = 0; i < answers.length(); i++) {
			JSONObject answer = answers.getJSONObject(i);
			JSONObject q = store.find("examQuestions", "questionId", answer.optString("questionId"));
			if (q != null && q.getString("paperId").equals(params.optString("paperId"))
					&& q.getString("rightAnswer").equals(answer.optString("answer"))) {
				total += q.getInt("points");
			}
		}
		store.table("examResults").add(new JSONObject().put("userId", user.getString("userId"))
				.put("paperId", params.optString("paperId")).put("examId", params.optString("examId"))
				.put("answers", answers).put("totalPoints", String.valueOf(total)).put("submitTime", now()));
		return new JSONObject().put("totalPoints", String.valueOf(total));
	}

	/**
	 * 本人更新时间晚于 updateTime 的工资单
	 */
	static Object getSalaryList(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = phoneUser(store, params);
		JSONArray list = new JSONArray();
		for (JSONObject s : store.findAll("salaries", "userPhone", user.getString("mobile"))) {
			if (s.getString("updateTime").compareTo(params.optString("updateTime")) > 0) {
				list.put(new JSONObject().put("payRollId", s.getString("payRollId"))
						.put("payRollTime", s.getString("payRollTime")).put("updateTime", s.getString("updateTime"))
						.put("wages", s.getString("newwages")));
			}
		}
		return new JSONObject().put("list", list);
	}

	/**
	 * 一个月的工资明细（按 id，无 id 时按本人与月份）；没有该月时各项为空
	 */
	static Object accessPost(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject user = phoneUser(store, params);
		JSONObject salary = null;
		for (JSONObject s : store.findAll("salaries", "userPhone", user.getString("mobile"))) {
			if ("".equals(params.optString("id")) ? s.getString("payRollTime").equals(params.optString("date"))
					: s.getString("payRollId").equals(params.optString("id"))) {
				salary = s;
			}
		}
		JSONObject bean = new JSONObject().put("newwages", "").put("allwages", "")
				.put("grouplist", new JSONArray(store.table("salaryGroups")))
				.put("templist", new JSONArray(store.table("salaryFields"))).put("list", new JSONArray());
		if (salary != null) {
			JSONObject data = new JSONObject(salary.getJSONObject("data").toString()).put("userName",
					user.optString("userName")).put("userPhone", user.getString("mobile")).put("date",
					salary.getString("payRollTime"));
			bean.put("newwages", salary.getString("newwages")).put("allwages", salary.getString("allwages"))
					.put("list", new JSONArray().put(data));
		}
		return bean;
	}

	/**
	 * 积分运营的 userId 是手机号
	 */
	static JSONObject fgUser(Store store, JSONObject params) throws ActionError {
		JSONObject user = store.find("users", "mobile", params.optString("userId"));
		if (user == null) {
			throw new ActionError(1, "用户不存在");
		}
		return user;
	}

	static JSONObject phoneUser(Store store, JSONObject params) throws ActionError {
		JSONObject user = store.find("users", "mobile", params.optString("userPhone"));
		if (user == null) {
			throw new ActionError(1, "用户不存在");
		}
		return user;
	}

	static JSONObject profile(Store store, JSONObject user) throws JSONException {
		JSONObject profile = store.find("fgProfiles", "mobile", user.getString("mobile"));
		if (profile == null) {
			profile = new JSONObject().put("mobile", user.getString("mobile")).put("totalIntegral", "0")
					.put("totalVouchers", "0").put("isFgCard", "0");
			store.table("fgProfiles").add(profile);
		}
		return profile;
	}

	static int count(String num) throws ActionError {
		try {
			int n = Integer.parseInt(num);
			if (n >= 1) {
				return n;
			}
		} catch (NumberFormatException e) {
			// 下面答错误
		}
		throw new ActionError(1, "数量不能小于1");
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows, final String key) {
		List<JSONObject> list = new ArrayList<JSONObject>(rows);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(key).compareTo(a.optString(key));
			}
		});
		return list;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

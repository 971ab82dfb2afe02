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
 * 移动审批（ApprovalAction）与上报（NewDrAction$getDrAllMsg、DataReportAction$getDrHistory）。
 * 模板：审批模板 approvalTemplateTypes / approvalTemplates（approverUserId 为审批人）/ approvalTemplateFields，
 * 上报模板 drTemplateTypes / drTemplates / drTemplateFields；各行带 updateDate，deleted 为 "1" 的行已删除。
 * 审批单 approvedForms {id, approvaltTemplateId, approvaltTemplateName, approvaltTemplateTypeName, approvaltContent,
 * applicantUserId, applicantUserName, approverUserId, nextNodeUser, approvedStatus, suggestion, createDate, updateDate}；
 * 字段 approvedFormFields {id, approvedFromId, templateFieldName, templateFieldType, templateFieldNameIsShow, isDetailed,
 * sortNum, templateFieldValue, createDate, createUserId}；审批记录 approvedRecords {id, approvedFromId, isPass, reason,
 * createUserId, createDate}。
 */
public class ApprovalActions {

	static final String PENDING = "审批中";
	static final String PASSED = "已通过";
	static final String REJECTED = "未通过";

	public static void register(StubServer server) {
		server.register("ApprovalAction$getApprovalAllMsg", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return templates(params, store, "approval");
			}
		});
		server.register("NewDrAction$getDrAllMsg", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return templates(params, store, "dr");
			}
		});
		server.register("ApprovalAction$saveApprovedFrom", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return saveApprovedFrom(params, store);
			}
		});
		server.register("ApprovalAction$myFlowPath", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				String userId = user(store, params.optString("userId")).optString("userId");
				return forms(store, store.findAll("approvedForms", "applicantUserId", userId));
			}
		});
		server.register("ApprovalAction$getApprovedMsg", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				String userId = user(store, params.optString("userId")).optString("userId");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject form : store.findAll("approvedForms", "approverUserId", userId)) {
					if (PENDING.equals(form.optString("approvedStatus"))) {
						found.add(form);
					}
				}
				return forms(store, found);
			}
		});
		server.register("ApprovalAction$approvalHistory", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				String userId = user(store, params.optString("userId")).optString("userId");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject form : store.table("approvedForms")) {
					boolean mine = userId.equals(form.optString("applicantUserId"))
							|| userId.equals(form.optString("approverUserId"));
					if (mine && !PENDING.equals(form.optString("approvedStatus"))) {
						found.add(form);
					}
				}
				return forms(store, found);
			}
		});
		server.register("ApprovalAction$approvalProcess", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return approvalProcess(params, store);
			}
		});
		server.register("ApprovalAction$approvalFromResult", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				// 页面把 createUserId 显示为审批人：答审批人的名字
				JSONArray records = new JSONArray();
				for (JSONObject record : store.findAll("approvedRecords", "approvedFromId", params.optString("approvalFromId"))) {
					JSONObject approver = store.find("users", "userId", record.optString("createUserId"));
					records.put(new JSONObject(record.toString()).put("createUserId",
							approver == null ? record.optString("createUserId") : approver.optString("userName")));
				}
				return new JSONObject().put("approvedRecords", records);
			}
		});
		server.register("DataReportAction$getDrHistory", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return drHistory(params, store);
			}
		});
	}

	/**
	 * 模板同步：更新时间晚于客户端各表最大时间的行；客户端无数据时全部以 I 下发（不含已删除的），
	 * 否则以 U 下发（客户端先删后插），已删除的以 D 下发
	 */
	static JSONObject templates(JSONObject params, Store store, String prefix) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("templateType", changed(store.table(prefix + "TemplateTypes"), params.optString("templateTypeClientMaxTime")));
		data.put("template", changed(store.table(prefix + "Templates"), params.optString("templateClientMaxTime")));
		data.put("templateField", changed(store.table(prefix + "TemplateFields"), params.optString("templateFieldClientMaxTime")));
		return data;
	}

	private static JSONArray changed(List<JSONObject> rows, String clientMaxTime) throws JSONException {
		boolean first = "".equals(clientMaxTime) || "null".equals(clientMaxTime);
		JSONArray result = new JSONArray();
		for (JSONObject row : rows) {
			boolean deleted = "1".equals(row.optString("deleted"));
			if (first ? deleted : row.optString("updateDate").compareTo(clientMaxTime) <= 0) {
				continue;
			}
			JSONObject copy = new JSONObject(row.toString());
			copy.remove("deleted");
			copy.remove("approverUserId");
			copy.put("operateType", first ? "I" : (deleted ? "D" : "U"));
			result.put(copy);
		}
		return result;
	}

	/**
	 * 发起：审批单交给模板的审批人，状态审批中
	 */
	static JSONObject saveApprovedFrom(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject from = new JSONObject(params.optString("approvedFrom", "{}"));
		JSONArray fields = new JSONArray(params.optString("approvedFromField", "[]"));
		JSONObject applicant = user(store, from.optString("applicantUserId"));
		String templateId = from.optString("approvaltTemplateId");
		String prefix = "approval";
		JSONObject template = store.find("approvalTemplates", "templateId", templateId);
		if (template == null) {
			prefix = "dr";
			template = store.find("drTemplates", "templateId", templateId);
		}
		if (template == null || "1".equals(template.optString("deleted"))) {
			throw new ActionError(1, "模板不存在");
		}
		JSONObject approver = store.find("users", "userId", template.optString("approverUserId", "1"));
		JSONObject type = store.find(prefix + "TemplateTypes", "templateTypeId", template.optString("templateTypeId"));
		String now = now();
		JSONObject form = new JSONObject();
		form.put("id", store.nextId());
		form.put("approvaltTemplateId", templateId);
		form.put("approvaltTemplateName", template.optString("templateName"));
		form.put("approvaltTemplateTypeName", type == null ? "" : type.optString("templateTypeName"));
		form.put("approvaltContent", from.optString("approvaltContent"));
		form.put("applicantUserId", applicant.optString("userId"));
		form.put("applicantUserName", applicant.optString("userName"));
		form.put("approverUserId", approver.optString("userId"));
		form.put("nextNodeUser", approver.optString("userName"));
		form.put("approvedStatus", PENDING);
		form.put("suggestion", "");
		form.put("createDate", now);
		form.put("updateDate", now);
		store.table("approvedForms").add(form);
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			JSONObject row = new JSONObject();
			row.put("id", store.nextId());
			row.put("approvedFromId", form.getString("id"));
			row.put("templateFieldName", field.optString("templateFieldName"));
			// 字段类型取自它所指的模板字段（新建报表、上报模板的表单不带类型）
			String fieldType = field.optString("templateFieldType");
			for (JSONObject templateField : store.findAll(prefix + "TemplateFields", "templateId", templateId)) {
				if (templateField.optString("templateFieldName").equals(field.optString("templateFieldName"))) {
					fieldType = templateField.optString("fieldType");
				}
			}
			row.put("templateFieldType", fieldType);
			row.put("templateFieldNameIsShow", field.optString("templateFieldNameIsShow"));
			row.put("isDetailed", field.optString("IsDetailed"));
			row.put("sortNum", field.optString("sortNum"));
			row.put("templateFieldValue", field.optString("templateFieldValue"));
			row.put("createDate", now);
			row.put("createUserId", applicant.optString("userId"));
			store.table("approvedFormFields").add(row);
		}
		return new JSONObject().put("approvedFromId", form.getString("id"));
	}

	/**
	 * 审批：只有该单的审批人能处理审批中的单；isPass "0" 通过，其余不通过；记下审批记录
	 */
	static Object approvalProcess(JSONObject params, Store store) throws ActionError, JSONException {
		JSONObject approver = user(store, params.optString("createUserId"));
		JSONObject form = store.find("approvedForms", "id", params.optString("approvedFromId"));
		if (form == null) {
			throw new ActionError(1, "审批单不存在");
		}
		if (!approver.optString("userId").equals(form.optString("approverUserId"))
				|| !PENDING.equals(form.optString("approvedStatus"))) {
			throw new ActionError(1, "该审批单不由您审批或已审批");
		}
		String now = now();
		boolean pass = "0".equals(params.optString("isPass"));
		form.put("approvedStatus", pass ? PASSED : REJECTED);
		form.put("suggestion", params.optString("reason"));
		form.put("updateDate", now);
		JSONObject record = new JSONObject();
		record.put("id", store.nextId());
		record.put("approvedFromId", form.getString("id"));
		record.put("isPass", pass ? "0" : "1");
		record.put("reason", params.optString("reason"));
		record.put("createUserId", approver.optString("userId"));
		record.put("createDate", now);
		store.table("approvedRecords").add(record);
		return null;
	}

	/**
	 * 上报记录：本人已审批（通过或不通过）、更新时间晚于 lastReceivedTime 的单，带审批意见
	 */
	static JSONArray drHistory(JSONObject params, Store store) throws ActionError, JSONException {
		String userId = user(store, params.optString("userId")).optString("userId");
		String last = params.optString("lastReceivedTime");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject form : store.findAll("approvedForms", "applicantUserId", userId)) {
			if (!PENDING.equals(form.optString("approvedStatus")) && form.optString("updateDate").compareTo(last) > 0) {
				found.add(form);
			}
		}
		return forms(store, found).getJSONArray("approvedFrom");
	}

	/**
	 * {approvedFrom: [单]}，按更新时间降序；每单带字段（approvedFromField，上报页面读 drFormField，两键同值）
	 */
	static JSONObject forms(Store store, List<JSONObject> forms) throws JSONException {
		List<JSONObject> sorted = new ArrayList<JSONObject>(forms);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("updateDate").compareTo(a.optString("updateDate"));
				return c != 0 ? c : Long.valueOf(b.optString("id")).compareTo(Long.valueOf(a.optString("id")));
			}
		});
		JSONArray result = new JSONArray();
		for (JSONObject form : sorted) {
			JSONObject row = new JSONObject(form.toString());
			JSONArray fields = new JSONArray();
			for (JSONObject field : store.findAll("approvedFormFields", "approvedFromId", form.optString("id"))) {
				JSONObject copy = new JSONObject(field.toString());
				copy.put("detailedId", "");
				copy.put("attachments", attachments(field));
				fields.put(copy);
			}
			row.put("approvedFromField", fields);
			row.put("drFormField", fields);
			result.put(row);
		}
		return new JSONObject().put("approvedFrom", result);
	}

	/**
	 * 附件字段（f/at）的值 [{fileExt, fileOriginalName, fileUrl}] 转为附件列表（fileUrl 以 / 开头，接在服务器地址后）
	 */
	private static JSONArray attachments(JSONObject field) throws JSONException {
		JSONArray attachments = new JSONArray();
		String type = field.optString("templateFieldType");
		String value = field.optString("templateFieldValue");
		if (!("f".equalsIgnoreCase(type) || "at".equalsIgnoreCase(type)) || !value.startsWith("[")) {
			return attachments;
		}
		JSONArray files = new JSONArray(value);
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			String url = file.optString("fileUrl");
			JSONObject attachment = new JSONObject();
			attachment.put("fileName", file.optString("fileOriginalName"));
			attachment.put("fileType", file.optString("fileExt"));
			attachment.put("fileUrl", url.startsWith("/") ? url : "/" + url);
			attachments.put(attachment);
		}
		return attachments;
	}

	/** 会话的用户；不认识的用户答 3（会话过期） */
	private static JSONObject user(Store store, String userId) throws ActionError {
		JSONObject user = store.find("users", "userId", userId);
		if (user == null) {
			throw new ActionError(3, "会话已过期，请重新登录");
		}
		return user;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

package com.welvatra.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 后台服务的替身，监听 127.0.0.1。
 * <ul>
 * <li>POST /action，正文 {"actionName": "com.welvatra.[medical.|maintain.]client.action.X$m", "parameters": {...}}，
 * 按 X$m 分派，应答 {"code": 0, "message": "...", "data": ...}；</li>
 * <li>POST /upload?pathKey=..&amp;ext=..&amp;fileName=..，正文为文件内容；</li>
 * <li>GET /&lt;path&gt;，取上传的文件。</li>
 * </ul>
 * 单独运行：main [port]（缺省 8080）。
 */
public class StubServer {
	/** 答 {fileId, filePath} 的上传目录；其余目录答路径字符串 */
	private static final String[] FILE_ID_PATH_KEYS = { "innermsg_file_path", "datareport_path", "gps_path" };
	/**
	 * 空列表答 [] 的 action：其调用方只把 data 当列表解析。其余 action 的空列表答 {}（调用方判 "{}"）
	 */
	private static final Set<String> EMPTY_LIST_ACTIONS = new HashSet<String>(Arrays.asList(
			"DataReportAction$getDrHistory", "AppWorkPlanAction$getTypeList", "AppWorkPlanAction$getPlanList",
			"WorkPlanAction$getPlans", "AppFlowAction$getMyFlowTaskList", "AppFlowAction$getMyJoinFlowTaskList",
			"AppFlowAction$getMyApplyFlowTaskList", "AppDutyManagerAction$getDutyList",
			"AppDutyManagerAction$getDutyHistoryList", "JournalAction$journalList", "ExamAction$getExamPapers",
			"ExamAction$getAllQuestionInfo",
			// 积分模块（maintain）
			"SaleAction$integralAdd", "SaleAction$integralAddContent", "SaleAction$integralAddRecord",
			"ModelAction$modelPush", "ExchangeAction$integralExchange", "ExchangeAction$integralExchangeRecord",
			"NewsInfoAction$newsInfoClientpush", "NewsInfoAction$contentPush"));

	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Store store;
	private HttpServer server;

	public StubServer() {
		store = Store.load();
		// 各部分的 action 在此注册
		CoreActions.register(this);
		InnerMsgActions.register(this);
		ContactActions.register(this);
		AgentActions.register(this);
		MailActions.register(this);
		PostActions.register(this);
		CrmsActions.register(this);
		TaskActions.register(this);
		DataActions.register(this);
		ApprovalActions.register(this);
		DiaryActions.register(this);
		FgActions.register(this);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer stub = new StubServer();
		stub.start(port);
		System.out.println("stub server on 127.0.0.1:" + stub.getPort());
	}

	public Store getStore() {
		return store;
	}

	/**
	 * 注册 action，name 为 "X$m"（actionName 中 client.action. 之后的部分）
	 */
	public void register(String name, Action action) {
		actions.put(name, action);
	}

	/**
	 * 在 127.0.0.1:port 上启动，port 为 0 时取空闲端口
	 */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// 按方法与路径分派（上传的文件也在 /upload/ 下，故不按前缀分上下文）
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				boolean post = "POST".equals(exchange.getRequestMethod());
				if (post && "/action".equals(path)) {
					handleAction(exchange);
				} else if (post && "/upload".equals(path)) {
					handleUpload(exchange);
				} else {
					handleFile(exchange);
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handleAction(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
			JSONObject params = body.optJSONObject("parameters");
			answer = call(body.optString("actionName"), params != null ? params : new JSONObject());
		} catch (JSONException e) {
			answer = envelope(9, "bad request: " + e.getMessage());
		}
		send(exchange, answer);
	}

	private void handleUpload(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] bytes = readAll(exchange.getRequestBody());
		String pathKey = query.get("pathKey");
		String ext = query.containsKey("ext") ? query.get("ext") : "";
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		String fileId = store.nextId();
		String filePath = "upload/" + pathKey + "/" + fileId + ("".equals(ext) ? "" : "." + ext);
		store.putFile(filePath, bytes);
		try {
			JSONObject row = new JSONObject();
			row.put("fileId", fileId);
			row.put("filePath", filePath);
			row.put("fileName", query.get("fileName"));
			row.put("pathKey", pathKey);
			row.put("ext", ext);
			store.table("files").add(row);

			// 考勤照片：随后执行查询参数中的 actionName，失败时答其错误
			if ("gps_path".equals(pathKey) && query.containsKey("actionName")) {
				JSONObject params = new JSONObject();
				for (Map.Entry<String, String> entry : query.entrySet()) {
					params.put(entry.getKey(), entry.getValue());
				}
				params.put("fileId", fileId);
				JSONObject result = call(query.get("actionName"), params);
				if (result.getInt("code") != 0) {
					send(exchange, result);
					return;
				}
			}
			Object data = filePath;
			for (String key : FILE_ID_PATH_KEYS) {
				if (key.equals(pathKey)) {
					JSONObject file = new JSONObject();
					file.put("fileId", fileId);
					file.put("filePath", filePath);
					data = file;
				}
			}
			send(exchange, success(data));
		} catch (JSONException e) {
			send(exchange, envelope(9, e.toString()));
		}
	}

	private void handleFile(HttpExchange exchange) throws IOException {
		byte[] bytes = store.getFile(exchange.getRequestURI().getPath().substring(1));
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * 执行 action，返回整个应答
	 */
	JSONObject call(String actionName, JSONObject params) {
		Action action = actions.get(actionKey(actionName));
		if (action == null) {
			return envelope(2, "unknown action");
		}
		synchronized (store) {
			try {
				Object result = action.handle(params, store);
				// 调用方只把 data 当列表解析的 action：空列表照样答 []
				boolean empty = result instanceof Collection ? ((Collection<?>) result).isEmpty()
						: result instanceof JSONArray && ((JSONArray) result).length() == 0;
				if (empty && EMPTY_LIST_ACTIONS.contains(actionKey(actionName))) {
					JSONObject answer = envelope(0, "操作成功");
					answer.put("data", new JSONArray());
					return answer;
				}
				return success(result);
			} catch (ActionError e) {
				return envelope(e.getCode(), e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				return envelope(9, e.toString());
			}
		}
	}

	/**
	 * "com.welvatra.medical.client.action.TaskAction$getTaskDetail" -> "TaskAction$getTaskDetail"
	 */
	static String actionKey(String actionName) {
		String marker = "client.action.";
		int i = actionName.indexOf(marker);
		return i < 0 ? actionName : actionName.substring(i + marker.length());
	}

	/**
	 * 成功应答；空数组答 {}，null 答 {}，集合转为数组，Reply 的附加键写在最外层
	 */
	static JSONObject success(Object result) throws JSONException {
		JSONObject extra = null;
		if (result instanceof Reply) {
			extra = ((Reply) result).extra;
			result = ((Reply) result).data;
		}
		if (result instanceof Collection) {
			result = new JSONArray((Collection<?>) result);
		}
		if (result == null || (result instanceof JSONArray && ((JSONArray) result).length() == 0)) {
			result = new JSONObject();
		}
		JSONObject answer = envelope(0, "操作成功");
		answer.put("data", result);
		if (extra != null) {
			Iterator<String> keys = extra.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				answer.put(key, extra.get(key));
			}
		}
		return answer;
	}

	static JSONObject envelope(int code, String message) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("code", code);
			answer.put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	private static void send(HttpExchange exchange, JSONObject answer) throws IOException {
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return query;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}

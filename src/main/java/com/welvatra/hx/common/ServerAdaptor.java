/*
 * Every request runs on a new background thread using HttpURLConnection, and its ActionResponse is
 * delivered to a ServiceSyncListener on the main thread. doAction wraps the action name and
 * parameters in JSON and passes the text through doPostAction. The upload methods send the file
 * bytes and carry their metadata in the query string. All paths meet in post, and execute turns
 * network, HTTP and parse failures into an ActionResponse with code -1 instead of throwing, so
 * listeners see those errors only through onError.
 */
package com.welvatra.hx.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * 与服务端通信：每个 action 以 POST http://&lt;ip&gt;/action 发送
 * {"actionName": "...", "parameters": {...}}；上传为 POST http://&lt;ip&gt;/upload。
 * 服务器地址取设置 client_preferences/ip（host:port），缺省 Constants.IP。
 * 请求在后台线程执行，回调在主线程。
 */
public class ServerAdaptor {
	private static final String TAG = "ServerAdaptor";

	/** 连接失败等本地错误的返回码 */
	private static final int ERROR_CODE = -1;

	/**
	 * One shared instance; each getInstance call replaces context with the application context of
	 * the latest caller, so the adaptor does not keep an Activity alive.
	 */
	private static ServerAdaptor instance;

	// 图片等无法转成 JSON 的值写成 null
	private static final Gson gson = new GsonBuilder().serializeNulls()
			.registerTypeHierarchyAdapter(Bitmap.class, new JsonSerializer<Bitmap>() {
				@Override
				public JsonElement serialize(Bitmap src, Type typeOfSrc, JsonSerializationContext context) {
					return JsonNull.INSTANCE;
				}
			}).create();

	private Context context;

	private ServerAdaptor() {
	}

	public static synchronized ServerAdaptor getInstance(Context context) {
		if (instance == null) {
			instance = new ServerAdaptor();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * 服务器地址 "http://host:port"
	 */
	static String getServerUrl(Context context) {
		String ip = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE)
				.getString("ip", Constants.IP);
		return "http://" + ip;
	}

	public void doAction(int adaptorId, String action, Map<String, ?> params, ServiceSyncListener listener)
			throws MAdaptorException {
		JsonObject body = new JsonObject();
		body.addProperty("actionName", action);
		try {
			// toJsonTree serializes each value by reflection; any runtime failure there reaches
			// the caller as a checked MAdaptorException before any thread starts.
			body.add("parameters", gson.toJsonTree(params));
		} catch (RuntimeException e) {
			throw new MAdaptorException("请求参数无法转换：" + e.getMessage(), e);
		}
		doPostAction(body.toString(), listener);
	}

	public void doAction(String action, Map<String, ?> params, ServiceSyncListener listener)
			throws MAdaptorException {
		doAction(1, action, params, listener);
	}

	/**
	 * 发送已拼好的 JSON：{"actionName": "...", "parameters": {...}}
	 */
	public void doPostAction(String json, ServiceSyncListener listener) throws MAdaptorException {
		byte[] body;
		try {
			// UTF-8 is always present on the platform, so this catch exists only to satisfy the
			// checked exception.
			body = json.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new MAdaptorException(e.getMessage(), e);
		}
		post(getServerUrl(context) + "/action", "application/json; charset=utf-8", body, null, listener);
	}

	/**
	 * 上传文件，原文件名取 Constants.fileName
	 */
	public void uploadFile(String ext, String pathKey, InputStream in, ServiceSyncListener listener) {
		gpsUploadFile(ext, pathKey, null, in, listener);
	}

	/**
	 * 上传文件，params 作为查询参数一并发送（服务端随后执行其中的 actionName）
	 */
	public void gpsUploadFile(String ext, String pathKey, Map<String, ?> params, InputStream in,
			ServiceSyncListener listener) {
		StringBuilder url = new StringBuilder(getServerUrl(context));
		// Values are URL-encoded as UTF-8, so a pathKey of "a b" is sent as "a+b", and a null
		// value is sent as an empty value such as "pathKey=".
		url.append("/upload?pathKey=").append(encode(pathKey));
		url.append("&ext=").append(encode(ext));
		url.append("&fileName=").append(encode(Constants.fileName));
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				url.append('&').append(encode(entry.getKey())).append('=');
				// Values pass through String.valueOf, so numbers and booleans are sent as their
				// text form.
				url.append(encode(entry.getValue() == null ? null : String.valueOf(entry.getValue())));
			}
		}
		// A null body tells execute to read the bytes from in, which happens later on the
		// background thread.
		post(url.toString(), "application/octet-stream", null, in, listener);
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 后台发送，结果交主线程回调
	 */
	private void post(final String url, final String contentType, final byte[] body, final InputStream in,
			final ServiceSyncListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the new thread; execute catches IOException and JSONException and
				// returns an ActionResponse for both.
				final ActionResponse response = execute(url, contentType, body, in);
				// The result is handed back through a Handler on the main looper, so listener
				// methods may update views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// With no listener the request is still sent, and its result is dropped.
						if (listener == null) {
							return;
						}
						// Only code 0 counts as success; a reply with no "code" field is read as
						// ERROR_CODE (-1) and goes to onError.
						if (response.getCode() == 0) {
							listener.onSuccess(response);
						} else {
							listener.onError(response);
						}
					}
				});
			}
		}).start();
	}

	private ActionResponse execute(String url, String contentType, byte[] body, InputStream in) {
		HttpURLConnection conn = null;
		try {
			if (body == null) {
				// For uploads the whole stream is buffered in memory so that the fixed length is
				// known; readAll closes the stream, and a null stream surfaces as a network
				// failure message.
				body = readAll(in);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 60 s for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, is reported as code -1 with
			// the status number in the message.
			if (status != HttpURLConnection.HTTP_OK) {
				return new ActionResponse(ERROR_CODE, "服务器错误：HTTP " + status, null, null);
			}
			String text = new String(readAll(conn.getInputStream()), "UTF-8");
			JSONObject json = new JSONObject(text);
			Object data = json.opt("data");
			// A JSON null in "data" becomes Java null, so callers have only one empty case to
			// test.
			if (data == JSONObject.NULL) {
				data = null;
			}
			// The parsed JSONObject is passed along too, for fields other than code, message and
			// data.
			return new ActionResponse(json.optInt("code", ERROR_CODE), json.optString("message"), data, json);
		} catch (IOException e) {
			Log.e(TAG, "request failed: " + url, e);
			return new ActionResponse(ERROR_CODE, "网络连接失败：" + e.getMessage(), null, null);
		} catch (JSONException e) {
			Log.e(TAG, "bad answer: " + url, e);
			return new ActionResponse(ERROR_CODE, "数据解析失败", null, null);
		} finally {
			if (conn != null) {
				// Runs on every path, whether the request succeeded, returned an error status or
				// threw.
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies the stream in 8 KB chunks until read returns -1 and closes it in finally, even when a
	 * read fails.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("没有可上传的文件");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}

/*
 * Downloads one URL to a file on a background thread and reports through ServiceSyncListener on
 * the main thread. The setters must be called before execute, because doInBackground reads fileUrl
 * and filePath and ignores execute's own parameters. The result travels as an ActionResponse: code
 * 0 with the File as data, or -1 with a message and no data. Without a listener the result is
 * dropped.
 */
package com.welvatra.hx.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 异步下载文件：GET fileUrl，保存到 filePath。
 * 没有协议头的地址（服务器上的相对路径）前面加上服务器地址。
 * 成功时 onSuccess，getData() 为下载的 File；失败时 onError。回调在主线程。
 */
public class AsyncDownloadFile1 extends AsyncTask<String, Integer, ActionResponse> {
	private static final String TAG = "AsyncDownloadFile";
	private static final int ERROR_CODE = -1;

	private Context context;
	// 文件地址
	private String fileUrl;
	// 本地保存路径
	private String filePath;
	private ServiceSyncListener listener;

	public AsyncDownloadFile1(Context context) {
		// Keeps only the application context, so a running task does not hold an Activity.
		this.context = context.getApplicationContext();
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setListener(ServiceSyncListener listener) {
		this.listener = listener;
	}

	@Override
	protected ActionResponse doInBackground(String... params) {
		String url = fileUrl;
		// A url without "://" is treated as server-relative. "files/a.pdf" becomes the server url
		// + "/files/a.pdf", while "/files/a.pdf" gets no extra slash.
		if (url.indexOf("://") < 0) {
			url = ServerAdaptor.getServerUrl(context) + (url.startsWith("/") ? "" : "/") + url;
		}
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			int status = conn.getResponseCode();
			// Any final status other than 200 counts as failure, and nothing is written to disk.
			if (status != HttpURLConnection.HTTP_OK) {
				return new ActionResponse(ERROR_CODE, "文件下载失败：HTTP " + status, null, null);
			}
			// Creates missing parent folders; if that fails, the FileOutputStream below throws an
			// IOException and the failure path runs.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when a read or write throws, before the outer catch
				// deletes the partial file.
				out.close();
				in.close();
			}
			return new ActionResponse(0, "文件下载成功", file, null);
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + url, e);
			// 不留下残缺的文件
			file.delete();
			return new ActionResponse(ERROR_CODE, "文件下载失败：" + e.getMessage(), null, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(ActionResponse response) {
		if (listener == null) {
			return;
		}
		if (response.getCode() == 0) {
			listener.onSuccess(response);
		} else {
			listener.onError(response);
		}
	}
}

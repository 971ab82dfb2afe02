/*
 * Immutable result passed from background tasks to listeners. AsyncDownloadFile1 treats code 0 as
 * the only success and uses -1 for every failure, with the message describing the cause.
 */
package com.welvatra.hx.common;

/**
 * 服务端应答：{"code":0,"message":"...","data":...}。
 * getData() 为 data 的 org.json 值（JSONObject、JSONArray、String…），下载时为 java.io.File；
 * getReturnData() 为整个应答 JSONObject。
 */
public class ActionResponse {
	private int code;
	private String message;
	private Object data;
	private Object returnData;

	public ActionResponse(int code, String message, Object data, Object returnData) {
		this.code = code;
		this.message = message;
		this.data = data;
		this.returnData = returnData;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}

	public Object getReturnData() {
		return returnData;
	}
}

package com.welvatra.stub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桩服务器的一个 action（X$m）。返回值为应答的 data：JSONObject、JSONArray、String、集合（转为数组）、
 * null（答 {}），或 Reply（data 外加顶层键）。ActionError 答出其 code 与 message。
 */
public interface Action {
	Object handle(JSONObject params, Store store) throws ActionError, JSONException;
}

/*
 * Thin wrappers that build a new default Gson on each call; the TypeToken lets fromJson keep
 * generic types such as List<T> that a plain Class argument would lose.
 */
package com.welvatra.hx.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 转换工具
 */
public class JsonUtil {

	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		return new Gson().fromJson(json, typeToken.getType());
	}

	public static String object2Json(Object object) {
		return new Gson().toJson(object);
	}
}

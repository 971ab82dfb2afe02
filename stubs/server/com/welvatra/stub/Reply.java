package com.welvatra.stub;

import org.json.JSONObject;

/**
 * 带顶层附加键的应答：data 之外，extra 的每个键写在应答的最外层（如通讯录同步的 records 与时间戳）。
 */
public class Reply {
	public final Object data;
	public final JSONObject extra;

	public Reply(Object data, JSONObject extra) {
		this.data = data;
		this.extra = extra;
	}
}

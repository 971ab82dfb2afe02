/*
 * Wraps ServerAdaptor for the given context and passes each request through unchanged. getInstance
 * builds a new wrapper on every call, so callers share no state, and any exception ServerAdaptor
 * throws reaches the caller.
 */
package com.welvatra.hx.feedback;

import java.util.HashMap;

import android.content.Context;

import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

/**
 * 意见反馈的网络请求，交给 ServerAdaptor 发往同一服务器
 */
public class HttpAdapter {
	private final Context context;

	private HttpAdapter(Context context) {
		this.context = context;
	}

	public static HttpAdapter getInstance(Context context) {
		return new HttpAdapter(context);
	}

	public void doAction(int adaptorId, String action, HashMap<String, String> params, ServiceSyncListener listener)
			throws MAdaptorException {
		ServerAdaptor.getInstance(context).doAction(adaptorId, action, params, listener);
	}
}

/*
 * Holds one shared instance that passes every request to com.welvatra.hx.common.ServerAdaptor.
 * getInstance must run before doAction, because getInstance is the only place the delegate is set.
 */
package com.welvatra.hx.common.fgcommon;

import java.util.Map;

import android.content.Context;

import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServiceSyncListener;

/**
 * 积分模块（maintain.client.action）的请求入口，与 common.ServerAdaptor 同一服务器
 */
public class ServerAdaptor {
	private static ServerAdaptor instance;

	private com.welvatra.hx.common.ServerAdaptor adaptor;

	private ServerAdaptor() {
	}

	public static synchronized ServerAdaptor getInstance(Context context) {
		if (instance == null) {
			instance = new ServerAdaptor();
		}
		// The delegate is reassigned on every call, not only on first creation, so it is whatever
		// the common getInstance returns for the latest Context.
		instance.adaptor = com.welvatra.hx.common.ServerAdaptor.getInstance(context);
		return instance;
	}

	public void doAction(int adaptorId, String action, Map<String, ?> params, ServiceSyncListener listener)
			throws MAdaptorException {
		adaptor.doAction(adaptorId, action, params, listener);
	}
}

/*
 * Base class with empty callbacks, so callers override only the outcome they need.
 */
package com.welvatra.hx.common;

/**
 * 请求回调，在主线程调用。code 为 0 时 onSuccess，否则 onError。
 */
public class ServiceSyncListener {

	public void onSuccess(ActionResponse returnObject) {
	}

	public void onError(ActionResponse returnObject) {
	}
}

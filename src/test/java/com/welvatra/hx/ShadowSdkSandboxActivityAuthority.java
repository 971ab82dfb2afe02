/*
 * Robolectric shadow that answers false to isSdkSandboxActivityIntent for every context and
 * intent, so embedding activities through LocalActivityManager never takes the SDK sandbox path.
 */
package com.welvatra.hx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.content.Intent;

/**
 * Robolectric（SDK 35）的 ActivityThread 没有系统 Context，LocalActivityManager 嵌入页面时
 * 会在 SDK 沙箱检查处出错。本应用没有沙箱页面：一律答否。（robolectric.properties 中登记）
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}

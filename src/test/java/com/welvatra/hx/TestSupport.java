/*
 * Shared test setup. startServer runs the stub and stores its address in client_preferences.
 * loginAs fills the static session and the basic_info preferences. startXmpp reads the host back
 * out of that stored address, so it must run after startServer. idleUntil pumps the main looper so
 * results that background work posts back to it can run.
 */
package com.welvatra.hx;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.stub.StubServer;
import com.welvatra.stub.XmppServer;

/**
 * 测试的公共部分：桩服务器、会话、等待主线程回调
 */
public class TestSupport {

	/**
	 * 启动桩服务器并写入服务器地址设置
	 */
	public static StubServer startServer() throws Exception {
		StubServer server = new StubServer();
		server.start(0);
		context().getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
				.putString("ip", "127.0.0.1:" + server.getPort()).commit();
		// The path ends with a slash because callers build file paths by plain concatenation, such
		// as SAVE_IMAGE_PATH + "salesReport".
		Constants.SAVE_IMAGE_PATH = new File(context().getFilesDir(), "haoxin").getAbsolutePath() + "/";
		new File(Constants.SAVE_IMAGE_PATH).mkdirs();
		return server;
	}

	/**
	 * 像登录那样设置会话
	 */
	public static void loginAs(String userId, String loginName) {
		// The session is set both in the static Constants and in persisted preferences, and the
		// user id is written under both the "userID" and "userId" keys.
		Constants.userId = userId;
		Constants.loginName = loginName;
		context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit().putString("userID", userId)
				.putString("userId", userId).putString("loginName", loginName).commit();
	}

	/**
	 * 像新用户那样在通讯录点更新：服务器的组织机构同步到本地（tb_person）
	 */
	public static void syncContacts() throws Exception {
		context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit().putBoolean("function_guide_contact", false).commit();
		ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class, new Intent()).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.contact_list);
		controller.get().findViewById(R.id.title_rightBtn).performClick();
		// Waits until the synced list has at least one row. If the sync never fills it, idleUntil
		// gives up after ten seconds without throwing, and the controller is still torn down.
		idleUntil(() -> list.getAdapter().getCount() > 0);
		controller.pause().stop().destroy();
	}

	/**
	 * 像登录那样：即时通讯服务器为服务器地址设置的主机；在它上面启动即时通讯服务器的替身
	 */
	public static XmppServer startXmpp(StubServer server) throws Exception {
		String ip = context().getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getString("ip", "");
		Constants.openfireIP = ip.substring(0, ip.indexOf(':'));
		Constants.openServiceUrl = Constants.openfireIP;
		XmppServer xmpp = new XmppServer(Constants.openServiceUrl, server.getStore());
		xmpp.start();
		return xmpp;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * 让主线程处理消息，直到 done 成立（最多 10 秒）
	 */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// The condition is checked before the deadline, so one that is already true returns at
		// once. On timeout nothing is thrown, and the caller's own assertion reports the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			// idle runs the main-looper tasks queued so far, and the short sleep gives background
			// threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle drains anything posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Holds helpers shared by the contact tests. It starts the stub server with the contact function
 * guide turned off, adds users straight to the server's store, and counts the people held locally.
 */
package com.welvatra.hx.contact;


import org.json.JSONObject;

import android.content.Context;

import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.TestSupport;
import com.welvatra.stub.StubServer;

/**
 * 通讯录测试的公共部分：桩服务器、会话、等待主线程回调、本地人员数
 */
class ContactTestSupport extends TestSupport {

	/**
	 * This static method hides TestSupport.startServer, so tests that statically import
	 * ContactTestSupport.* get the version that also turns off the guide.
	 */
	public static StubServer startServer() throws Exception {
		StubServer server = TestSupport.startServer();
		// 不显示功能引导
		context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit().putBoolean("function_guide_contact", false).commit();
		return server;
	}

	/** 服务器上再加一个用户（带首字母） */
	static void addServerUser(StubServer server, String userId, String name, String deptId, String sortIndex) throws Exception {
		// Each user needs a row in "users" and a matching row in "contacts" carrying its
		// sortIndex. For userId "5" the mobile is "1395" and the login name "u5".
		JSONObject user = new JSONObject();
		user.put("userId", userId);
		user.put("partyId", "100");
		user.put("loginName", "u" + userId);
		user.put("userName", name);
		user.put("mobile", "139" + userId);
		user.put("password", "123456");
		user.put("deptId", deptId);
		server.getStore().table("users").add(user);
		JSONObject contact = new JSONObject();
		contact.put("userId", userId);
		contact.put("sortIndex", sortIndex);
		server.getStore().table("contacts").add(contact);
	}

	/** 本地人员数 */
	static int personCount() {
		// Counts what queryInternalPerson returns from the local store, which is independent of
		// any adapter.
		return new PersonService(context()).queryInternalPerson().size();
	}
}

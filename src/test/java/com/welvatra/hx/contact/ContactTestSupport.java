package com.welvatra.hx.contact;


import org.json.JSONObject;

import android.content.Context;

import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.TestSupport;
import com.welvatra.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录测试的公共部分：桩服务器、会话、等待主线程回调、本地通讯录数据
 */
class ContactTestSupport extends TestSupport {

	public static StubServer startServer() throws Exception {
		StubServer server = TestSupport.startServer();
		// 不显示功能引导
		context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit().putBoolean("function_guide_contact", false).commit();
		return server;
	}

	/** 服务器上再加一个用户（带首字母） */
	static void addServerUser(StubServer server, String userId, String name, String deptId, String sortIndex) throws Exception {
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

	/** 本地组织机构：办公室（10）下有市场部（11）、技术部（12），人员在各部门 */
	static void seedOrganization() {
		List<PersonBean> list = new ArrayList<PersonBean>();
		list.add(node("d10", "10", "0", "办公室"));
		list.add(node("d11", "11", "10", "市场部"));
		list.add(node("d12", "12", "10", "技术部"));
		list.add(person("u1", "1", "管理员", "10", "g"));
		list.add(person("u2", "2", "张三", "11", "z"));
		list.add(person("u3", "3", "李四", "11", "l"));
		list.add(person("u4", "4", "王五", "12", "w"));
		new ContactPersonService(context()).personDataOperate(list);
	}

	static PersonBean node(String primaryId, String groupId, String parentId, String name) {
		PersonBean b = new PersonBean();
		b.setPrimaryId(primaryId);
		b.setGroupId(groupId);
		b.setParentId(parentId);
		b.setName(name);
		b.setText(name);
		b.setEnable("1");
		return b;
	}

	static PersonBean person(String primaryId, String userId, String name, String parentId, String sortIndex) {
		PersonBean b = new PersonBean();
		b.setPrimaryId(primaryId);
		b.setUserId(userId);
		b.setLoginName("login" + userId);
		b.setName(name);
		b.setGroupId("");
		b.setParentId(parentId);
		b.setSortIndex(sortIndex);
		b.setMobile("1380000000" + userId);
		b.setEnable("0");
		b.setAvatar("");
		return b;
	}

	/** 本地人员数 */
	static int personCount() {
		return new PersonService(context()).queryInternalPerson().size();
	}
}

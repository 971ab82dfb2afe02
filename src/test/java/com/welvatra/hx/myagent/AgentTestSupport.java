/*
 * Shared setup for workflow tests. start() starts the server through TestSupport and sets the
 * session for the given user. It then fixes the party id and the server address that a real login
 * would set, so screens send their requests to this server. texts() walks a view tree depth-first
 * and collects every TextView's text in child order.
 */
package com.welvatra.hx.myagent;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.stub.StubServer;

/**
 * 工作流测试的公共部分：启动桩服务器并像登录那样设置会话，收集界面上的文字
 */
public class AgentTestSupport {

	public static StubServer start(String userId, String loginName) throws Exception {
		StubServer server = TestSupport.startServer();
		TestSupport.loginAs(userId, loginName);
		Constants.partyId = "100";
		// 登录时 Constants.IP 取服务器地址设置
		Constants.IP = "127.0.0.1:" + server.getPort();
		return server;
	}

	/**
	 * view 及其下级中全部 TextView 的文字（按显示顺序）
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A TextView's children are not visited; EditText and Button are TextViews, so their text
		// is collected as well, while other leaf views add nothing.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}

/*
 * Shared helpers for workflow tests. start brings up the StubServer and sets the session statics.
 * addRouteField and assertRouteShown add a route field to a stored flow run and check how a detail
 * form shows it. pickInTree drives the contact tree and hands its result back to the calling
 * activity. texts flattens a view tree into its text strings in child order.
 */
package com.welvatra.hx.myagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.stub.StubServer;

/**
 * 工作流测试的公共部分：启动桩服务器并像登录那样设置会话，收集界面上的文字
 */
public class AgentTestSupport {

	public static StubServer start(String userId, String loginName) throws Exception {
		StubServer server = TestSupport.startServer();
		TestSupport.loginAs(userId, loginName);
		// partyId and IP are process-wide statics; they are set after loginAs, with IP pointing at
		// this server's port.
		Constants.partyId = "100";
		// 登录时 Constants.IP 取服务器地址设置
		Constants.IP = "127.0.0.1:" + server.getPort();
		return server;
	}

	/** 服务器上流程 runId 的表单加一个编辑器（commoneditor）字段“路线”，值是一项的 JSON 数组 */
	public static void addRouteField(StubServer server, String runId) throws Exception {
		// The value is stored as a string that holds a one-item JSON array, not as a nested array.
		server.getStore().find("flowRuns", "runId", runId).getJSONArray("record").put(new JSONObject()
				.put("key", "route").put("label", "路线").put("xtype", "commoneditor")
				.put("value", "[{\"name\":\"去程\",\"source\":\"公司\",\"destination\":\"机场\"}]"));
	}

	/** 明细表单里“路线”之后逐项显示名称、起点与终点 */
	public static void assertRouteShown(View form) {
		List<String> texts = texts(form);
		// Example: if "路线:" sits at index L, subList(L+1, L+4) must be exactly 去程, 公司, 机场. A
		// missing label gives -1 and fails the first assert.
		int label = texts.indexOf("路线:");
		assertTrue(label >= 0);
		assertEquals(Arrays.asList("去程", "公司", "机场"), texts.subList(label + 1, label + 4));
	}

	/** 点 chooser 打开选人树，依次进入 path 各行，勾选第一行（人或部门的勾选框 box），确定，结果交回 host */
	public static Intent pickInTree(Activity host, View chooser, int box, int... path) {
		chooser.performClick();
		Intent treeIntent = shadowOf(host).getNextStartedActivity();
		ContactPersonTreeActicity tree = Robolectric.buildActivity(ContactPersonTreeActicity.class, treeIntent).setup().get();
		ListView listView = (ListView) tree.findViewById(R.id.contactTreeListView);
		// Positions are entered in order, so each later position refers to a row of the level just
		// opened.
		for (int position : path) {
			View row = listView.getAdapter().getView(position, null, listView);
			listView.getOnItemClickListener().onItemClick(listView, row, position, position);
		}
		// Ticks box on row 0 of the level reached, then confirms; the tree's own result code and
		// intent are passed back to host.
		listView.getAdapter().getView(0, null, listView).findViewById(box).performClick();
		tree.findViewById(R.id.title_rightBtn).performClick();
		Intent result = shadowOf(tree).getResultIntent();
		shadowOf(host).receiveResult(treeIntent, shadowOf(tree).getResultCode(), result);
		return result;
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
		// TextView subclasses such as buttons and edit fields are collected too. A TextView is
		// never a ViewGroup, so nothing below it is visited.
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

/*
 * Drives received documents through their handling steps against the stub server as user 3, whose
 * pending list starts with two items. open clicks the row with the given id, stores the started
 * Intent in a one-slot array, and waits for the subject to load. The test can later hand that
 * Intent back to the list with a result code. Person, department and opinion choices are made by
 * building each picker from its Intent and passing its result code and data back with
 * receiveResult, in the order a user would. Outcomes are then read from the stub store: status,
 * handler, departments and opinions.
 */
package com.welvatra.hx.postcome;

import static com.welvatra.hx.postcome.PostTestSupport.clickRow;
import static com.welvatra.hx.postcome.PostTestSupport.idleUntil;
import static com.welvatra.hx.postcome.PostTestSupport.loginAs;
import static com.welvatra.hx.postcome.PostTestSupport.pickPerson;
import static com.welvatra.hx.postcome.PostTestSupport.writeOpinion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.postcome.activity.ComeActivity;
import com.welvatra.hx.postcome.activity.DepartPersonTreeActicity;
import com.welvatra.hx.postcome.activity.PostItemActivity;
import com.welvatra.hx.postcome.bean.PostComBean;
import com.welvatra.stub.StubServer;

/**
 * 收文：待办列表 → 公文详情、选人、选主送与抄送部门、意见、提交 → 状态推进
 */
@RunWith(RobolectricTestRunner.class)
public class ComeActivityTest {
	private StubServer server;
	/**
	 * List screen and its ListView are built once in setUp and shared with open and the assertions
	 * after a submit.
	 */
	private ComeActivity list;
	private ListView listView;

	@Before
	public void setUp() throws Exception {
		server = PostTestSupport.startServer();
		loginAs("3", "lisi");
		// Contacts are synced before any person tree is opened, because pickPerson finds
		// department and person rows by name.
		PostTestSupport.syncContacts();
		// 应用菜单的“收文”
		list = Robolectric.buildActivity(ComeActivity.class).setup().get();
		listView = (ListView) list.findViewById(R.id.post_listview);
		// The adapter is set only when the pending list has loaded, so it stays null until then.
		idleUntil(() -> listView.getAdapter() != null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 点开 id 为 docId 的收文 */
	private PostItemActivity open(String docId, Intent[] started) throws Exception {
		// Every row with a matching id is clicked; if none matches, nothing is started and the
		// next assertion fails.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (docId.equals(((PostComBean) listView.getAdapter().getItem(i)).getId())) {
				clickRow(listView, i);
			}
		}
		// The array works as an out-parameter, so the caller keeps the exact Intent for a later
		// receiveResult on the list.
		started[0] = shadowOf(list).getNextStartedActivity();
		assertEquals(PostItemActivity.class.getName(), started[0].getComponent().getClassName());
		final PostItemActivity item = Robolectric.buildActivity(PostItemActivity.class, started[0]).setup().get();
		idleUntil(() -> ((TextView) item.findViewById(R.id.subject)).getText().length() > 0);
		return item;
	}

	/** 在选部门树中勾选名为 name 的部门，确定，结果交回 item */
	private void pickDepartment(PostItemActivity item, int viewId, String name) {
		// The department button starts the tree screen; it is built from that Intent so it
		// receives the same extras.
		item.findViewById(viewId).performClick();
		Intent intent = shadowOf(item).getNextStartedActivity();
		assertEquals(DepartPersonTreeActicity.class.getName(), intent.getComponent().getClassName());
		ActivityController<DepartPersonTreeActicity> controller = Robolectric.buildActivity(DepartPersonTreeActicity.class,
				intent).setup();
		DepartPersonTreeActicity tree = controller.get();
		ListView treeList = (ListView) tree.findViewById(R.id.contactTreeListView);
		for (int i = 0; i < treeList.getAdapter().getCount(); i++) {
			// Rows are built fresh with getView instead of being taken from the visible list, so
			// every position is reachable without layout.
			View row = treeList.getAdapter().getView(i, null, treeList);
			TextView label = (TextView) row.findViewById(R.id.organizationalTv);
			// Rows without the organization label are skipped; all rows whose label equals name
			// get their checkbox clicked.
			if (label != null && name.equals(label.getText().toString())) {
				row.findViewById(R.id.orgChooseCb).performClick();
			}
		}
		tree.findViewById(R.id.title_rightBtn).performClick();
		// The tree confirms with result code 3, and the same code is passed back so the item
		// screen handles it as a department pick.
		assertEquals(3, shadowOf(tree).getResultCode());
		shadowOf(item).receiveResult(intent, 3, shadowOf(tree).getResultIntent());
		// 关闭时清除勾选
		controller.pause().stop().destroy();
	}

	// 李四的收文待办；分办环节选承办人、主送与抄送部门、写意见、提交 → 交给王五承办，列表刷新
	@Test
	public void submitAdvancesReceiptWithDepartments() throws Exception {
		// User 3 starts with two pending received documents.
		assertEquals(2, listView.getAdapter().getCount());
		Intent[] started = new Intent[1];
		final PostItemActivity item = open("d4", started);
		assertEquals("请选择承办人:", ((TextView) item.findViewById(R.id.selectperson)).getText().toString());
		// The handler prompt and the visible host-department row show the document is at the step
		// that asks for a handler and departments.
		assertEquals(View.VISIBLE, item.findViewById(R.id.host_department).getVisibility());

		pickPerson(item, "技术部", "王五");
		pickDepartment(item, R.id.select_hostdepart, "市场部");
		assertEquals("市场部", ((TextView) item.findViewById(R.id.hostdepartment)).getText().toString());
		pickDepartment(item, R.id.select_willdepart, "技术部");
		assertEquals("技术部", ((TextView) item.findViewById(R.id.willdepartment)).getText().toString());
		writeOpinion(item, "请市场部承办");
		item.findViewById(R.id.title_rightBtn).performClick();
		// Submitting finishes the item screen with result code 11, so waiting for isFinishing is
		// the signal that the server call returned.
		idleUntil(() -> item.isFinishing());
		assertEquals(11, shadowOf(item).getResultCode());

		JSONObject d4 = server.getStore().find("documents", "id", "d4");
		assertEquals("7", d4.getString("status"));
		// Handler "4" is the id of the person picked in the tree.
		assertEquals("4", d4.getString("handlerId"));
		assertEquals("市场部", d4.getString("mainSendDept"));
		assertEquals("技术部", d4.getString("ccDept"));
		assertEquals("请市场部承办", d4.getJSONArray("opinions").getJSONObject(0).getString("content"));

		// 结果 11：列表重新加载，只剩签收中的一件
		shadowOf(list).receiveResult(started[0], 11, null);
		idleUntil(() -> listView.getAdapter().getCount() == 1);
		assertEquals("d3", ((PostComBean) listView.getAdapter().getItem(0)).getId());
	}

	// 签收环节选登记人后提交 → 登记（5.5）交给所选的人；公文已被别人办理（状态变了）时不推进，界面不关
	@Test
	public void submitRegistersAndStaleStatusIsRefused() throws Exception {
		Intent[] started = new Intent[1];
		final PostItemActivity item = open("d3", started);
		assertEquals("请选择登记人:", ((TextView) item.findViewById(R.id.selectperson)).getText().toString());
		// This document carries one attachment, listed on the detail screen.
		assertEquals(1, ((ListView) item.findViewById(R.id.attachmentListView)).getAdapter().getCount());
		pickPerson(item, "技术部", "王五");
		// The server status is changed behind the screen's back, so the status it loaded no longer
		// matches the server.
		server.getStore().find("documents", "id", "d3").put("status", "5.5");
		item.findViewById(R.id.title_rightBtn).performClick();
		// A refused submit leaves no event to wait for, so the test lets one second of wall time
		// pass instead.
		final long until = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > until);
		assertFalse(item.isFinishing());
		// The handler is still "3", so the stale submit changed nothing on the server.
		assertEquals("3", server.getStore().find("documents", "id", "d3").getString("handlerId"));

		// With status "5" restored, the same screen and the same chosen person submit again, and
		// this time the document advances.
		server.getStore().find("documents", "id", "d3").put("status", "5");
		item.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> item.isFinishing());
		JSONObject d3 = server.getStore().find("documents", "id", "d3");
		assertEquals("5.5", d3.getString("status"));
		assertEquals("4", d3.getString("handlerId"));
	}
}

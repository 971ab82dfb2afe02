/*
 * Tests the organization page reached from the contact list's organize button. Each tap on a
 * department replaces the rows with the next level down: departments first, then people. The back
 * key climbs one level and closes the page only at the top. It also checks that an empty
 * department leaves the current level in place across a resume. Finally it calls
 * queryContactTreeList directly to check which level comes back for top-level and out-of-range
 * department ids.
 */
package com.welvatra.hx.contact;

import static com.welvatra.hx.contact.ContactTestSupport.*;
import static org.junit.Assert.*;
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
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.activity.ContactDetailActivity;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.hx.contact.activity.OrganizationActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.stub.StubServer;

/**
 * 组织机构：从通讯录列表进入，逐级向下、返回上一级，打开人员
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationActivityTest {
	private StubServer server;
	private ActivityController<ContactListActivity> listController;
	/**
	 * Both the list page and the organization page are kept so tearDown can destroy them; the
	 * organization page goes first.
	 */
	private ActivityController<OrganizationActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("1", "admin");
		syncContacts();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (listController != null) {
			listController.pause().stop().destroy();
		}
		server.stop();
	}

	/** 像 ContactListActivity 的组织机构入口那样打开 */
	private OrganizationActivity open() {
		// Going through the list page's button yields the same intent extras a user would get.
		listController = Robolectric.buildActivity(ContactListActivity.class, new Intent()).setup();
		listController.get().findViewById(R.id.im_organize).performClick();
		Intent intent = shadowOf(listController.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(OrganizationActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Joins row names with spaces; it casts every row to PersonBean, so department rows are read
	 * through PersonBean too.
	 */
	private static String names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(((PersonBean) adapter.getItem(i)).getName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void walksDownAndUpTheTree() throws Exception {
		OrganizationActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.contact_organize_list);
		// The top level holds only the root department 办公室.
		assertEquals("办公室", names(list));
		// 部门在前，人员在后
		shadowOf(list).performItemClick(0);
		assertEquals("市场部 技术部 管理员", names(list));
		// Row 0 at this level is 市场部, whose members are 李四 and 张三.
		shadowOf(list).performItemClick(0);
		assertEquals("李四 张三", names(list));
		// 返回上一级
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("市场部 技术部 管理员", names(list));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("办公室", names(list));
		// One back press per level; after two the page is at the top and still open.
		assertFalse(activity.isFinishing());
		// 顶层再返回即关闭
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyDepartmentKeepsTheListOnResume() throws Exception {
		// A new department 13 under the root, with an updateTime set one second ahead so the next
		// incremental sync surely fetches it.
		server.getStore().table("departments").add(new JSONObject()
				.put("deptId", "13").put("deptName", "财务部").put("parentId", "1").put("partyId", "100")
				.put("updateTime", System.currentTimeMillis() + 1000));
		syncContacts();
		// The level below "1" grows from 3 to 4 entries once 财务部 is stored, so the test waits for
		// that.
		idleUntil(() -> new ContactPersonService(context()).queryContactTreeList("1", 0).size() == 4);
		OrganizationActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.contact_organize_list);
		shadowOf(list).performItemClick(0);
		String level = names(list);
		// The level string doubles as the failure message, to show what was listed.
		assertTrue(level, level.contains("财务部"));
		// 点没有成员的部门：提示后仍停在本级，回到页面也不变
		shadowOf(list).performItemClick(java.util.Arrays.asList(level.split(" ")).indexOf("财务部"));
		assertEquals(level, names(list));
		// A pause and resume must not reload the list to an empty level.
		controller.pause().resume();
		assertEquals(level, names(list));
	}

	@Test
	public void tappingAPersonOpensTheDetail() throws Exception {
		OrganizationActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.contact_organize_list);
		shadowOf(list).performItemClick(0);
		// Row 2 under 办公室 is 管理员, the logged-in user "1".
		shadowOf(list).performItemClick(2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", ((PersonBean) next.getSerializableExtra("personDetailInfo")).getUserId());
	}

	@Test
	public void treeLevelAboveOfTopDepartmentIsTheRoot() {
		ContactPersonService service = new ContactPersonService(context());
		// With 1 as the second argument, "11" gives the three-entry level seen under 办公室, "1"
		// gives the top level led by 办公室, and nothing lies above the root for "0" or "-1".
		assertEquals(3, service.queryContactTreeList("11", 1).size());
		assertEquals("办公室", service.queryContactTreeList("1", 1).get(0).getName());
		assertTrue(service.queryContactTreeList("0", 1).isEmpty());
		assertTrue(service.queryContactTreeList("-1", 1).isEmpty());
	}
}

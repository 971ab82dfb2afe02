/*
 * Tests the customer list's sync in both directions. The first sync pulls the user's customers
 * with their contacts and visits and records an update stamp. Later syncs push local contact and
 * visit changes and delete local customers that are gone from the server. sync() builds the list
 * page once and presses its sync button each time. addContact saves a contact for customer 502
 * through the add page. Each test runs its syncs in a set order, and every assertion depends on
 * what the earlier syncs stored.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.contact.activity.ContactsAddActivity;
import com.welvatra.hx.crms.contact.db.DataService;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.hx.crms.visit.activity.VisitPlanEditActivity;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;
import com.welvatra.stub.StubServer;

/**
 * 我的客户“同步”：服务器上本人的客户（带联系人、拜访）存到本地；之后在各页改过的联系人、拜访送到服务器，
 * 服务器已删的客户本地删去
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSyncTest {
	private StubServer server;
	/**
	 * Built by the first sync() call and reused afterwards. tearDown assumes every test syncs at
	 * least once.
	 */
	private ActivityController<CustomerListActivity> list;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		list.pause().stop().destroy();
		server.stop();
	}

	private String stamp(String prefs) {
		// Reads "update_time" from the named preferences, giving "0" when no sync has stored one.
		return context().getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("update_time", "0");
	}

	/** 打开列表按“同步” */
	private ListView sync() throws Exception {
		// Built only once per test, so each later sync presses the button on the same page.
		if (list == null) {
			list = Robolectric.buildActivity(CustomerListActivity.class,
					new Intent(context(), CustomerListActivity.class)).setup();
		}
		// Qualified because this class's private sync() hides the statically imported one.
		CrmsTestSupport.sync(list.get());
		return (ListView) list.get().findViewById(R.id.customerListView);
	}

	/** 客户详情“操作 / 新增联系人”打开的添加页（custom_id 为客户的服务器 id）里添一位联系人 */
	private void addContact(String name, String mobile) {
		ActivityController<ContactsAddActivity> add = Robolectric.buildActivity(ContactsAddActivity.class,
				new Intent(context(), ContactsAddActivity.class).putExtra("custom_id", "502")).setup();
		((EditText) add.get().findViewById(R.id.user_name)).setText(name);
		((EditText) add.get().findViewById(R.id.off_position)).setText("科长");
		((EditText) add.get().findViewById(R.id.mobile)).setText(mobile);
		add.get().findViewById(R.id.title_rightBtn).performClick();
		// The save succeeds, so the page finishes before it is torn down.
		assertTrue(add.get().isFinishing());
		add.pause().stop().destroy();
	}

	@Test
	public void pullsServerCustomersThenSendsLocalChanges() throws Exception {
		// 首次同步：服务器上张三的两位客户连同联系人、拜访存到本地
		ListView listView = sync();
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("李经理", new DataService(context()).getContactsInfoByCustomId("502").get(0).getUser_name());
		VisitInfoBean pulled = new VisitDb(context()).selectVisitPlan().get(0);
		assertEquals("青岛医药商行", pulled.getVisitCustom());
		assertEquals("业务洽谈", pulled.getVisitTarget());
		assertEquals("介绍新产品", pulled.getContent());
		// After the pull the stamp holds the server's latest update time.
		assertEquals("2026-12-01 09:30:00", stamp("contacts_preferences"));

		// 本地改动：接连添两位联系人（多在同一秒），拜访计划改期；服务器上 501 已删去
		addContact("赵科长", "13700000001");
		// Both contacts are added one right after the other, usually within one second. The server
		// count of 3 checked later shows that neither of them is lost.
		addContact("钱主任", "13700000002");
		// The pulled visit is opened for editing with the "VisitEdit" operator.
		ActivityController<VisitPlanEditActivity> edit = Robolectric.buildActivity(VisitPlanEditActivity.class,
				new Intent(context(), VisitPlanEditActivity.class).putExtra("EditVisitData", pulled)
						.putExtra("VisitOperator", "VisitEdit")).setup();
		// The Calendar month is zero-based, so 2030, 0, 15, 9 picks January 15 at 9. The server
		// later stores "2030-01-15 09:30", keeping the original minutes.
		pickDateTime(edit.get(), R.id.imageVisitEditStartDate, 2030, 0, 15, 9);
		pickDateTime(edit.get(), R.id.imageVisitEditEndDate, 2030, 0, 15, 11);
		edit.get().findViewById(R.id.title_rightBtn).performClick();
		edit.pause().stop().destroy();
		// With 501 removed only on the server, the next sync must delete it locally.
		server.getStore().table("customers").remove(server.getStore().find("customers", "id", "501"));
		listView = sync();

		// Three: the synced contact plus the two added above.
		assertEquals(3, server.getStore().findAll("customContacts", "customId", "502").size());
		assertEquals("13700000001", server.getStore().find("customContacts", "userName", "赵科长").getString("mobile"));
		JSONObject visit = server.getStore().find("customVisits", "id", "701");
		assertEquals("2030-01-15 09:30", visit.getString("beginTime"));
		assertEquals("介绍新产品", visit.getString("content"));
		// Customer 501 has been deleted, so 502 is the only customer left.
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("青岛医药商行", text(row(listView, 0), R.id.customerNameText));
		assertEquals(1, localCustomers().size());
	}

	@Test
	public void unchangedRecordsAreNotSentAgain() throws Exception {
		sync();
		addContact("赵科长", "13700000001");
		sync();
		assertNotNull(server.getStore().find("customContacts", "userName", "赵科长"));
		// The server copies are cleared after the second sync has sent the contact.
		server.getStore().table("customContacts").clear();
		sync();
		// The third sync sends nothing, so records already sent are not counted as changed again.
		assertEquals(0, server.getStore().table("customContacts").size());
	}

	@Test
	public void failedSyncKeepsStampsAndLocalData() throws Exception {
		sync();
		addContact("赵科长", "13700000001");
		// Logging in as another user makes the server refuse the upload.
		loginAs("77", "nobody");
		sync();
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		// On failure the stamp stays at the first sync's value and the local customers are kept.
		assertEquals("2026-12-01 09:30:00", stamp("contacts_preferences"));
		assertEquals(2, localCustomers().size());
		assertNull(server.getStore().find("customContacts", "userName", "赵科长"));
	}
}

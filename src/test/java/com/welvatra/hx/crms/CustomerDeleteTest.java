/*
 * Covers long-press deletion in the customer list. After confirmation the server deletes the
 * customer together with its contacts and visits, and the local data goes only after the server
 * succeeds. Both tests use longPressAndConfirm. It builds the list, calls the long-click listener
 * on row 0, checks that dialog 1 was shown and presses its positive button. The reply comes back
 * asynchronously, so each test then waits with idleUntil.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.contact.db.DataService;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.stub.StubServer;

/**
 * 我的客户长按删除：确认后服务器删去客户及其联系人、拜访，再删本地
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDeleteTest {
	private StubServer server;
	/**
	 * Built only inside longPressAndConfirm. tearDown assumes every test has called it.
	 */
	private ActivityController<CustomerListActivity> list;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
		syncCustomers();
	}

	@After
	public void tearDown() {
		list.pause().stop().destroy();
		server.stop();
	}

	private ListView longPressAndConfirm() throws Exception {
		list = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent(context(), CustomerListActivity.class)).setup();
		ListView listView = (ListView) list.get().findViewById(R.id.customerListView);
		// The listener is called directly with row 0's view, position 0 and id 0, without any
		// gesture.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(listView, 0), 0, 0);
		assertEquals(Integer.valueOf(1), shadowOf(list.get()).getLastShownDialogId());
		// Fetches the managed dialog shown with id 1, the id asserted just above.
		AlertDialog dialog = managedDialog(list.get(), 1, null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return listView;
	}

	@Test
	public void deletesOnServerThenLocally() throws Exception {
		// 第一行是同步来的青岛医药商行（502，带联系人李经理和一条拜访）
		final ListView listView = longPressAndConfirm();
		// Waits until the list drops from two rows to one. That happens only after the server
		// reply is handled.
		idleUntil(() -> listView.getAdapter().getCount() == 1);

		assertEquals("客户删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.getStore().find("customers", "id", "502"));
		assertNull(server.getStore().find("customContacts", "customId", "502"));
		assertNull(server.getStore().find("customVisits", "customId", "502"));
		// The one local customer left is the other synced customer.
		assertEquals("济南市中心医院", localCustomers().get(0).getUserName());
		assertEquals(1, localCustomers().size());
		assertEquals(0, new DataService(context()).getContactsInfoByCustomId("502").size());
		// The only synced visit belonged to 502, so the local visit plan table is now empty.
		assertEquals(0, new com.welvatra.hx.crms.visit.db.VisitDb(context()).selectVisitPlan().size());
	}

	@Test
	public void serverRefusalKeepsTheLocalCustomer() throws Exception {
		// 别处已在服务器上删去
		server.getStore().table("customers").remove(server.getStore().find("customers", "id", "502"));
		// Customer 502 has just been removed from the stub store, so the server's reply to the
		// delete is its not-found message.
		final ListView listView = longPressAndConfirm();
		idleUntil(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
		// On refusal nothing is removed: the list and the local table both still hold two
		// customers.
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals(2, localCustomers().size());
	}
}

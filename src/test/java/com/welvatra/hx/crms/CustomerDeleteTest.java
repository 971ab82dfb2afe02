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
 * K4 我的客户长按删除：确认后服务器删去客户及其联系人、拜访，再删本地
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDeleteTest {
	private StubServer server;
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

	private ListView longPressAndConfirm() throws Exception {
		list = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent(context(), CustomerListActivity.class)).setup();
		ListView listView = (ListView) list.get().findViewById(R.id.customerListView);
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(listView, 0), 0, 0);
		assertEquals(Integer.valueOf(1), shadowOf(list.get()).getLastShownDialogId());
		AlertDialog dialog = managedDialog(list.get(), 1, null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return listView;
	}

	@Test
	public void deletesOnServerThenLocally() throws Exception {
		saveCustomer("501", "济南市中心医院", "0531-80000501");
		saveContact("c1", "501", "王主任", "13700000601");
		saveVisit("v1", "501", "济南市中心医院", "0", "2026-12-20 09:00");
		final ListView listView = longPressAndConfirm();
		idleUntil(() -> listView.getAdapter().getCount() == 0);

		assertEquals("客户删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.getStore().find("customers", "id", "501"));
		assertNull(server.getStore().find("customContacts", "customId", "501"));
		assertNull(server.getStore().find("customVisits", "customId", "501"));
		assertEquals(0, localCustomers().size());
		assertEquals(0, new DataService(context()).getContactsInfoByCustomId("501").size());
		assertEquals(0, new com.welvatra.hx.crms.visit.db.VisitDb(context()).selectVisitPlan().size());
	}

	@Test
	public void serverRefusalKeepsTheLocalCustomer() throws Exception {
		saveCustomer("999", "服务器上没有的客户", "0531-1");
		final ListView listView = longPressAndConfirm();
		idleUntil(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals(1, localCustomers().size());
	}
}

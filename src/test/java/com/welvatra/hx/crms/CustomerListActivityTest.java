/*
 * Checks that tapping a synced customer in the customer list opens its detail page with name,
 * phone and that customer's contacts. The list is built from an intent with no extras, the same
 * way the app's home entry opens it. The started intent is read from the shadow and used to build
 * the detail page. tearDown destroys whichever of detail and list exist, then stops the server.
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

import android.content.Intent;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.customer.activity.CustomerDetailActivity;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.stub.StubServer;

/**
 * 我的客户：列表点客户进入详情，显示名称、电话和该客户的联系人
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListActivityTest {
	private StubServer server;
	/**
	 * Wildcard types let tearDown loop over both controllers; the test casts the activities where
	 * it needs them.
	 */
	private ActivityController<?> list;
	private ActivityController<?> detail;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		// The detail page is destroyed before the list that opened it.
		for (ActivityController<?> c : new ActivityController<?>[] { detail, list }) {
			if (c != null) {
				c.pause().stop().destroy();
			}
		}
		server.stop();
	}

	@Test
	public void rowOpensDetailWithItsContacts() throws Exception {
		// The sync runs inside the test, so the list is built over two synced customers.
		syncCustomers();
		// 应用首页“我的客户”不带附加数据
		list = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent(context(), CustomerListActivity.class)).setup();
		CustomerListActivity activity = (CustomerListActivity) list.get();
		ListView listView = (ListView) activity.findViewById(R.id.customerListView);
		assertEquals(2, listView.getAdapter().getCount());
		// Row order is not assumed: the row showing customer 502's name is picked, whether it is
		// at position 0 or 1.
		int row = "青岛医药商行".equals(text(row(listView, 0), R.id.customerNameText)) ? 0 : 1;
		// The row number is passed as both position and id.
		listView.performItemClick(row(listView, row), row, row);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), next.getComponent().getClassName());
		detail = Robolectric.buildActivity(CustomerDetailActivity.class, next).setup();
		CustomerDetailActivity d = (CustomerDetailActivity) detail.get();
		assertEquals("青岛医药商行", text(d.getWindow().getDecorView(), R.id.cusNameText));
		assertEquals("0532-80000502", text(d.getWindow().getDecorView(), R.id.cusPhoneText));
		ListView contacts = (ListView) d.findViewById(R.id.customerDetailList);
		// Customer 502 has exactly one synced contact.
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("李经理", text(row(contacts, 0), R.id.contact_name));
	}
}

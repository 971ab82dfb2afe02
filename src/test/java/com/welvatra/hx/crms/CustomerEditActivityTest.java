/*
 * Tests customer editing opened from the detail page's edit button: a save must reach the stub
 * server, the local store and the detail view. setUp fixes the location and creates a customer
 * through the list page, so each test starts with one customer stored locally and on the server.
 * openEdit builds the detail page from that local bean, checks the intent it starts and builds the
 * edit page from it. The save request is asynchronous, so the tests wait for the edit page to
 * finish or for a toast. The list, detail and edit controllers are destroyed in tearDown in the
 * reverse of the order they were built.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.customer.activity.CustomerDetailActivity;
import com.welvatra.hx.crms.customer.activity.CustomerEditActivity;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.stub.StubServer;

/**
 * 客户编辑：详情页“编辑”进入，改名称、电话、类型后确定；服务器、本地与详情页都改过来
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerEditActivityTest {
	private StubServer server;
	private ActivityController<CustomerListActivity> list;
	private ActivityController<CustomerDetailActivity> detail;
	private ActivityController<CustomerEditActivity> edit;
	/**
	 * Kept so the edit page's result can be handed back to the detail page with the intent that
	 * started it.
	 */
	private Intent opened;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
		// The location is set before the list page opens and the customer is added.
		locateAt(36.6617, 117.0197);
		list = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent(context(), CustomerListActivity.class)).setup();
		addCustomer(list.get(), "泉城大药房", "0531-88888888");
	}

	@After
	public void tearDown() {
		// Null if openEdit failed before it built the edit page.
		if (edit != null) {
			edit.pause().stop().destroy();
		}
		// Every test calls openEdit, so detail is always built by the time tearDown runs.
		detail.pause().stop().destroy();
		list.pause().stop().destroy();
		server.stop();
	}

	/** 点客户行打开的详情页，按“编辑” */
	private CustomerEditActivity openEdit() {
		detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent(context(), CustomerDetailActivity.class).putExtra("bean", customer("泉城大药房"))).setup();
		detail.get().findViewById(R.id.buttonCustomerEdit).performClick();
		opened = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(CustomerEditActivity.class.getName(), opened.getComponent().getClassName());
		// Built from the very intent the detail page started, so all its extras reach the edit
		// page.
		edit = Robolectric.buildActivity(CustomerEditActivity.class, opened).setup();
		return edit.get();
	}

	@Test
	public void editSavesOnServerLocallyAndInDetail() throws Exception {
		// The id is read before editing because the name changes, and a lookup by the old name
		// would fail after the save.
		String id = customer("泉城大药房").getId();
		CustomerEditActivity e = openEdit();
		assertEquals("泉城大药房", ((EditText) e.findViewById(R.id.editTextCustomerEditName)).getText().toString());
		// The customer starts with the hospital type selected.
		assertTrue(((RadioButton) e.findViewById(R.id.radioGroupCustomerEditHospital)).isChecked());

		((EditText) e.findViewById(R.id.editTextCustomerEditName)).setText("泉城第一大药房");
		((EditText) e.findViewById(R.id.editTextCustomerEditPhone)).setText("0531-80000999");
		((RadioButton) e.findViewById(R.id.radioGroupCustomerEditBusiness)).setChecked(true);
		e.findViewById(R.id.title_rightBtn).performClick();
		// The save goes to the server asynchronously, and the page finishes only after it
		// succeeds.
		idleUntil(() -> e.isFinishing());

		JSONObject saved = server.getStore().find("customers", "id", id);
		assertEquals("泉城第一大药房", saved.getString("userName"));
		assertEquals("0531-80000999", saved.getString("telephone"));
		assertEquals("1", saved.getString("customType"));
		assertEquals("1", customer("泉城第一大药房").getType());

		// The edit page finishes with RESULT_CANCELED. The detail page still gets that result and
		// must show the new name and phone, so its refresh cannot depend on RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		shadowOf(detail.get()).receiveResult(opened, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("泉城第一大药房", text(detail.get().getWindow().getDecorView(), R.id.cusNameText));
		assertEquals("0531-80000999", text(detail.get().getWindow().getDecorView(), R.id.cusPhoneText));
	}

	// 改地址后确定：服务器与本地都存改后的地址
	@Test
	public void typedAddressIsStoredLocally() throws Exception {
		// Read before editing, while the lookup by name still works.
		String id = customer("泉城大药房").getId();
		CustomerEditActivity e = openEdit();
		((EditText) e.findViewById(R.id.editTextCustomerEditAddress)).setText("山东省济南市历下区经十路100号");
		e.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> e.isFinishing());
		assertEquals("山东省济南市历下区经十路100号", server.getStore().find("customers", "id", id).getString("address"));
		assertEquals("山东省济南市历下区经十路100号", customer("泉城大药房").getAddress());
	}

	@Test
	public void customerGoneFromServerShowsItsMessage() throws Exception {
		// 别处已在服务器上删去
		server.getStore().table("customers").remove(server.getStore().find("customers", "userName", "泉城大药房"));
		// The customer is gone only from the server, so the edit page still opens from local data.
		CustomerEditActivity e = openEdit();
		((EditText) e.findViewById(R.id.editTextCustomerEditPhone)).setText("");
		e.findViewById(R.id.title_rightBtn).performClick();
		// An empty phone is refused locally with a toast, so no request is sent.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.editTextCustomerEditPhone)).setText("0531-2");
		e.findViewById(R.id.title_rightBtn).performClick();
		// The second click sends the request, and the server's not-found reply is shown as a
		// toast.
		idleUntil(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("客户不存在", ShadowToast.getTextOfLatestToast());
		// On that failure the page stays open for another try.
		assertFalse(e.isFinishing());
	}
}

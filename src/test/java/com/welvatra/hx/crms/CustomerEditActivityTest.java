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
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.stub.StubServer;

/**
 * K3 客户编辑：详情页“编辑”进入，改名称、电话、类型后确定；服务器、本地与详情页都改过来
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerEditActivityTest {
	private StubServer server;
	private ActivityController<CustomerDetailActivity> detail;
	private ActivityController<CustomerEditActivity> edit;
	private Intent opened;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		if (edit != null) {
			edit.pause().stop().destroy();
		}
		detail.pause().stop().destroy();
		server.stop();
	}

	private CustomerEditActivity openEdit(CustomerBean bean) {
		detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent(context(), CustomerDetailActivity.class).putExtra("bean", bean)).setup();
		detail.get().findViewById(R.id.buttonCustomerEdit).performClick();
		opened = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(CustomerEditActivity.class.getName(), opened.getComponent().getClassName());
		edit = Robolectric.buildActivity(CustomerEditActivity.class, opened).setup();
		return edit.get();
	}

	@Test
	public void editSavesOnServerLocallyAndInDetail() throws Exception {
		CustomerEditActivity e = openEdit(saveCustomer("501", "济南市中心医院", "0531-80000501"));
		assertEquals("济南市中心医院", ((EditText) e.findViewById(R.id.editTextCustomerEditName)).getText().toString());
		assertTrue(((RadioButton) e.findViewById(R.id.radioGroupCustomerEditHospital)).isChecked());

		((EditText) e.findViewById(R.id.editTextCustomerEditName)).setText("济南市第一医院");
		((EditText) e.findViewById(R.id.editTextCustomerEditPhone)).setText("0531-80000999");
		((RadioButton) e.findViewById(R.id.radioGroupCustomerEditBusiness)).setChecked(true);
		e.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> e.isFinishing());

		JSONObject saved = server.getStore().find("customers", "id", "501");
		assertEquals("济南市第一医院", saved.getString("userName"));
		assertEquals("0531-80000999", saved.getString("telephone"));
		assertEquals("1", saved.getString("customType"));
		CustomerBean local = localCustomers().get(0);
		assertEquals("济南市第一医院", local.getUserName());
		assertEquals("1", local.getType());

		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		shadowOf(detail.get()).receiveResult(opened, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("济南市第一医院", text(detail.get().getWindow().getDecorView(), R.id.cusNameText));
		assertEquals("0531-80000999", text(detail.get().getWindow().getDecorView(), R.id.cusPhoneText));
	}

	@Test
	public void customerGoneFromServerShowsItsMessage() throws Exception {
		CustomerEditActivity e = openEdit(saveCustomer("999", "已删除的客户", "0531-1"));
		((EditText) e.findViewById(R.id.editTextCustomerEditPhone)).setText("");
		e.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.editTextCustomerEditPhone)).setText("0531-2");
		e.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("客户不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
	}
}

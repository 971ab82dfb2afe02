package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
import static org.junit.Assert.*;

import java.util.List;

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
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.contact.db.DataService;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;
import com.welvatra.stub.StubServer;

/**
 * K5 我的客户“同步”：本地改过的联系人、拜访送到服务器；服务器新的客户（带联系人、拜访）存到本地，服务器已删的客户本地删去
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSyncTest {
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

	private String stamp(String prefs) {
		return context().getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("update_time", "0");
	}

	/** 打开列表按“同步”，等进度框关掉 */
	private ListView sync() throws Exception {
		if (list == null) {
			list = Robolectric.buildActivity(CustomerListActivity.class,
					new Intent(context(), CustomerListActivity.class)).setup();
		}
		final CustomerListActivity a = list.get();
		a.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> !a.pd.isShowing());
		return (ListView) a.findViewById(R.id.customerListView);
	}

	@Test
	public void sendsLocalChangesAndAppliesServerChanges() throws Exception {
		saveCustomer("501", "济南市中心医院", "0531-80000501");
		saveCustomer("998", "服务器已删的客户", "0531-998");
		saveContact("c1", "501", "赵科长", "13700000001");
		// 同一秒添加的另一位联系人
		saveContact("c2", "501", "钱主任", "13700000002");
		saveVisit("v1", "501", "济南市中心医院", "0", "2026-12-21 09:00");
		ListView listView = sync();

		JSONObject contact = server.getStore().find("customContacts", "userName", "赵科长");
		assertEquals("501", contact.getString("customId"));
		assertEquals("13700000001", contact.getString("mobile"));
		assertEquals(2, server.getStore().findAll("customContacts", "customId", "501").size());
		JSONObject visit = server.getStore().find("customVisits", "beginTime", "2026-12-21 09:00");
		assertEquals("501", visit.getString("customId"));
		assertEquals("0", visit.getString("visitStatus"));

		// 502 是服务器上张三的客户，本地没有；998 服务器上已没有
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals(2, localCustomers().size());
		for (int i = 0; i < 2; i++) {
			assertNotEquals("服务器已删的客户", text(row(listView, i), R.id.customerNameText));
		}
		assertEquals("李经理", new DataService(context()).getContactsInfoByCustomId("502").get(0).getUser_name());
		List<VisitInfoBean> plans = new VisitDb(context()).selectVisitPlan();
		assertEquals(2, plans.size());
		VisitInfoBean fromServer = "502".equals(plans.get(0).getCustom_id()) ? plans.get(0) : plans.get(1);
		assertEquals("青岛医药商行", fromServer.getVisitCustom());
		assertEquals("业务洽谈", fromServer.getVisitTarget());
		assertEquals("介绍新产品", fromServer.getContent());
		assertEquals("2026-12-01 09:40:00", stamp("visit_preferences"));
		assertEquals("2026-12-01 09:30:00", stamp("contacts_preferences"));
	}

	@Test
	public void unchangedRecordsAreNotSentAgain() throws Exception {
		saveCustomer("501", "济南市中心医院", "0531-80000501");
		saveVisit("v1", "501", "济南市中心医院", "0", "2026-12-21 09:00");
		sync();
		int visits = server.getStore().table("customVisits").size();
		server.getStore().table("customVisits").clear();
		sync();
		assertEquals(2, visits);
		assertEquals(0, server.getStore().table("customVisits").size());
	}

	@Test
	public void failedSyncKeepsStampsAndLocalData() throws Exception {
		loginAs("77", "nobody");
		saveCustomer("501", "济南市中心医院", "0531-80000501");
		saveVisit("v1", "501", "济南市中心医院", "0", "2026-12-21 09:00");
		sync();
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", stamp("visit_preferences"));
		assertEquals(1, localCustomers().size());
		assertNull(server.getStore().find("customVisits", "beginTime", "2026-12-21 09:00"));
	}
}

/*
 * Robolectric tests of the contacts attached to a customer, run against the local test server
 * after a sync loads the logged-in user's customers. setUp opens the detail page for one synced
 * customer. The tests add, edit, long-press delete and search contacts. They check the pages
 * opened, the local database, the server table, and the contact and visit tabs of the customer
 * group activity. child holds whatever extra activity a test built, so tearDown can destroy it
 * along with the detail page.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.contact.activity.ContactsAddActivity;
import com.welvatra.hx.crms.contact.activity.ContactsEditActivity;
import com.welvatra.hx.crms.contact.bean.ContactsInfo;
import com.welvatra.hx.crms.contact.db.DataService;
import com.welvatra.hx.crms.customer.activity.CustomerDetailActivity;
import com.welvatra.hx.crms.customer.activity.CustomerGroupActivity;
import com.welvatra.stub.StubServer;

/**
 * 客户的联系人：详情页“操作 / 新增联系人”添加，点联系人编辑，客户拜访（CustomerGroupActivity）的联系人标签列出；
 * 其拜访记录标签显示拜访记录
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerContactsTest {
	private StubServer server;
	private ActivityController<CustomerDetailActivity> detail;
	/**
	 * There is only one slot, so a test that builds several activities points it at the latest and
	 * destroys the earlier ones itself.
	 */
	private ActivityController<?> child;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
		syncCustomers();
		// 我的客户点客户行打开的详情页
		detail = Robolectric.buildActivity(CustomerDetailActivity.class, new Intent(context(),
				CustomerDetailActivity.class).putExtra("bean", customer("济南市中心医院"))).setup();
	}

	@After
	public void tearDown() {
		if (child != null) {
			child.pause().stop().destroy();
		}
		detail.pause().stop().destroy();
		server.stop();
	}

	private static void type(android.app.Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void addEditAndList() throws Exception {
		CustomerDetailActivity d = detail.get();
		d.findViewById(R.id.title_rightBtn).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popWindowList);
		menu.performItemClick(row(menu, 0), 0, 0);
		Intent addIntent = shadowOf(d).getNextStartedActivity();
		assertEquals(ContactsAddActivity.class.getName(), addIntent.getComponent().getClassName());
		// The add page receives the synced customer's id from the detail page.
		assertEquals("501", addIntent.getStringExtra("custom_id"));

		ActivityController<ContactsAddActivity> addC = Robolectric.buildActivity(ContactsAddActivity.class, addIntent).setup();
		child = addC;
		ContactsAddActivity add = addC.get();
		type(add, R.id.user_name, "赵科长");
		add.findViewById(R.id.title_rightBtn).performClick();
		// Saving without a position is refused with an error on that field, and the page stays
		// open.
		assertEquals("职位不能为空", ((EditText) add.findViewById(R.id.off_position)).getError().toString());
		type(add, R.id.off_position, "科长");
		type(add, R.id.mobile, "13700000001");
		add.findViewById(R.id.title_rightBtn).performClick();
		assertTrue(add.isFinishing());

		// 回到详情页，列表重新读取
		detail.pause().resume();
		ListView contacts = (ListView) d.findViewById(R.id.customerDetailList);
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("赵科长", text(row(contacts, 0), R.id.contact_name));

		contacts.performItemClick(row(contacts, 0), 0, 0);
		Intent editIntent = shadowOf(d).getNextStartedActivity();
		assertEquals(ContactsEditActivity.class.getName(), editIntent.getComponent().getClassName());
		// The add page is destroyed by hand here because child is about to point at the edit page.
		addC.pause().stop().destroy();
		ActivityController<ContactsEditActivity> editC = Robolectric.buildActivity(ContactsEditActivity.class, editIntent).setup();
		child = editC;
		ContactsEditActivity edit = editC.get();
		assertEquals("赵科长", ((EditText) edit.findViewById(R.id.editTextContactsName)).getText().toString());
		type(edit, R.id.editTextContactsMobile, "13700000009");
		edit.findViewById(R.id.title_rightBtn).performClick();
		assertTrue(edit.isFinishing());
		// Reads the edited contact back from the local database by its customer id.
		ContactsInfo edited = new DataService(context()).getContactsInfoByCustomId("501").get(0);
		assertEquals("13700000009", edited.getMobile());
		// 没动的性别保持原值（男）
		assertEquals("0", edited.getSex());

		// 应用菜单“客户拜访”打开的客户管理：“联系人”标签列出全部联系人（连同同步来的李经理），“拜访记录”标签换成拜访记录页
		ActivityController<CustomerGroupActivity> groupC = Robolectric.buildActivity(CustomerGroupActivity.class,
				new Intent(context(), CustomerGroupActivity.class)).setup();
		CustomerGroupActivity group = groupC.get();
		// The group activity shows the selected tab's page as the first child of mainView, so that
		// child is read again after each tab switch.
		ViewGroup shown = (ViewGroup) group.findViewById(R.id.mainView);
		group.findViewById(R.id.radio_contacts).performClick();
		ListView all = (ListView) shown.getChildAt(0).findViewById(R.id.lv_contacts);
		// Two rows: the contact from the sync, followed by the one just added.
		assertEquals(2, all.getAdapter().getCount());
		assertEquals("李经理", text(row(all, 0), R.id.contact_name));
		assertEquals("赵科长", text(row(all, 1), R.id.contact_name));
		group.findViewById(R.id.radio_visit).performClick();
		assertNotNull(shown.getChildAt(0).findViewById(R.id.visit_lv));
		groupC.pause().stop().destroy();
	}

	// 详情页按住联系人行不放：弹出删除确认，松手后不再打开该联系人的编辑页；确定后服务器与列表都删去该联系人
	@Test
	public void longPressDeletesContact() throws Exception {
		ActivityController<CustomerDetailActivity> c = Robolectric.buildActivity(CustomerDetailActivity.class, new Intent(context(),
				CustomerDetailActivity.class).putExtra("bean", customer("青岛医药商行"))).setup();
		child = c;
		ListView contacts = (ListView) c.get().findViewById(R.id.customerDetailList);
		// Reads the laid-out child, because longPress needs the row's position on screen.
		assertEquals("李经理", text(contacts.getChildAt(0), R.id.contact_name));
		longPress(contacts, 0);
		// Dialog id 1 is the delete confirmation raised by the long press, and releasing the press
		// must not also open the edit page.
		assertEquals(Integer.valueOf(1), shadowOf(c.get()).getLastShownDialogId());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// 确认框带着长按的那位联系人（页面交给 showDialog 的参数）
		Bundle args = new Bundle();
		// Rebuilds the arguments the page passed to showDialog, because managedDialog has to
		// create the dialog itself.
		args.putSerializable("deleteContact", (ContactsInfo) contacts.getAdapter().getItem(0));
		managedDialog(c.get(), 1, args).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the asynchronous delete to refresh the list.
		idleUntil(() -> contacts.getAdapter().getCount() == 0);
		assertTrue(server.getStore().table("customContacts").isEmpty());
		assertEquals(0, contacts.getAdapter().getCount());
	}

	// 客户管理“联系人”标签查无结果：列表仍列全部联系人，点行打开该联系人
	@Test
	public void searchWithoutHitKeepsRowsOpenable() throws Exception {
		ActivityController<CustomerGroupActivity> groupC = Robolectric.buildActivity(CustomerGroupActivity.class,
				new Intent(context(), CustomerGroupActivity.class)).setup();
		child = groupC;
		CustomerGroupActivity group = groupC.get();
		group.findViewById(R.id.radio_contacts).performClick();
		View page = ((ViewGroup) group.findViewById(R.id.mainView)).getChildAt(0);
		EditText search = (EditText) page.findViewById(R.id.et_search);
		search.setText("王");
		page.findViewById(R.id.title_rightBtn).performClick();
		// A search with no hits replaces the search text with the result count.
		assertEquals("搜索到0个结果", search.getText().toString());
		ListView all = (ListView) page.findViewById(R.id.lv_contacts);
		// The list still holds every contact, so row 0 is the synced one and opens that contact.
		all.performItemClick(row(all, 0), 0, 0);
		Intent opened = shadowOf(group).getNextStartedActivity();
		assertEquals("李经理", ((ContactsInfo) opened.getSerializableExtra("item")).getUser_name());
	}
}

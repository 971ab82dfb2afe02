/*
 * Tests two contact pages. ContactsActivity shows the local book as a list whose search box
 * filters by name or phone and whose rows open a person's details. ContactGroupActivity hosts
 * three tabs as embedded pages: the contact list, the organization tree and the follow list. Views
 * inside a tab must be looked up through the embedded page itself. The list tab has no synced data
 * at first, so the test presses its update button before checking it.
 */
package com.welvatra.hx.contact;

import static com.welvatra.hx.contact.ContactTestSupport.*;
import static com.welvatra.hx.contact.OthersContactActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.activity.ContactDetailActivity;
import com.welvatra.hx.contact.activity.ContactGroupActivity;
import com.welvatra.hx.contact.activity.ContactsActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.stub.StubServer;

/**
 * 通讯录（ContactsActivity：列表、搜索）与 ContactGroupActivity（列表、组织机构、关注三个标签）
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
	private StubServer server;
	/**
	 * A wildcard type, because the two tests build different activity classes on the same field.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("1", "admin");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void contactsListSearchAndOpen() throws Exception {
		// ContactsActivity reads only the local book, so the contacts must be synced before the
		// page is built.
		syncContacts();
		controller = Robolectric.buildActivity(ContactsActivity.class, new Intent()).setup();
		Activity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listViewContacts);
		// The names helper comes from OthersContactActivityTest and joins the row names with
		// spaces.
		assertEquals("管理员 李四 王五 张三", names(list));
		EditText search = (EditText) activity.findViewById(R.id.edtContactsSearch);
		// A full mobile number also filters: u4's number leaves only 王五.
		search.setText("13800000004");
		assertEquals("王五", names(list));
		search.setText("");
		assertEquals(4, list.getAdapter().getCount());
		search.setText("张");
		// After "张" the filtered list has one row, so item 0 is 张三.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("张三", ((PersonBean) detail.getSerializableExtra("personDetailInfo")).getName());
	}

	@Test
	public void contactGroupTabs() throws Exception {
		controller = Robolectric.buildActivity(ContactGroupActivity.class, new Intent()).setup();
		ContactGroupActivity activity = (ContactGroupActivity) controller.get();
		assertTrue(activity.findViewById(R.id.contact_radio).isShown());

		// 列表：更新后列出组织机构的人员
		final Activity contactList = embedded(activity, "contact_attention");
		// The update button belongs to the embedded list page, not to the hosting page.
		contactList.findViewById(R.id.title_rightBtn).performClick();
		final ListView list = (ListView) contactList.findViewById(R.id.contact_list);
		// The rows appear once the update finishes, so the test waits for all 4.
		idleUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("管理员 李四 王五 张三", names(list));

		// 组织机构：从根部门（"1"）的下级开始，逐级向下、返回上一级
		activity.findViewById(R.id.radio_organize).performClick();
		ListView tree = (ListView) embedded(activity, "contact_organize").findViewById(R.id.contact_organize_list);
		// The organization tab starts below the root department: departments come first, then the
		// person 管理员.
		assertEquals("市场部 技术部 管理员", names(tree));
		// Tapping 市场部 replaces the rows with that department's members.
		shadowOf(tree).performItemClick(0);
		assertEquals("李四 张三", names(tree));
		// The left title button shows only below the top level, and clicking it goes back one
		// level.
		assertTrue(activity.findViewById(R.id.contact_title_leftBtn).isShown());
		activity.findViewById(R.id.contact_title_leftBtn).performClick();
		assertEquals("市场部 技术部 管理员", names(tree));

		// 关注
		new ContactPersonService(context()).setAttentionPerson("1", "u4");
		// The follow was written straight through the service before the tab opened, so the tab
		// loads it when shown.
		activity.findViewById(R.id.radio_attention).performClick();
		ListView attention = (ListView) embedded(activity, "contact_list").findViewById(R.id.contact_attention_list);
		assertEquals("王五", names(attention));
	}
}

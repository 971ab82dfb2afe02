/*
 * Tests the local group pages. GroupActivity lists groups and creates new ones from a dialog.
 * Tapping a group starts GroupManaActivity, which the test builds from the captured intent because
 * a started page is only recorded, never run. That page lists the group's members, opens a
 * member's details, and has a group tab that embeds a page listing the same people. Groups and
 * memberships are written directly through GroupDb and ContactPersonService so the pages have data
 * to show.
 */
package com.welvatra.hx.contact;

import static com.welvatra.hx.contact.ContactTestSupport.*;
import static com.welvatra.hx.contact.OthersContactActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.activity.ContactDetailActivity;
import com.welvatra.hx.contact.activity.GroupActivity;
import com.welvatra.hx.contact.activity.GroupManaActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.crms.contact.bean.GroupBean;
import com.welvatra.hx.crms.contact.db.GroupDb;
import com.welvatra.stub.StubServer;

/**
 * 群组：新建分组后列出；分组成员页列出成员，“分组”标签嵌入 GroupPersonActivity 也列出它们
 */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {
	private StubServer server;
	private ActivityController<GroupActivity> controller;
	/**
	 * Kept separately so both pages can be torn down after the test.
	 */
	private ActivityController<GroupManaActivity> manaController;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("1", "admin");
		syncContacts();
	}

	@After
	public void tearDown() {
		// The members page is destroyed first, the reverse of the order in which the pages were
		// built.
		if (manaController != null) {
			manaController.pause().stop().destroy();
		}
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** 像个人通讯录的群组入口那样打开 */
	private GroupActivity open() {
		controller = Robolectric.buildActivity(GroupActivity.class, new Intent(context(), GroupActivity.class)).setup();
		return controller.get();
	}

	/**
	 * Casts each row to GroupBean, so it works only on group lists; an empty list gives "".
	 */
	private static String groupNames(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((GroupBean) list.getAdapter().getItem(i)).getGroupName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void newGroupFromDialogIsListed() throws Exception {
		GroupActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.listViewGroup);
		// No groups exist yet, so the list starts empty.
		assertEquals(0, list.getAdapter().getCount());
		// “新建分组”一行右边的“+”
		activity.findViewById(R.id.btnGroupAdd).performClick();
		// The dialog opened by the "+" button is the latest one, so it can be fetched without a
		// reference from the page.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		((EditText) dialog.findViewById(R.id.edtAddGroupName)).setText("项目组");
		dialog.findViewById(R.id.btnAddGroupSure).performClick();
		// The new group shows up in the list only later, so the test waits for one row.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("项目组", groupNames(list));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void groupShowsItsMembersOnBothTabs() throws Exception {
		List<GroupBean> groups = new ArrayList<GroupBean>();
		GroupBean g = new GroupBean();
		g.setGroupName("同事");
		groups.add(g);
		new GroupDb(context()).insertGroup(groups);
		// insertGroup is given a group with no id, so the generated id is read back to attach
		// members.
		String groupId = new GroupDb(context()).selectAllGroup().get(0).getPrimaryId();
		ContactPersonService service = new ContactPersonService(context());
		// u2 is 张三 and u4 is 王五.
		service.saveGroupByPerson(groupId, "u2");
		service.saveGroupByPerson(groupId, "u4");

		GroupActivity activity = open();
		ListView groupList = (ListView) activity.findViewById(R.id.listViewGroup);
		shadowOf(groupList).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Tapping the group only records the intent, so the members page is built from it here.
		manaController = Robolectric.buildActivity(GroupManaActivity.class, intent).setup();
		GroupManaActivity mana = manaController.get();
		ListView members = (ListView) mana.findViewById(R.id.listViewContacts);
		// Members come in initial-letter order, w before z, so 张三 is row 1.
		assertEquals("王五 张三", names(members));
		shadowOf(members).performItemClick(1);
		Intent detail = shadowOf(mana).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("张三", ((PersonBean) detail.getSerializableExtra("personDetailInfo")).getName());

		// “分组”标签
		assertTrue(mana.findViewById(R.id.radioGroupPerson).isShown());
		mana.findViewById(R.id.radioGroupPerson).performClick();
		// The group tab's embedded page is registered under "groupPerson", and its own view ids
		// are looked up through it.
		ListView groupPersons = (ListView) embedded(mana, "groupPerson").findViewById(R.id.listViewGroupPerson);
		assertEquals(2, groupPersons.getAdapter().getCount());
		// This embedded list orders the same two people differently, with 张三 first.
		assertEquals("张三", ((PersonBean) groupPersons.getAdapter().getItem(0)).getName());
	}
}

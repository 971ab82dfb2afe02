/*
 * Tests the contact settings page: following and unfollowing a person, sharing a person by SMS,
 * and adding a person to a local group. Each test opens the page with a person's primary id and
 * clicks one of its buttons. It then checks the effect in the local contact store, in a freshly
 * built follow list, or in the intent the page started. setUp starts the stub server, logs in as
 * user "1" and syncs contacts first, so the ids "u2" to "u4" exist locally before any page opens.
 */
package com.welvatra.hx.contact;

import static com.welvatra.hx.contact.ContactTestSupport.*;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.activity.ContactAttentionActivity;
import com.welvatra.hx.contact.activity.ContactDetailOperateActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.crms.contact.bean.GroupBean;
import com.welvatra.hx.crms.contact.db.GroupDb;
import com.welvatra.stub.StubServer;

/**
 * 联系人操作：关注/取消关注（关注列表随之变化）、短信分享、加入分组
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailOperateActivityTest {
	/**
	 * Started fresh for each test and stopped in tearDown, so no server state carries over between
	 * tests.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// The order matters: the server must be up before logging in, and the login must come
		// before syncing, which fills the local book the tests read.
		server = startServer();
		loginAs("1", "admin");
		syncContacts();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 像详情的“设置”那样打开 */
	private ContactDetailOperateActivity open(String primaryId) {
		Intent intent = new Intent(context(), ContactDetailOperateActivity.class);
		// The page finds its person only through the "personBeanId" extra, so this key must match
		// the one the page reads.
		intent.putExtra("personBeanId", primaryId);
		return Robolectric.buildActivity(ContactDetailOperateActivity.class, intent).setup().get();
	}

	/**
	 * Builds a new follow-list page so the count reflects the database at this moment rather than
	 * a list loaded earlier, then tears that page down so the throwaway pages do not pile up.
	 */
	private int attentionCount() {
		ActivityController<ContactAttentionActivity> c = Robolectric.buildActivity(ContactAttentionActivity.class, new Intent()).setup();
		int n = ((ListView) c.get().findViewById(R.id.contact_attention_list)).getAdapter().getCount();
		c.pause().stop().destroy();
		return n;
	}

	@Test
	public void followThenUnfollow() {
		// Syncing alone follows nobody, so the follow list starts empty.
		assertEquals(0, attentionCount());
		ContactDetailOperateActivity activity = open("u3");
		activity.findViewById(R.id.contact_attention_btn).performClick();
		// A follow click closes the settings page at once, so the page is reopened below to see
		// the new state.
		assertTrue(activity.isFinishing());
		// The follow flag is read back through getSkype, which holds "1" once the person is
		// followed.
		assertEquals("1", new ContactPersonService(context()).queryPersonById("u3").getSkype());
		assertEquals(1, attentionCount());
		// A new page instance is needed because the button label is set only when the page is
		// built.
		activity = open("u3");
		assertEquals("取消关注", ((android.widget.TextView) activity.findViewById(R.id.contact_attention_btn)).getText().toString());
		activity.findViewById(R.id.contact_attention_btn).performClick();
		assertEquals(0, attentionCount());
	}

	@Test
	public void shareSendsSmsWithNameAndNumbers() {
		ContactDetailOperateActivity activity = open("u2");
		activity.findViewById(R.id.contact_share_btn).performClick();
		// Robolectric only records the SMS intent, so the test inspects it instead of any real
		// messaging screen.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String body = sms.getStringExtra("sms_body");
		// The body has one line each for name, mobiles, office phones and email, with the several
		// numbers of one kind joined by commas.
		assertEquals("张三\n移动电话:13800000002,13900000002\n办公电话:010-80000002,010-80000012\n邮箱:zhangsan@example.com", body);
	}

	@Test
	public void addToGroupStoresMembershipOnce() {
		List<GroupBean> groups = new ArrayList<GroupBean>();
		GroupBean g = new GroupBean();
		g.setGroupName("同事");
		groups.add(g);
		// insertGroup is given a group with no id, so the generated primary id is read back below.
		new GroupDb(context()).insertGroup(groups);
		String groupId = new GroupDb(context()).selectAllGroup().get(0).getPrimaryId();

		ContactDetailOperateActivity activity = open("u4");
		activity.findViewById(R.id.add_group_btn).performClick();
		// The add-to-group button opens a list dialog of the local groups; item 0 is the only
		// group, "同事".
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		List<PersonBean> members = new ContactPersonService(context()).queryPersonByGroup(groupId);
		assertEquals(1, members.size());
		assertEquals("王五", members.get(0).getName());
		// 再加一次不重复
		assertFalse(new ContactPersonService(context()).saveGroupByPerson(groupId, "u4"));
	}
}

/*
 * Tests the main contact list page against the stub server. The title's right button fetches
 * people from the server into the local book, and the list is then filled from that book. The
 * tests cover a first full update and a later update that fetches only changes since the saved
 * timestamp. They also cover 100-row paging driven by the scroll callbacks, name search, the tap
 * that opens a detail page and the entry into the organization page. setUp logs in without
 * syncing, so every test starts with an empty local book.
 */
package com.welvatra.hx.contact;

import static com.welvatra.hx.contact.ContactTestSupport.*;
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.activity.ContactDetailActivity;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.hx.contact.activity.OrganizationActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.TimestampDb;
import com.welvatra.stub.StubServer;

/**
 * 通讯录列表：更新同步到本地、分页、搜索、字母栏、打开详情
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {
	private StubServer server;
	/**
	 * Kept so tearDown can walk the page through pause, stop and destroy after each test.
	 */
	private ActivityController<ContactListActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("1", "admin");
	}

	@After
	public void tearDown() {
		// Null when a test fails before open() runs.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	private ContactListActivity open() {
		controller = Robolectric.buildActivity(ContactListActivity.class, new Intent()).setup();
		return controller.get();
	}

	private ListView list(ContactListActivity activity) {
		return (ListView) activity.findViewById(R.id.contact_list);
	}

	/**
	 * The update click starts loading, and the list fills only later, so the helper waits until at
	 * least one row is shown before returning.
	 */
	private void update(ContactListActivity activity) throws Exception {
		activity.findViewById(R.id.title_rightBtn).performClick();
		final ListView list = list(activity);
		idleUntil(() -> list.getAdapter().getCount() > 0);
	}

	@Test
	public void updateSyncsPeopleIntoLocalBook() throws Exception {
		ContactListActivity activity = open();
		// No sync ran in setUp, so the list is empty until the update click.
		assertEquals(0, list(activity).getAdapter().getCount());
		update(activity);
		ListView list = list(activity);
		assertEquals(4, list.getAdapter().getCount());
		// 按首字母排序：管理员(g) 李四(l) 王五(w) 张三(z)
		assertEquals("管理员", ((PersonBean) list.getAdapter().getItem(0)).getName());
		assertEquals("张三", ((PersonBean) list.getAdapter().getItem(3)).getName());
		// Checks that the people reached the local store and not only the adapter.
		assertEquals(4, personCount());
		// A non-empty person timestamp is what lets the next update ask only for changes.
		assertFalse("".equals(new TimestampDb(context()).selectTimestamp().getPersonTimestamp()));
	}

	@Test
	public void secondUpdateBringsOnlyChangesSinceTimestamp() throws Exception {
		ContactListActivity activity = open();
		update(activity);
		// A fifth person is added on the server after the first update has stored its timestamp.
		addServerUser(server, "5", "赵六", "12", "z");
		// The updateTime is set one second in the future so it is surely later than the stored
		// timestamp, and the incremental update includes this user.
		server.getStore().find("users", "userId", "5").put("updateTime", System.currentTimeMillis() + 1000);
		server.getStore().find("contacts", "userId", "5").put("updateTime", System.currentTimeMillis() + 1000);
		activity.findViewById(R.id.title_rightBtn).performClick();
		final ListView list = list(activity);
		// The list grows from 4 to 5 only after the second update finishes, so the test waits for
		// that count.
		idleUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals(5, list.getAdapter().getCount());
	}

	/** 服务器上再加 130 人，打开通讯录并更新 */
	private ContactListActivity openUpdatedWith130People() throws Exception {
		// 130 added people plus the 4 synced ones give 134 in the local book, which is more than
		// one 100-row page.
		for (int i = 0; i < 130; i++) {
			addServerUser(server, String.valueOf(100 + i), "人员" + i, "12", "m");
		}
		ContactListActivity activity = open();
		update(activity);
		return activity;
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		ContactListActivity activity = openUpdatedWith130People();
		ListView list = list(activity);
		// Only the first page of 100 rows is shown after an update.
		assertEquals(100, list.getAdapter().getCount());
		// First visible row 90 with 10 rows visible out of 100 means the last row is on screen;
		// the idle state then loads the next page, giving 100 + 34 = 134.
		activity.onScroll(list, 90, 10, 100);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(134, list.getAdapter().getCount());
	}

	@Test
	public void updateAfterPagingStillLoadsTheNextPage() throws Exception {
		ContactListActivity activity = openUpdatedWith130People();
		ListView list = list(activity);
		activity.onScroll(list, 90, 10, 100);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 再次更新，列表回到前 100 条，下一页仍从第 101 条接上
		activity.findViewById(R.id.title_rightBtn).performClick();
		// The update resets the list to the first page; the next scroll must then append rows 101
		// to 134 rather than repeat or skip some.
		idleUntil(() -> list.getAdapter().getCount() == 100);
		activity.onScroll(list, 90, 10, 100);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(134, list.getAdapter().getCount());
	}

	@Test
	public void scrollingSearchResultsAddsNoOtherPeople() throws Exception {
		ContactListActivity activity = openUpdatedWith130People();
		((EditText) activity.findViewById(R.id.contact_edit)).setText("李");
		ListView list = list(activity);
		// With a search active the only row is also the last visible one, yet reaching the end
		// must not append unfiltered pages.
		activity.onScroll(list, 0, 1, 1);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", ((PersonBean) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void searchFiltersByName() throws Exception {
		ContactListActivity activity = open();
		update(activity);
		((EditText) activity.findViewById(R.id.contact_edit)).setText("李");
		ListView list = list(activity);
		// The search matches on the name, so "李" leaves only 李四.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", ((PersonBean) list.getAdapter().getItem(0)).getName());
		((EditText) activity.findViewById(R.id.contact_edit)).setText("");
		// Clearing the search brings back the full list of 4.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void tapOpensDetailWithPerson() throws Exception {
		ContactListActivity activity = open();
		update(activity);
		ListView list = list(activity);
		// Row 3 is 张三 in the initial-letter order g, l, w, z.
		shadowOf(list).performItemClick(3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张三", ((PersonBean) next.getSerializableExtra("personDetailInfo")).getName());
	}

	@Test
	public void organizeEntryOpensOrganization() throws Exception {
		ContactListActivity activity = open();
		// The page is only recorded as started, so the test checks its class name instead of
		// running it.
		activity.findViewById(R.id.im_organize).performClick();
		assertEquals(OrganizationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Tests the "other contacts" page, reached from the contact list. It hosts three embedded books:
 * the personal book, the public book and the book shared with the user. The personal and public
 * books are themselves activity groups with their own embedded tree and list pages. Their update
 * button fills the local data, and the shared tab is read from what the personal update stored.
 * Because detail pages start from inside embedded pages, the tests read those starts from the
 * application, then build the detail and settings pages from the captured intents. The static
 * helpers here are also used by the other contact test classes.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.activity.ContactDetailActivity;
import com.welvatra.hx.contact.activity.ContactDetailOperateActivity;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.hx.contact.activity.ContactSelfDetailActivity;
import com.welvatra.hx.contact.activity.OthersContactActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import org.json.JSONObject;
import android.widget.AbsListView;
import com.welvatra.hx.contact.activity.ContactAllDetailActivity;
import com.welvatra.hx.contact.activity.ContactAllDetailOperateActivity;
import com.welvatra.hx.contact.activity.ContactAllListActivity;
import com.welvatra.hx.contact.service.ContactAllPersonService;
import com.welvatra.stub.StubServer;

/**
 * 个人通讯录（更新、组织与列表浏览、搜索、打开详情与设置）、公共通讯录（更新、浏览、详情与关注、分页、搜索）与 分享通讯录：
 * 先像新用户那样在通讯录点更新（组织机构），再从通讯录列表的“其他通讯录”进入
 */
@RunWith(RobolectricTestRunner.class)
public class OthersContactActivityTest {
	private StubServer server;
	private ActivityController<ContactListActivity> listController;
	/**
	 * Kept with the list page so tearDown can destroy both, the "other contacts" page first.
	 */
	private ActivityController<OthersContactActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("1", "admin");
		syncContacts();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (listController != null) {
			listController.pause().stop().destroy();
		}
		server.stop();
	}

	/** 像 ContactListActivity 的“其他通讯录”入口那样打开 */
	private OthersContactActivity open() {
		listController = Robolectric.buildActivity(ContactListActivity.class, new Intent()).setup();
		// Going through the list page's button yields the same intent a user would get.
		listController.get().findViewById(R.id.im_allcontact).performClick();
		Intent intent = shadowOf(listController.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(OthersContactActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Casts every row to PersonBean, so it suits only person or tree lists; an empty list gives
	 * "".
	 */
	static String names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(((PersonBean) adapter.getItem(i)).getName()).append(' ');
		}
		return sb.toString().trim();
	}

	/** 嵌入的页面（嵌入页面的视图要从它自己找） */
	static Activity embedded(ActivityGroup group, String id) {
		return group.getLocalActivityManager().getActivity(id);
	}

	/** 组织机构形式的列表 */
	static ListView tree(ActivityGroup book) {
		return (ListView) embedded(book, "contact_organize").findViewById(R.id.contact_organize_list);
	}

	/** 点可见的“更新”，等组织列表出现记录 */
	static void update(final ActivityGroup book) throws Exception {
		// Checks the button is visible first, so the test cannot pass by clicking a hidden button.
		assertTrue(book.findViewById(R.id.contact_title_rightBtn).isShown());
		book.findViewById(R.id.contact_title_rightBtn).performClick();
		// The tree fills only after the update finishes, so the helper waits for its first row.
		idleUntil(() -> tree(book).getAdapter().getCount() > 0);
	}

	/** 嵌入页面里启动的下一个页面 */
	static Intent nextStarted() {
		// Starts made from inside embedded pages are read from the application's shadow rather
		// than from the hosting page.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void selfBookUpdatesAndBrowsesByOrganization() throws Exception {
		// 别的用户（张三）的个人通讯录
		server.getStore().table("selfBook").add(new JSONObject("{\"primaryId\": \"s20\", \"owner\": \"2\", \"name\": \"吴十\", \"groupId\": \"\", \"parentId\": \"0\", \"sortIndex\": \"w\", \"enable\": \"1\"}"));
		// The personal book is itself a group, with its own embedded tree and list pages.
		ActivityGroup self = (ActivityGroup) embedded(open(), "selfcontact");
		ListView tree = tree(self);
		// The tree stays empty until the update.
		assertEquals(0, tree.getAdapter().getCount());
		update(self);
		// 顶层：分组在前，人员按首字母（分享给我的周九也在个人通讯录里）
		assertEquals("同学 钱七 周九", names(tree));
		// Row 0 is the group 同学, whose only member is 赵六.
		shadowOf(tree).performItemClick(0);
		assertEquals("赵六", names(tree));
		shadowOf(tree).performItemClick(0);
		Intent detail = nextStarted();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The mobile number shows the detail got 赵六's full record.
		assertEquals("13700000011", ((PersonBean) detail.getSerializableExtra("personDetailInfo")).getMobile());
		// 标题的返回：从一级分组回到顶层，不关闭页面
		self.findViewById(R.id.contact_title_leftBtn).performClick();
		assertEquals("同学 钱七 周九", names(tree));
		// The back click climbs the tree without finishing the embedded tree page.
		assertFalse(embedded(self, "contact_organize").isFinishing());
	}

	@Test
	public void selfBookListOpensSelfDetail() throws Exception {
		OthersContactActivity others = open();
		ActivityGroup self = (ActivityGroup) embedded(others, "selfcontact");
		update(self);
		// 看过公共、分享通讯录再回来，列表仍是个人通讯录的
		others.findViewById(R.id.allcontactTv).performClick();
		others.findViewById(R.id.sharecontactTv).performClick();
		others.findViewById(R.id.selfcontactTv).performClick();
		// Switches the personal book from tree form to its flat list form.
		self.findViewById(R.id.radio_listForm).performClick();
		ListView list = (ListView) self.findViewById(R.id.contact_list);
		assertEquals("钱七 周九 赵六", names(list));
		((EditText) self.findViewById(R.id.contact_edit)).setText("赵");
		assertEquals("赵六", names(list));
		// A tap in the list form opens ContactSelfDetailActivity, whereas a tap in the tree form
		// opens ContactDetailActivity.
		shadowOf(list).performItemClick(0);
		Intent intent = nextStarted();
		assertEquals(ContactSelfDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Only the intent was recorded, so the detail page is built here.
		ContactSelfDetailActivity detail = Robolectric.buildActivity(ContactSelfDetailActivity.class, intent).setup().get();
		assertEquals("赵六", ((TextView) detail.findViewById(R.id.nameTv)).getText().toString());
		// For a personal-book entry the department field shows its group name.
		assertEquals("同学", ((TextView) detail.findViewById(R.id.departmentTv)).getText().toString());
		// “设置”：个人通讯录的人也能短信分享
		detail.findViewById(R.id.title_rightBtn).performClick();
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContactDetailOperateActivity.class.getName(), intent.getComponent().getClassName());
		ContactDetailOperateActivity operate = Robolectric.buildActivity(ContactDetailOperateActivity.class, intent).setup().get();
		operate.findViewById(R.id.contact_share_btn).performClick();
		String body = shadowOf(operate).getNextStartedActivity().getStringExtra("sms_body");
		// Only the start of the body is checked, since the lines after the mobile depend on fields
		// this row may lack.
		assertTrue(body, body.startsWith("赵六\n移动电话:13700000011"));
	}

	// 分享通讯录列出个人通讯录中分享给我的人
	@Test
	public void sharedTabListsSharedPeople() throws Exception {
		// 分享给别的用户（张三）的人
		server.getStore().table("sharedBook").add(new JSONObject("{\"primaryId\": \"h20\", \"sharedTo\": \"2\", \"name\": \"郑十\", \"groupId\": \"\", \"parentId\": \"0\", \"sortIndex\": \"z\", \"enable\": \"1\", \"personType\": \"2\"}"));
		OthersContactActivity activity = open();
		// The shared tab has no update step here; its rows come from the personal book's update.
		update((ActivityGroup) embedded(activity, "selfcontact"));
		activity.findViewById(R.id.sharecontactTv).performClick();
		// The shared tab embeds its list under "sharecontact".
		ListView list = (ListView) embedded(activity, "sharecontact").findViewById(R.id.contact_list);
		assertEquals("周九", names(list));
		shadowOf(list).performItemClick(0);
		Intent detail = nextStarted();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("13500000011", ((PersonBean) detail.getSerializableExtra("personDetailInfo")).getMobile());
	}

	/** 公共通讯录标签 */
	private ContactAllListActivity openPublicBook() {
		OthersContactActivity others = open();
		others.findViewById(R.id.allcontactTv).performClick();
		// The public book's tab page is also a group, so update() and tree() work on it.
		return (ContactAllListActivity) embedded(others, "allcontact");
	}

	@Test
	public void updateBrowseOpenAndFollow() throws Exception {
		ContactAllListActivity all = openPublicBook();
		update(all);
		ListView tree = tree(all);
		// The top level holds the single group 合作单位, with 孙八 in it.
		assertEquals("合作单位", names(tree));
		shadowOf(tree).performItemClick(0);
		assertEquals("孙八", names(tree));
		shadowOf(tree).performItemClick(0);
		Intent intent = nextStarted();
		// A public-book person opens ContactAllDetailActivity, not the personal-book detail page.
		assertEquals(ContactAllDetailActivity.class.getName(), intent.getComponent().getClassName());
		// 标题的返回：从一级分组回到顶层，不关闭页面
		all.findViewById(R.id.contact_title_leftBtn).performClick();
		assertEquals("合作单位", names(tree));
		assertFalse(embedded(all, "contact_organize").isFinishing());

		// The intent captured before the back click is still used to build the detail page.
		ContactAllDetailActivity detail = Robolectric.buildActivity(ContactAllDetailActivity.class, intent).setup().get();
		assertEquals("孙八", ((TextView) detail.findViewById(R.id.nameTv)).getText().toString());
		assertEquals("合作单位", ((TextView) detail.findViewById(R.id.departmentTv)).getText().toString());
		// “设置”→ 操作页 → 关注
		detail.findViewById(R.id.title_rightBtn).performClick();
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContactAllDetailOperateActivity.class.getName(), intent.getComponent().getClassName());
		ContactAllDetailOperateActivity operate = Robolectric.buildActivity(ContactAllDetailOperateActivity.class, intent).setup().get();
		operate.findViewById(R.id.contact_attention_btn).performClick();
		// The follow is stored through ContactAllPersonService, apart from the personal book's
		// follows.
		assertEquals("1", new ContactAllPersonService(context()).queryPersonById("p11").getSkype());
	}

	@Test
	public void scrollingToTheEndLoadsEveryPage() throws Exception {
		// 230 people plus 孙八 make 231, which needs three 100-row pages.
		for (int i = 0; i < 230; i++) {
			JSONObject p = new JSONObject();
			p.put("primaryId", "pp" + i);
			// The zero padding keeps text order equal to number order, so 客户099 is directly
			// followed by 客户100.
			p.put("name", String.format("客户%03d", i));
			p.put("groupId", "");
			p.put("parentId", "p1");
			p.put("sortIndex", "k");
			p.put("enable", "1");
			server.getStore().table("publicBook").add(p);
		}
		ContactAllListActivity all = openPublicBook();
		update(all);
		// 看过分享通讯录再回来，列表仍是公共通讯录的
		controller.get().findViewById(R.id.sharecontactTv).performClick();
		controller.get().findViewById(R.id.allcontactTv).performClick();
		all.findViewById(R.id.radio_listForm).performClick();
		ListView list = (ListView) all.findViewById(R.id.contact_list);
		// Only the first 100 rows are shown before any scroll.
		assertEquals(100, list.getAdapter().getCount());
		// Rows 90 to 99 visible out of 100 means the end is on screen, so going idle loads page
		// two, giving 200.
		all.onScroll(list, 90, 10, 100);
		all.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(200, list.getAdapter().getCount());
		// The third page holds the last 31 rows, giving 231.
		all.onScroll(list, 190, 10, 200);
		all.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(231, list.getAdapter().getCount());
		// 各页首尾相接：第 101 行紧接第 100 行
		assertEquals("客户099", ((PersonBean) list.getAdapter().getItem(99)).getName());
		assertEquals("客户100", ((PersonBean) list.getAdapter().getItem(100)).getName());
		((EditText) all.findViewById(R.id.contact_edit)).setText("孙");
		// The search covers the whole book, not only the pages loaded so far.
		assertEquals("孙八", names(list));
	}
}

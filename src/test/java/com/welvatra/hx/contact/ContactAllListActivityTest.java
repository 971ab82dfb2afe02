package com.welvatra.hx.contact;

import static com.welvatra.hx.contact.ContactTestSupport.*;
import static com.welvatra.hx.contact.OthersContactActivityTest.*;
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

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.activity.ContactAllDetailActivity;
import com.welvatra.hx.contact.activity.ContactAllDetailOperateActivity;
import com.welvatra.hx.contact.activity.ContactAllListActivity;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.hx.contact.activity.OthersContactActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactAllPersonService;
import com.welvatra.stub.StubServer;

/**
 * C7 公共通讯录：从“其他通讯录”的公共通讯录标签进入，更新、浏览、打开详情与操作、分页
 */
@RunWith(RobolectricTestRunner.class)
public class ContactAllListActivityTest {
	private StubServer server;
	private ActivityController<ContactListActivity> listController;
	private ActivityController<OthersContactActivity> controller;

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
		if (listController != null) {
			listController.pause().stop().destroy();
		}
		server.stop();
	}

	/** 通讯录列表 →“其他通讯录”→ 公共通讯录标签 */
	private ContactAllListActivity open() {
		listController = Robolectric.buildActivity(ContactListActivity.class, new Intent()).setup();
		listController.get().findViewById(R.id.im_allcontact).performClick();
		Intent intent = shadowOf(listController.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(OthersContactActivity.class, intent).setup();
		controller.get().findViewById(R.id.allcontactTv).performClick();
		return (ContactAllListActivity) embedded(controller.get(), "allcontact");
	}

	@Test
	public void updateBrowseOpenAndFollow() throws Exception {
		ContactAllListActivity all = open();
		update(all);
		ListView tree = tree(all);
		assertEquals("合作单位", names(tree));
		shadowOf(tree).performItemClick(0);
		assertEquals("孙八", names(tree));
		shadowOf(tree).performItemClick(0);
		Intent intent = nextStarted();
		assertEquals(ContactAllDetailActivity.class.getName(), intent.getComponent().getClassName());

		ContactAllDetailActivity detail = Robolectric.buildActivity(ContactAllDetailActivity.class, intent).setup().get();
		assertEquals("孙八", ((TextView) detail.findViewById(R.id.nameTv)).getText().toString());
		assertEquals("合作单位", ((TextView) detail.findViewById(R.id.departmentTv)).getText().toString());
		// “设置”→ 操作页 → 关注
		detail.findViewById(R.id.title_rightBtn).performClick();
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContactAllDetailOperateActivity.class.getName(), intent.getComponent().getClassName());
		ContactAllDetailOperateActivity operate = Robolectric.buildActivity(ContactAllDetailOperateActivity.class, intent).setup().get();
		operate.findViewById(R.id.contact_attention_btn).performClick();
		assertEquals("1", new ContactAllPersonService(context()).queryPersonById("p11").getSkype());
	}

	@Test
	public void scrollingToTheEndLoadsEveryPage() throws Exception {
		for (int i = 0; i < 230; i++) {
			JSONObject p = new JSONObject();
			p.put("primaryId", "pp" + i);
			p.put("name", String.format("客户%03d", i));
			p.put("groupId", "");
			p.put("parentId", "p1");
			p.put("sortIndex", "k");
			p.put("enable", "1");
			server.getStore().table("publicBook").add(p);
		}
		ContactAllListActivity all = open();
		update(all);
		all.findViewById(R.id.radio_listForm).performClick();
		ListView list = (ListView) all.findViewById(R.id.contact_list);
		assertEquals(100, list.getAdapter().getCount());
		all.onScroll(list, 90, 10, 100);
		all.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(200, list.getAdapter().getCount());
		all.onScroll(list, 190, 10, 200);
		all.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(231, list.getAdapter().getCount());
		// 各页首尾相接：第 101 行紧接第 100 行
		assertEquals("客户099", ((PersonBean) list.getAdapter().getItem(99)).getName());
		assertEquals("客户100", ((PersonBean) list.getAdapter().getItem(100)).getName());
	}
}

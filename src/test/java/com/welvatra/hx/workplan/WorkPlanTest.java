package com.welvatra.hx.workplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.hx.workplan.activity.BuildPlanActivity;
import com.welvatra.hx.workplan.activity.PlanTypeListActivity;
import com.welvatra.hx.workplan.activity.WorkPlanDetailActivity;
import com.welvatra.hx.workplan.activity.WorkPlanListActivity;
import com.welvatra.hx.workplan.adapter.PlanTypeAdapter;
import com.welvatra.hx.workplan.adapter.WorkPlanAdapter;
import com.welvatra.hx.workplan.bean.WorkPlanBean;
import com.welvatra.stub.StubServer;

/**
 * 工作计划：按分类列出个人/部门计划（L1）、计划详情（L2）、新建计划（L3）
 */
@RunWith(RobolectricTestRunner.class)
public class WorkPlanTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ListView planList(Activity embedded) {
		return (ListView) embedded.findViewById(R.id.workplanlist);
	}

	/** 列表的数据适配器（RefreshListView 有一个表头） */
	private static ListAdapter data(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** 点分类（第 index 个）→ 等该类计划列出 */
	private static void openType(final Activity embedded, int index) throws Exception {
		TestSupport.idleUntil(() -> data(planList(embedded)).getCount() == 3);
		ListView list = planList(embedded);
		list.performItemClick(null, index + 1, 0);
		TestSupport.idleUntil(() -> data(planList(embedded)) instanceof WorkPlanAdapter);
	}

	/** 点没有计划的分类（日计划）→ 提示暂无，仍是分类列表 */
	private static void openEmptyType(final Activity embedded) throws Exception {
		TestSupport.idleUntil(() -> data(planList(embedded)).getCount() == 3);
		final int shown = ShadowToast.shownToastCount();
		planList(embedded).performItemClick(null, 1, 0);
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("暂无日计划", ShadowToast.getTextOfLatestToast());
		assertTrue(data(planList(embedded)) instanceof PlanTypeAdapter);
	}

	// L1：个人计划按分类列出；切到部门计划，列出本部门的；没有计划的分类提示暂无
	@Test
	public void personalAndDepartmentPlansByType() throws Exception {
		PlanTypeListActivity activity = Robolectric.buildActivity(PlanTypeListActivity.class).setup().get();
		Activity personal = activity.getLocalActivityManager().getActivity("contact_organize");
		openEmptyType(personal);
		openType(personal, 1);
		ListAdapter plans = data(planList(personal));
		assertEquals(1, plans.getCount());
		assertEquals("第50周工作计划", ((TextView) plans.getView(0, null, planList(personal)).findViewById(R.id.plan_name_tx)).getText().toString());

		activity.findViewById(R.id.departmentPlan).performClick();
		Activity department = activity.getLocalActivityManager().getActivity("contact_attention");
		openEmptyType(department);
		openType(department, 2);
		plans = data(planList(department));
		assertEquals(1, plans.getCount());
		assertEquals("市场部12月计划", ((TextView) plans.getView(0, null, planList(department)).findViewById(R.id.plan_name_tx)).getText().toString());

		// 返回键回到分类列表，计划页不关闭
		department.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		department.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(data(planList(department)) instanceof PlanTypeAdapter);
		assertFalse(department.isFinishing());
		assertFalse(activity.isFinishing());
	}

	// L2：点计划 → 详情：各字段与附件
	@Test
	public void planDetailShowsFieldsAndAttachments() throws Exception {
		PlanTypeListActivity activity = Robolectric.buildActivity(PlanTypeListActivity.class).setup().get();
		Activity personal = activity.getLocalActivityManager().getActivity("contact_organize");
		openType(personal, 1);
		planList(personal).performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(personal).getNextStartedActivity();
		}
		final WorkPlanDetailActivity detail = Robolectric.buildActivity(WorkPlanDetailActivity.class, intent).setup().get();
		TestSupport.idleUntil(() -> !"".equals(((TextView) detail.findViewById(R.id.plan_name_tv)).getText().toString()));
		assertEquals("第50周工作计划", text(detail, R.id.plan_name_tv));
		assertEquals("周计划", text(detail, R.id.plan_type_tv));
		assertEquals("市场部", text(detail, R.id.fbfw_tx));
		assertEquals("李四", text(detail, R.id.cyr_tx));
		assertEquals("张三", text(detail, R.id.fzr_tx));
		assertEquals("完成三家客户回访，提交周报", text(detail, R.id.plan_content_tv));
		assertEquals(1, ((GridView) detail.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent person(String userIds, String groupIds, String name) {
		PersonBean bean = new PersonBean();
		bean.setUserId(userIds);
		bean.setGroupId(groupIds);
		bean.setName(name);
		return new Intent().putExtra("sendPerson", bean);
	}

	/** 点参与人打开选人树：办公室 → 市场部 → 勾选李四，确定，结果交回 build */
	private static void pickParticipant(BuildPlanActivity build) {
		build.findViewById(R.id.cyr_add_button).performClick();
		Intent treeIntent = shadowOf(build).getNextStartedActivityForResult().intent;
		ContactPersonTreeActicity tree = Robolectric.buildActivity(ContactPersonTreeActicity.class, treeIntent).setup().get();
		ListView listView = (ListView) tree.findViewById(R.id.contactTreeListView);
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		int lisi = 0;
		while (!"李四".equals(((PersonBean) listView.getAdapter().getItem(lisi)).getName())) {
			lisi++;
		}
		listView.getAdapter().getView(lisi, null, listView).findViewById(R.id.cb_selected_person).performClick();
		tree.findViewById(R.id.title_rightBtn).performClick();
		shadowOf(build).receiveResult(treeIntent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
	}

	// L3：通讯录更新后，我的计划 → 新建：名称、类型、人员、日期、内容 → 提交后保存并列出；缺参与人时不提交
	@Test
	public void buildPlanSavedAndListed() throws Exception {
		TestSupport.syncContacts();
		final WorkPlanListActivity list = Robolectric.buildActivity(WorkPlanListActivity.class).setup().get();
		TestSupport.idleUntil(() -> data(planList(list)).getCount() == 1);
		list.findViewById(R.id.title_rightBtn).performClick();
		Intent buildIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		BuildPlanActivity build = Robolectric.buildActivity(BuildPlanActivity.class, buildIntent).setup().get();
		((EditText) build.findViewById(R.id.plan_name_et)).setText("第51周工作计划");
		((Spinner) build.findViewById(R.id.plan_type_spinner)).setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int[] buttons = { R.id.fb_add_button, R.id.fzr_add_button, R.id.psleader_add_button };
		String[][] picks = { { "", "11,", "市场部" }, { "2,", "", "张三" }, { "1,", "", "管理员" } };
		for (int i = 0; i < buttons.length; i++) {
			build.findViewById(buttons[i]).performClick();
			shadowOf(build).receiveResult(shadowOf(build).getNextStartedActivityForResult().intent, 1,
					person(picks[i][0], picks[i][1], picks[i][2]));
		}
		((TextView) build.findViewById(R.id.plan_starttime_tx)).setText("2026-12-14");
		((TextView) build.findViewById(R.id.plan_endtime_tx)).setText("2026-12-20");
		((EditText) build.findViewById(R.id.plan_content_et)).setText("年终总结");
		build.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("请选择参与人", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.getStore().table("plans").size());

		pickParticipant(build);
		build.findViewById(R.id.title_rightBtn).performClick();
		TestSupport.idleUntil(() -> build.isFinishing());
		List<JSONObject> mine = server.getStore().findAll("plans", "planName", "第51周工作计划");
		assertEquals(1, mine.size());
		assertEquals("2", mine.get(0).optString("typeId"));
		assertEquals("2", mine.get(0).optString("creatorId"));
		assertEquals("3", mine.get(0).optString("workCandidate"));

		shadowOf(list).receiveResult(buildIntent, shadowOf(build).getResultCode(), null);
		TestSupport.idleUntil(() -> data(planList(list)).getCount() == 2);
		assertEquals(2, data(planList(list)).getCount());
	}
}

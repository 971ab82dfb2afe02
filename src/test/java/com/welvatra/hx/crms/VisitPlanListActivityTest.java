/*
 * Robolectric tests of the visit plan list and the screens it opens. They cover adding a plan,
 * editing one not yet executed, the read-only detail of an executed one, refusing a start time in
 * the past, deleting by long press, and a record added for a customer. setUp starts the server,
 * logs in, and builds VisitPlanListActivity with a modelTitle extra. Each test calls syncCustomers
 * itself before it needs server data. Child screens go through open, which checks the Intent
 * target and records the controller so tearDown destroys it before the list and the server.
 * plans() resumes the list before reading it, so asserts see data written by other screens.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.visit.activity.AddRecord;
import com.welvatra.hx.crms.visit.activity.AddVisitActivity;
import com.welvatra.hx.crms.visit.activity.VisitPlanDetailActivity;
import com.welvatra.hx.crms.visit.activity.VisitPlanEditActivity;
import com.welvatra.hx.crms.visit.activity.VisitPlanListActivity;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;
import com.welvatra.stub.StubServer;

/**
 * 拜访计划：列表“新增”添加计划，点未执行的计划编辑，点已执行的看详情
 */
@RunWith(RobolectricTestRunner.class)
public class VisitPlanListActivityTest {
	private StubServer server;
	private ActivityController<VisitPlanListActivity> list;
	/**
	 * Every controller built by open, destroyed in insertion order by tearDown.
	 */
	private List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// 登录时取得拜访目的
		login();
		// 应用首页“拜访计划”带 modelTitle
		list = Robolectric.buildActivity(VisitPlanListActivity.class,
				new Intent(context(), VisitPlanListActivity.class).putExtra("modelTitle", "拜访计划")).setup();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		// The list controller is kept outside opened because setUp builds it and every test
		// reaches it through list.
		list.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Fails at once if the Intent targets another class, so a wrong navigation shows here instead
	 * of as a failed view lookup later.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private ListView plans() {
		// The list reloads on resume, so this picks up inserts, edits, syncs and deletes made
		// since the last resume.
		list.pause().resume();
		return (ListView) list.get().findViewById(R.id.visit_lv);
	}

	@Test
	public void addEditAndShowPlans() throws Exception {
		// The sync brings one existing plan. Later it sits second, after the newly added one.
		syncCustomers();
		VisitPlanListActivity l = list.get();
		assertEquals("拜访计划", ((android.widget.TextView) l.findViewById(R.id.TitleText)).getText().toString());
		l.findViewById(R.id.title_rightBtn).performClick();
		AddVisitActivity add = open(AddVisitActivity.class, shadowOf(l).getNextStartedActivity());
		// Saving before a customer is chosen only shows the toast. The screen stays open for the
		// rest of the test.
		add.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("未选择客户", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.buttonVisitCustomer).performClick();
		// Customer dialog item 0. The stored plan later shows custom_id "502" for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		add.findViewById(R.id.buttonVisitTarget).performClick();
		// Purpose item 1, stored as visitTargetId "2" as asserted below. The purpose list came
		// with login.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The month argument 0 means January, as in java.util.Calendar. The minute is not passed,
		// yet the stored beginTime ends in 09:30.
		pickDateTime(add, R.id.imageVisitStartDate, 2030, 0, 15, 9);
		pickDateTime(add, R.id.imageVisitEndDate, 2030, 0, 15, 11);
		((EditText) add.findViewById(R.id.editTextVisitContent)).setText("回访用药情况");
		add.findViewById(R.id.title_rightBtn).performClick();
		assertTrue(add.isFinishing());
		// 提交后同步，计划送到服务器
		idleUntil(() -> server.getStore().find("customVisits", "beginTime", "2030-01-15 09:30") != null);
		assertEquals("回访用药情况", server.getStore().find("customVisits", "beginTime", "2030-01-15 09:30").getString("content"));

		// 连同同步来的计划，按起始时间倒排
		ListView listView = plans();
		// Two rows: the new plan and the synced one. The new plan is first because it starts later
		// and the list sorts by start time descending.
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("青岛医药商行", text(row(listView, 0), R.id.textViewVisitPlanCustom));
		assertEquals("客户回访", text(row(listView, 0), R.id.textViewVisitPlanTarget));
		assertEquals("2030-01-15 09:30", text(row(listView, 0), R.id.textViewVisitPlanStartTime));
		assertEquals("未执行", text(row(listView, 0), R.id.textViewVisitPlanState));
		// Reads the local database directly. Index 0 is the new plan, which confirms the ids
		// chosen from the two dialogs.
		VisitInfoBean saved = new VisitDb(context()).selectVisitPlan().get(0);
		assertEquals("502", saved.getCustom_id());
		assertEquals("2", saved.getVisitTargetId());

		// 未执行的计划进入编辑
		listView.performItemClick(row(listView, 0), 0, 0);
		VisitPlanEditActivity edit = open(VisitPlanEditActivity.class, shadowOf(l).getNextStartedActivity());
		assertEquals("回访用药情况", ((EditText) edit.findViewById(R.id.editTextVisitEditContent)).getText().toString());
		((EditText) edit.findViewById(R.id.editTextVisitEditContent)).setText("回访并收集意见");
		edit.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		// plans() reloads the list, so row 0 shows the edited content.
		assertEquals("回访并收集意见", text(row(plans(), 0), R.id.textViewVisitPlanContent));
	}

	@Test
	public void executedPlanOpensReadOnlyDetail() throws Exception {
		// 服务器上已执行的计划，同步带回
		server.getStore().find("customVisits", "id", "701").put("visitStatus", "1").put("signInTime", "2026-12-20 09:05")
				.put("signInAddress", "山东省青岛市市南区东海西路");
		syncCustomers();
		ListView listView = plans();
		// Only the synced plan exists, so row 0 is it.
		assertEquals("已执行", text(row(listView, 0), R.id.textViewVisitPlanState));
		listView.performItemClick(row(listView, 0), 0, 0);
		VisitPlanDetailActivity detail = open(VisitPlanDetailActivity.class, shadowOf(list.get()).getNextStartedActivity());
		assertEquals("青岛医药商行", text(detail.getWindow().getDecorView(), R.id.textViewVisitDetailName));
		assertEquals("2026-12-20 09:05", text(detail.getWindow().getDecorView(), R.id.textViewVisitDetailSignInTime));
		assertEquals("山东省青岛市市南区东海西路", text(detail.getWindow().getDecorView(), R.id.textViewVisitDetailSignInAddress));
	}

	@Test
	public void startBeforeTodayIsRefused() throws Exception {
		syncCustomers();
		list.get().findViewById(R.id.title_rightBtn).performClick();
		AddVisitActivity add = open(AddVisitActivity.class, shadowOf(list.get()).getNextStartedActivity());
		add.findViewById(R.id.buttonVisitCustomer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		add.findViewById(R.id.buttonVisitTarget).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The start falls before today. Validation refuses with a toast and the screen stays open.
		pickDateTime(add, R.id.imageVisitStartDate, 2020, 0, 15, 9);
		pickDateTime(add, R.id.imageVisitEndDate, 2020, 0, 15, 11);
		add.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("起始时间不能小于当前日期", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// 只有同步来的那条
		assertEquals(1, new VisitDb(context()).selectVisitPlan().size());
	}

	@Test
	public void longPressAsksThenSendsDelete() throws Exception {
		syncCustomers();
		ListView listView = plans();
		// Clears earlier started Intents, so the null check below sees only what the long press
		// started.
		shadowOf(list.get()).clearNextStartedActivities();
		// 长按只弹出确认框，松手不再打开该计划
		longPress(listView, 0);
		// The long press shows managed dialog 1. The null check proves no item click opened the
		// plan as well.
		assertEquals(Integer.valueOf(1), shadowOf(list.get()).getLastShownDialogId());
		assertNull(shadowOf(list.get()).getNextStartedActivity());
		// 确认框带着长按的那条计划（页面交给 showDialog 的参数）
		Bundle args = new Bundle();
		// Rebuilds the argument bundle the page hands to showDialog, under key deleteVisit with
		// the row-0 plan. managedDialog creates dialog 1 from it.
		args.putSerializable("deleteVisit", (VisitInfoBean) listView.getAdapter().getItem(0));
		// Server row count before deleting, so the later assert can expect exactly one fewer.
		int visits = server.getStore().table("customVisits").size();
		managedDialog(list.get(), 1, args).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the confirm handler, which shows the progress dialog that
		// the next line captures as the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		final ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		// 删除请求发出，服务器删去该计划，答复后进度框关掉，列表不再有它
		idleUntil(() -> !pd.isShowing());
		assertFalse(pd.isShowing());
		assertFalse(list.get().isFinishing());
		assertEquals(visits - 1, server.getStore().table("customVisits").size());
		// listView is the instance plans() returned earlier. A count of zero shows the adapter
		// updated without another resume.
		assertEquals(0, listView.getAdapter().getCount());
	}

	@Test
	public void recordAddedForCustomerOpensAsPlan() throws Exception {
		syncCustomers();
		// 客户详情带客户 id 打开拜访记录
		AddRecord add = open(AddRecord.class, new Intent(context(), AddRecord.class).putExtra("custom_id", "502"));
		((EditText) add.findViewById(R.id.editTheme)).setText("年终回访");
		((EditText) add.findViewById(R.id.editpartakes_name)).setText("李经理");
		((EditText) add.findViewById(R.id.editdetailContent)).setText("确认明年订货量");
		add.findViewById(R.id.title_rightBtn).performClick();
		assertTrue(add.isFinishing());
		List<VisitInfoBean> saved = new VisitDb(context()).selectVisitPlan();
		// Two stored plans: the synced one at index 0 and the new record appended at index 1.
		assertEquals(2, saved.size());
		assertEquals("502", saved.get(1).getCustom_id());
		assertEquals("年终回访", saved.get(1).getTheme());
		assertEquals("李经理", saved.get(1).getPartakes());
		assertEquals("确认明年订货量", saved.get(1).getDetailContent());
		// 这条记录在计划列表里点开进入编辑
		ListView listView = plans();
		// Row 1 in the list is the record, and it opens the edit screen the same way an unexecuted
		// plan does.
		listView.performItemClick(row(listView, 1), 1, 1);
		assertEquals(VisitPlanEditActivity.class.getName(),
				shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
	}
}

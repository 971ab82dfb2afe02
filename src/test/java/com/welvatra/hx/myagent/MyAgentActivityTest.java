/*
 * Tests the pending-task screens against a stub server. openList builds MyAgentActivity and waits
 * for task rows to arrive. openDetail clicks a row, checks that the started intent targets
 * MyAgentDetailActivity, builds that activity from the intent and waits for its form. choosePath,
 * handlers and pickWangwu then read or operate the detail form. Each test ends by reading the
 * server's flowTasks and flowRuns tables to confirm what the app sent. openDetail must run before
 * a test hands a result back to the list, because it is what fills detailIntent.
 */
package com.welvatra.hx.myagent;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.myagent.activity.MyAgentActivity;
import com.welvatra.hx.myagent.activity.MyAgentDetailActivity;
import com.welvatra.hx.myagent.bean.MyAgentBean;
import com.welvatra.stub.StubServer;

/**
 * 我的待办与待办办理
 */
@RunWith(RobolectricTestRunner.class)
public class MyAgentActivityTest {
	/**
	 * Assigned inside each test through AgentTestSupport.start rather than in a setup method, so
	 * every test must start a server before tearDown stops it.
	 */
	private StubServer server;
	// 最近一次由列表打开明细的 Intent
	private Intent detailIntent;

	@After
	public void tearDown() {
		// Stops the server the test started, so the next test begins with its own server and
		// store.
		server.stop();
	}

	private MyAgentActivity openList() throws Exception {
		final MyAgentActivity activity = Robolectric.buildActivity(MyAgentActivity.class).setup().get();
		// The adapter holds one row beyond the tasks, so a count above 1 means at least one task
		// has arrived, and position 1 is the first task.
		idleUntil(() -> list(activity).getAdapter().getCount() > 1);
		return activity;
	}

	private static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.populrize_listview);
	}

	/** 点列表第 1 行，打开待办明细，等表单显示 */
	private MyAgentDetailActivity openDetail(MyAgentActivity activity, int position) throws Exception {
		// Clicks with no view and uses the position as the row id. The list only starts the detail
		// screen, so the intent is taken from the shadow and built into an activity here.
		list(activity).performItemClick(null, position, position);
		detailIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyAgentDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		final MyAgentDetailActivity detail = Robolectric.buildActivity(MyAgentDetailActivity.class, detailIntent).setup().get();
		// The form layout fills only after the detail data has loaded, so its first child marks
		// that loading is done.
		idleUntil(() -> form(detail).getChildCount() > 0);
		return detail;
	}

	private static LinearLayout form(android.app.Activity detail) {
		return (LinearLayout) detail.findViewById(R.id.linear);
	}

	/** 在执行路径下拉框中选第 position 项 */
	private static Spinner choosePath(MyAgentDetailActivity detail, int position) {
		// Scans every form row and keeps the last LinearLayout whose second child is a Spinner.
		// The form must contain such a row, because the spinner is used below without a null
		// check.
		Spinner spinner = null;
		for (int i = 0; i < form(detail).getChildCount(); i++) {
			if (form(detail).getChildAt(i) instanceof LinearLayout) {
				LinearLayout row = (LinearLayout) form(detail).getChildAt(i);
				if (row.getChildCount() > 1 && row.getChildAt(1) instanceof Spinner) {
					spinner = (Spinner) row.getChildAt(1);
				}
			}
		}
		spinner.setSelection(position);
		// Calls the listener directly so the activity reacts to the new path at once, instead of
		// waiting for the spinner to report the change itself.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
		return spinner;
	}

	private static String handlers(MyAgentDetailActivity detail) {
		return ((TextView) detail.findViewById(R.id.personNameTv)).getText().toString();
	}

	/** 办理人：选人树中进入 办公室 → 技术部，勾选其中唯一的人（王五），确定 → 交回王五本人 */
	private static void pickWangwu(MyAgentDetailActivity detail) throws Exception {
		// Opens the tree from the choose-person row and ticks the person checkbox, walking indices
		// 0 then 1. The returned intent carries the chosen PersonBean.
		Intent result = AgentTestSupport.pickInTree(detail, detail.findViewById(R.id.choosepersonlayout),
				R.id.cb_selected_person, 0, 1);
		assertEquals("4", ((PersonBean) result.getSerializableExtra("sendPerson")).getUserId());
	}

	private static JSONObject run(StubServer server, String runId) {
		return server.getStore().find("flowRuns", "runId", runId);
	}

	// 打开我的待办 → 只列出自己未办理的任务
	@Test
	public void listsOpenTasksOfUser() throws Exception {
		server = AgentTestSupport.start("2", "zhangsan");
		MyAgentActivity activity = openList();

		// Subtracting the extra row leaves exactly one open task for user 2.
		assertEquals(1, list(activity).getAdapter().getCount() - 1);
		MyAgentBean bean = (MyAgentBean) list(activity).getItemAtPosition(1);
		assertEquals("李四的请假申请", bean.getTaskName());
		assertEquals("部门审批", bean.getActivityName());
		List<String> row = AgentTestSupport.texts(list(activity).getAdapter().getView(1, null, list(activity)));
		assertTrue(row.contains("李四的请假申请"));
	}

	// 待办明细显示表单与执行路径；选路径、选人后换路径（办理人回到默认）、写意见、发送 → 转到下一环节，列表中去掉
	@Test
	public void detailSendsTaskOnAndListDropsIt() throws Exception {
		server = AgentTestSupport.start("2", "zhangsan");
		TestSupport.syncContacts();
		MyAgentActivity activity = openList();
		final MyAgentDetailActivity detail = openDetail(activity, 1);

		List<String> texts = AgentTestSupport.texts(form(detail));
		assertTrue(texts.contains("请假事由:"));
		assertTrue(texts.contains("家中有事"));
		assertTrue(texts.contains("执行路径:"));
		Spinner spinner = choosePath(detail, 0);
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("总经理审批", spinner.getAdapter().getItem(0));
		assertEquals("结束", spinner.getAdapter().getItem(1));
		// 流程记录
		assertEquals(1, ((ListView) detail.findViewById(R.id.detail_listview)).getAdapter().getCount());
		// For the first path the default handler text is 管理员 followed by a trailing comma.
		assertEquals("管理员,", handlers(detail));
		pickWangwu(detail);
		assertEquals("王五", handlers(detail).trim());
		// Switching to 结束 and back to the first path is what resets the handler to the default
		// after 王五 was picked.
		choosePath(detail, 1);
		choosePath(detail, 0);
		assertEquals("管理员,", handlers(detail));

		((EditText) detail.findViewById(R.id.comment_et)).setText("同意请假");
		detail.findViewById(R.id.send_btn).performClick();
		idleUntil(() -> detail.isFinishing());
		// Result code 2 is the value later passed to the list through receiveResult.
		assertEquals(2, shadowOf(detail).getResultCode());

		// 下一环节的办理人（管理员）收到待办，意见记入流程记录
		JSONObject next = null;
		// Keeps the last open task of run 501; after sending, that is the task created for the
		// next step.
		for (JSONObject task : server.getStore().findAll("flowTasks", "runId", "501")) {
			if ("open".equals(task.optString("status"))) {
				next = task;
			}
		}
		assertEquals("1", next.optString("userId"));
		assertEquals("总经理审批", next.optString("activityName"));
		// Task 601 is the task that was just sent, so it must now be marked done.
		assertEquals("done", server.getStore().find("flowTasks", "taskId", "601").optString("status"));
		JSONArray records = run(server, "501").getJSONArray("mapList");
		assertEquals("同意请假", records.getJSONObject(records.length() - 1).optString("comments"));

		// Handing the detail's result code back to the list makes it reload, which leaves only the
		// extra row.
		shadowOf(activity).receiveResult(detailIntent, 2, null);
		assertEquals(0, list(activity).getAdapter().getCount() - 1);
	}

	// 选 "结束" 路径时流程结束、不再生成待办，选人办理的并行待办也关闭；退回时回到上一环节的办理人
	@Test
	public void endPathEndsRunAndBackReturnsToPreviousHandler() throws Exception {
		server = AgentTestSupport.start("2", "zhangsan");
		// 501 的部门审批另有李四并行办理，他已打开我的待办
		server.getStore().table("flowTasks").add(new JSONObject().put("taskId", "605").put("runId", "501")
				.put("activityName", "部门审批").put("userId", "3").put("createTime", "2024-05-06 08:30:00").put("status", "open"));
		// 李四's list is opened while the run is still active, so later it still shows task 605 as
		// an open row.
		TestSupport.loginAs("3", "lisi");
		MyAgentActivity lisiList = openList();

		TestSupport.loginAs("2", "zhangsan");
		MyAgentDetailActivity detail = openDetail(openList(), 1);
		choosePath(detail, 1);
		detail.findViewById(R.id.send_btn).performClick();
		idleUntil(() -> detail.isFinishing());
		// runStatus 2 marks a run ended through the 结束 path. Every task of run 501 must then be
		// done, the parallel task 605 included.
		assertEquals("2", run(server, "501").optString("runStatus"));
		for (JSONObject task : server.getStore().findAll("flowTasks", "runId", "501")) {
			assertEquals("done", task.optString("status"));
		}

		// 李四再点这条已在别处办结的待办：明细为空，发送出错后进度框关闭，页面不卡住
		TestSupport.loginAs("3", "lisi");
		list(lisiList).performItemClick(null, 1, 1);
		final MyAgentDetailActivity stale = Robolectric.buildActivity(MyAgentDetailActivity.class,
				shadowOf(lisiList).getNextStartedActivity()).setup().get();
		// Waits until the detail's loading dialog has closed before trying to send.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		stale.findViewById(R.id.send_btn).performClick();
		// Sending from a detail whose task was already finished elsewhere must not leave the
		// progress dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 管理员退回 502（上一环节 部门审批，张三办理）
		com.welvatra.hx.TestSupport.loginAs("1", "admin");
		MyAgentDetailActivity back = openDetail(openList(), 1);
		back.findViewById(R.id.back_btn).performClick();
		idleUntil(() -> back.isFinishing());
		// OR-accumulates over all tasks of run 502, becoming true if any open task went back to
		// user 2 at 部门审批.
		boolean returned = false;
		for (JSONObject task : server.getStore().findAll("flowTasks", "runId", "502")) {
			returned |= "open".equals(task.optString("status")) && "2".equals(task.optString("userId"))
					&& "部门审批".equals(task.optString("activityName"));
		}
		assertTrue(returned);
	}
}

/*
 * Tests the task screens against a stub server, logged in as user 2. openList builds
 * TaskListActivity and waits for tasks. openDetail finds a task's row by id, clicks it and builds
 * TaskDetailActivity from the intent started for result. openDispose presses the detail's handle
 * button and builds TaskDisposeActivity the same way. Tests act on these screens, then read the
 * server's tasks table to check state, completion text or refusal reason. The list → detail →
 * dispose chain is opened in that order, and results are passed back by hand through
 * receiveResult.
 */
package com.welvatra.hx.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.task.activity.TaskDetailActivity;
import com.welvatra.hx.task.activity.TaskDisposeActivity;
import com.welvatra.hx.task.activity.TaskListActivity;
import com.welvatra.hx.task.bean.TaskList;
import com.welvatra.stub.StubServer;

/**
 * 任务：列表与详情、上一条/下一条、完成与拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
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

	/** 日程安排的列表选项卡（不带附加数据），等任务取回 */
	private TaskListActivity openList() throws Exception {
		final TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		// This list has no extra row, so any count above zero means tasks have arrived.
		TestSupport.idleUntil(() -> list(activity).getAdapter().getCount() > 0);
		return activity;
	}

	private static ListView list(TaskListActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Finds a row by task id, because row positions follow the order the server returns. It throws
	 * AssertionError if the id is not listed.
	 */
	private static int position(TaskListActivity activity, String id) {
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((TaskList) list.getAdapter().getItem(i)).getId())) {
				return i;
			}
		}
		throw new AssertionError("no task " + id);
	}

	/** 点列表中的任务 → 详情页（等内容出现） */
	private TaskDetailActivity openDetail(TaskListActivity activity, String id) throws Exception {
		// Clicks with no view and row id 0; the detail is started for a result, so it is read from
		// getNextStartedActivityForResult.
		list(activity).performItemClick(null, position(activity, id), 0);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		final TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
		// The title stays empty until the detail data loads.
		TestSupport.idleUntil(() -> !"".equals(text(detail, R.id.taskdetailTitle)));
		return detail;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// 取回本人的任务并列出；打开一条，显示内容与附件
	@Test
	public void tasksListedAndDetailShowsAttachments() throws Exception {
		TaskListActivity activity = openList();
		// User 2 has three tasks.
		assertEquals(3, list(activity).getAdapter().getCount());
		TaskDetailActivity detail = openDetail(activity, "501");
		assertEquals("拜访客户王总", text(detail, R.id.taskdetailTitle));
		assertEquals("高新区软件园3号楼", text(detail, R.id.detailplace));
		assertEquals("未完成", text(detail, R.id.taskStateTv));
		ListView attachments = (ListView) detail.findViewById(R.id.attachmentListView);
		assertEquals(1, attachments.getAdapter().getCount());
	}

	// 上一条/下一条从打开的那条算起，各条显示自己的状态（已完成的不能处理）；到头时提示
	@Test
	public void previousAndNextStartFromOpenedTask() throws Exception {
		// Task 501 is marked done on the server before the list loads, so both the list and the
		// detail see it as completed.
		server.getStore().find("tasks", "id", "501").put("tasksState", "1");
		TaskListActivity activity = openList();
		final TaskDetailActivity detail = openDetail(activity, "502");
		assertEquals("未完成", text(detail, R.id.taskStateTv));
		// Next from 502 moves to 501, the following row in list order.
		detail.getNextImgBtn().performClick();
		// 列表按创建时间降序：503、502、501
		TestSupport.idleUntil(() -> "拜访客户王总".equals(text(detail, R.id.taskdetailTitle)));
		assertEquals("拜访客户王总", text(detail, R.id.taskdetailTitle));
		assertEquals("已完成", text(detail, R.id.taskStateTv));
		detail.findViewById(R.id.taskok).performClick();
		// A completed task does not open the dispose screen.
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
		detail.getNextImgBtn().performClick();
		// 501 is the last row, so pressing next again only shows a toast.
		assertEquals("没有下一条了", ShadowToast.getTextOfLatestToast());
		detail.getPreviousImgBtn().performClick();
		// Previous from 501 returns to 502.
		TestSupport.idleUntil(() -> "送合同到市场部".equals(text(detail, R.id.taskdetailTitle)));
		assertEquals("送合同到市场部", text(detail, R.id.taskdetailTitle));
	}

	/** 详情页点“处理”打开的处理页 */
	private static TaskDisposeActivity openDispose(TaskDetailActivity detail) {
		detail.findViewById(R.id.taskok).performClick();
		return Robolectric.buildActivity(TaskDisposeActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
	}

	// 处理 → 完成：服务器与列表中状态为已完成
	@Test
	public void completeChangesStateOnServerAndInList() throws Exception {
		TaskListActivity activity = openList();
		TaskDetailActivity detail = openDetail(activity, "501");
		final TaskDisposeActivity dispose = openDispose(detail);
		((EditText) dispose.findViewById(R.id.editcontent)).setText("已拜访");
		// bottom_btn1 completes the task and bottom_btn2 refuses it.
		dispose.findViewById(R.id.bottom_btn1).performClick();
		TestSupport.idleUntil(() -> dispose.isFinishing());
		assertEquals("1", server.getStore().find("tasks", "id", "501").optString("tasksState"));
		assertEquals("已拜访", server.getStore().find("tasks", "id", "501").optString("completeContent"));
		// 结果逐级带回：处理页 → 详情页（关闭）→ 列表重列
		shadowOf(detail).receiveResult(dispose.getIntent(), shadowOf(dispose).getResultCode(), null);
		assertTrue(detail.isFinishing());
		// A fresh list instance shows the task's state as now stored.
		activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		assertEquals("1", ((TaskList) list(activity).getAdapter().getItem(position(activity, "501"))).getTaskState());
	}

	// 拒绝：服务器存下所填的拒绝理由
	@Test
	public void refuseSendsTypedReason() throws Exception {
		TaskListActivity activity = openList();
		TaskDetailActivity detail = openDetail(activity, "502");
		final TaskDisposeActivity dispose = openDispose(detail);
		((EditText) dispose.findViewById(R.id.editcontent)).setText("时间冲突");
		dispose.findViewById(R.id.bottom_btn2).performClick();
		TestSupport.idleUntil(() -> dispose.isFinishing());
		assertEquals("时间冲突", server.getStore().find("tasks", "id", "502").optString("refuseReason"));
	}

	// 拒绝须填理由；已处理的任务再处理 → 服务器的提示，状态不变
	@Test
	public void refuseNeedsReasonAndHandledTaskIsRejected() throws Exception {
		TaskListActivity activity = openList();
		TaskDetailActivity detail = openDetail(activity, "502");
		final TaskDisposeActivity dispose = openDispose(detail);
		// Pressed with an empty reason, which must be refused locally.
		dispose.findViewById(R.id.bottom_btn2).performClick();
		assertEquals("请填写拒绝理由", ShadowToast.getTextOfLatestToast());
		// Nothing reached the server, so the task is still open (0).
		assertEquals("0", server.getStore().find("tasks", "id", "502").optString("tasksState"));

		// Changes the state on the server only, so the screen still treats the task as open and
		// sends the refusal.
		server.getStore().find("tasks", "id", "502").put("tasksState", "1");
		((EditText) dispose.findViewById(R.id.editcontent)).setText("时间冲突");
		dispose.findViewById(R.id.bottom_btn2).performClick();
		// Waits for a visible dialog that is not the progress dialog; that dialog carries the
		// server's message.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertFalse(dispose.isFinishing());
		// The server kept the completed state (1).
		assertEquals("1", server.getStore().find("tasks", "id", "502").optString("tasksState"));
	}
}

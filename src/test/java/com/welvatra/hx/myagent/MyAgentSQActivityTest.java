/*
 * Tests two flows: listing and viewing the user's own applications, and starting a new flow from a
 * form. setUp starts the stub server as user 2 (zhangsan). openForm goes from the applications
 * list, through the title-bar button, to the flow-type list. There it clicks the row at the
 * requested position and builds BuildAgentActivity from the started intent. Form fields are looked
 * up by numeric ids counted from 88000 in field order, and tests fill them, press the title button
 * to submit, and wait for the server's flowRuns table to grow. The stored run's record array then
 * holds one value per field, in the same order.
 */
package com.welvatra.hx.myagent;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.myagent.activity.BuildAgentActivity;
import com.welvatra.hx.myagent.activity.MyAgentSQActivity;
import com.welvatra.hx.myagent.activity.MyAgentSQDetailActivity;
import com.welvatra.hx.myagent.activity.SQAgentTypeListActivity;
import com.welvatra.hx.myagent.bean.MyAgentCYBean;
import com.welvatra.stub.StubServer;

/**
 * 申请流程与发起流程
 */
@RunWith(RobolectricTestRunner.class)
public class MyAgentSQActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AgentTestSupport.start("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MyAgentSQActivity openList() throws Exception {
		final MyAgentSQActivity activity = Robolectric.buildActivity(MyAgentSQActivity.class).setup().get();
		// One extra row sits in the list, so a count above 1 means at least one application has
		// loaded, and position 1 is the first.
		idleUntil(() -> list(activity).getAdapter().getCount() > 1);
		return activity;
	}

	private static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.populrize_listview);
	}

	/** 申请流程 → 标题栏 "发起" → 流程列表 → 第 position 行的表单 */
	private BuildAgentActivity openForm(int position) throws Exception {
		MyAgentSQActivity activity = openList();
		// The title-bar right button starts the flow-type list rather than submitting anything on
		// this screen.
		activity.findViewById(R.id.title_rightBtn).performClick();
		Intent typesIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SQAgentTypeListActivity.class.getName(), typesIntent.getComponent().getClassName());
		final SQAgentTypeListActivity types = Robolectric.buildActivity(SQAgentTypeListActivity.class, typesIntent).setup().get();
		idleUntil(() -> list(types).getAdapter().getCount() > 1);
		// Position 1 is the leave form (请假申请) and position 2 is the car form (用车申请); the tests
		// depend on this order.
		assertEquals("请假申请", list(types).getItemAtPosition(1));
		assertEquals("用车申请", list(types).getItemAtPosition(2));

		list(types).performItemClick(null, position, position);
		Intent formIntent = shadowOf(types).getNextStartedActivity();
		assertEquals(BuildAgentActivity.class.getName(), formIntent.getComponent().getClassName());
		final BuildAgentActivity form = Robolectric.buildActivity(BuildAgentActivity.class, formIntent).setup().get();
		// The form's fields are created after its definition loads, so the first field id 88000
		// existing means the form is built.
		idleUntil(() -> form.findViewById(88000) != null);
		return form;
	}

	// 我的申请列出我发起的流程；明细显示表单与流程记录
	@Test
	public void myApplicationsListedWithDetail() throws Exception {
		MyAgentSQActivity activity = openList();
		// After the extra row, exactly one application by user 2 remains.
		assertEquals(1, list(activity).getAdapter().getCount() - 1);
		assertEquals("张三的用车申请", ((MyAgentCYBean) list(activity).getItemAtPosition(1)).getSubject());

		list(activity).performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyAgentSQDetailActivity.class.getName(), intent.getComponent().getClassName());
		final MyAgentSQDetailActivity detail = Robolectric.buildActivity(MyAgentSQDetailActivity.class, intent).setup().get();
		// The detail's record list fills once its data arrives, so it is the signal to start
		// reading the form.
		idleUntil(() -> list(detail).getAdapter().getCount() > 0);
		List<String> texts = AgentTestSupport.texts(detail.findViewById(R.id.linear));
		assertTrue(texts.contains("目的地:"));
		assertTrue(texts.contains("机场"));
		assertEquals(2, list(detail).getAdapter().getCount());
		assertTrue(AgentTestSupport.texts(list(detail).getAdapter().getView(1, null, list(detail))).contains("已派车"));
	}

	// 编辑器（commoneditor）字段的值是 JSON 数组：明细逐项显示名称、起点与终点
	@Test
	public void editorFieldShowsItsEntries() throws Exception {
		// Must run before openList, so run 503 already carries the route field when the detail
		// loads.
		AgentTestSupport.addRouteField(server, "503");
		MyAgentSQActivity activity = openList();
		list(activity).performItemClick(null, 1, 1);
		final MyAgentSQDetailActivity detail = Robolectric.buildActivity(MyAgentSQDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		idleUntil(() -> list(detail).getAdapter().getCount() > 0);
		AgentTestSupport.assertRouteShown(detail.findViewById(R.id.linear));
	}

	// 申请流程的 "发起" → 选流程 → 填表单发起 → 服务端生成流程，每个字段取自己的值，第一环节的办理人收到待办
	@Test
	public void startsFlowFromItsForm() throws Exception {
		final BuildAgentActivity form = openForm(1);
		((EditText) form.findViewById(88000)).setText("参加婚礼");
		((EditText) form.findViewById(88001)).setText("3");
		// The date field arrives already filled, so its text is read here to compare with the
		// submitted value.
		String date = ((TextView) form.findViewById(88002)).getText().toString();
		form.findViewById(R.id.title_rightBtn).performClick();

		// Waits until user 2 has more than one run; one run by user 2 already exists, so a second
		// means the new run was stored.
		idleUntil(() -> server.getStore().findAll("flowRuns", "creatorId", "2").size() > 1);
		JSONObject run = null;
		// Keeps the last run of definition 1 by user 2, which is the one just created.
		for (JSONObject row : server.getStore().findAll("flowRuns", "creatorId", "2")) {
			if ("1".equals(row.optString("defId"))) {
				run = row;
			}
		}
		// record holds the submitted values in form field order: 88000 maps to index 0, 88001 to
		// index 1, 88002 to index 2.
		JSONArray record = run.getJSONArray("record");
		assertEquals("参加婚礼", record.getJSONObject(0).optString("value"));
		assertEquals("3", record.getJSONObject(1).optString("value"));
		assertEquals(date, record.getJSONObject(2).optString("value"));
		JSONObject task = server.getStore().find("flowTasks", "runId", run.optString("runId"));
		assertEquals("部门审批", task.optString("activityName"));
		// The first step, 部门审批, goes to the applicant, user 2.
		assertEquals("2", task.optString("userId"));
	}

	// 先选执行人王五，再在部门字段选市场部：流程仍交给王五，部门字段显示所选部门
	@Test
	public void departmentFieldKeepsChosenOperator() throws Exception {
		// Appends a department selector to definition 1 before the form opens, so it is built as
		// the field looked up as 88004.
		server.getStore().find("flowDefs", "defId", "1").getJSONArray("mainform")
				.put(new JSONObject().put("key", "dept").put("label", "部门").put("xtype", "depselector"));
		TestSupport.syncContacts();
		// The count of runs before submitting gives the index at which the new run will appear.
		final int before = server.getStore().findAll("flowRuns", "defId", "1").size();
		final BuildAgentActivity form = openForm(1);
		// Walks the operator tree with indices 0 then 1, the same path that picks user 4 (王五) in
		// the pending-task tests.
		AgentTestSupport.pickInTree(form, form.findViewById(R.id.select_operator), R.id.cb_selected_person, 0, 1);
		TextView dept = (TextView) form.findViewById(88004);
		// The third child of the department row opens the organisation tree, where the first org
		// checkbox is ticked.
		AgentTestSupport.pickInTree(form, ((ViewGroup) dept.getParent()).getChildAt(2), R.id.orgChooseCb, 0);
		// The department text ends with a trailing space.
		assertEquals("市场部 ", dept.getText().toString());
		form.findViewById(R.id.title_rightBtn).performClick();

		idleUntil(() -> server.getStore().findAll("flowRuns", "defId", "1").size() > before);
		// New runs are appended, so the run at index before is the one this form created.
		JSONObject run = server.getStore().findAll("flowRuns", "defId", "1").get(before);
		// The task still goes to the chosen operator, user 4, even after a department was picked.
		assertEquals("4", server.getStore().find("flowTasks", "runId", run.optString("runId")).optString("userId"));
	}

	// 日期字段：点该行弹出日期时间选择，设置后写回 "yyyy-MM-dd HH:mm:ss"；勾选框字段发送其标签
	@Test
	public void dateRowPicksTimeAndCheckboxSendsLabel() throws Exception {
		final BuildAgentActivity form = openForm(2);
		TextView date = (TextView) form.findViewById(88001);
		((android.view.View) date.getParent()).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = findDatePicker(dialog.getWindow().getDecorView());
		// DatePicker months count from zero, so month 0 with day 15 gives 2025-01-15.
		picker.updateDate(2025, 0, 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so work posted by the dialog writes the date back into the field.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Hour and minute come from the picker's current time, while the seconds are always
		// written as 00.
		assertTrue(date.getText().toString().matches("2025-01-15 \\d\\d:\\d\\d:00"));

		((EditText) form.findViewById(88000)).setText("机场");
		((android.widget.CheckBox) form.findViewById(88002)).setChecked(true);
		form.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> server.getStore().findAll("flowRuns", "defId", "2").size() > 1);
		// Index 1 is the new run, because definition 2 already has one stored run.
		JSONObject run = server.getStore().findAll("flowRuns", "defId", "2").get(1);
		JSONArray record = run.getJSONArray("record");
		assertEquals("机场", record.getJSONObject(0).optString("value"));
		assertEquals(date.getText().toString(), record.getJSONObject(1).optString("value"));
		// A checked checkbox sends its label as the value.
		assertEquals("需要司机", record.getJSONObject(2).optString("value"));
	}

	/**
	 * Depth-first search through the view tree that returns the first DatePicker in child order,
	 * or null if there is none.
	 */
	private static DatePicker findDatePicker(android.view.View view) {
		if (view instanceof DatePicker) {
			return (DatePicker) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				DatePicker found = findDatePicker(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

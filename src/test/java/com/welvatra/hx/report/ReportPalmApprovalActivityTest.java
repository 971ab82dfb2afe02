/*
 * Covers the three-tab report approval screen. ReportPalmApprovalActivity hosts child activities
 * through its LocalActivityManager under the keys MyFlowActivity, MyApprovalActivity and
 * HistoryFlowActivity, and checking a RadioGroup button switches tabs. Tests fetch the child
 * activity by key, wait for its list with waitRows, click a row, and build the detail screen from
 * the Intent the child started. Results are read back from the stub store. Each test logs in as
 * its own user before opening the screen.
 */
package com.welvatra.hx.report;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static com.welvatra.hx.approval.ApprovalTestSupport.clickRow;
import static com.welvatra.hx.approval.ApprovalTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.approval.bean.ApprovedFromFieldBean;
import com.welvatra.hx.report.activity.ReportHistoryFlowDetailActivity;
import com.welvatra.hx.report.activity.ReportMyApprovalDetailActivity;
import com.welvatra.hx.report.activity.ReportMyFlowDetailActivity;
import com.welvatra.hx.report.activity.ReportPalmApprovalActivity;
import com.welvatra.stub.StubServer;

/**
 * 上报的三个标签：我的、待我审批（通过/拒绝）、历史与详情
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPalmApprovalActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Login is left to each test, since the applicant and the approver are different users.
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ReportPalmApprovalActivity open() {
		return Robolectric.buildActivity(ReportPalmApprovalActivity.class,
				new Intent(TestSupport.context(), ReportPalmApprovalActivity.class)).setup().get();
	}

	/**
	 * Every tab uses the same list id, so one helper serves all three children.
	 */
	private static ListView list(Activity tab) {
		return (ListView) tab.findViewById(R.id.approvalDataLv);
	}

	// 李四在“我的审批”标签打开张三的单（显示字段值）并通过 → 服务器记为已通过；李四的历史为空
	@Test
	public void approverPassesFromAwaitingTab() throws Exception {
		loginAs("3", "lisi");
		ReportPalmApprovalActivity palm = open();
		((RadioGroup) palm.findViewById(R.id.approvalRg)).check(R.id.radio_wdsp);
		// The tab is checked before its child is looked up by key.
		Activity tab = palm.getLocalActivityManager().getActivity("MyApprovalActivity");
		waitRows(list(tab), 1);
		clickRow(list(tab), 0);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(ReportMyApprovalDetailActivity.class.getName(), intent.getComponent().getClassName());
		final ReportMyApprovalDetailActivity detail = Robolectric.buildActivity(ReportMyApprovalDetailActivity.class, intent).setup().get();
		// The first child of templateFieldLayout is a row whose child 1 is the EditText holding
		// the field value.
		LinearLayout shown = (LinearLayout) ((LinearLayout) detail.findViewById(R.id.templateFieldLayout)).getChildAt(0);
		assertEquals("回老家办事", ((EditText) shown.getChildAt(1)).getText().toString());
		// On this detail screen titleRightBtn passes the form; the screen finishes once the server
		// has recorded it.
		detail.findViewById(R.id.titleRightBtn).performClick();
		idleUntil(() -> detail.isFinishing());
		assertEquals("已通过", server.getStore().find("approvedForms", "id", "501").getString("approvedStatus"));

		// 历史：李四没有已审批的上报，列表为空（服务器答 []）
		((RadioGroup) palm.findViewById(R.id.approvalRg)).check(R.id.radio_lslc);
		Activity history = palm.getLocalActivityManager().getActivity("HistoryFlowActivity");
		// Waiting for zero rows lets the empty server answer land before the count is checked.
		waitRows(list(history), 0);
		assertEquals(0, list(history).getAdapter().getCount());
	}

	// 张三的“我的流程”列出两张单并打开字段（显示字段值）；“历史流程”（上报记录）打开后显示审批意见与字段
	@Test
	public void applicantSeesMineAndHistoryDetail() throws Exception {
		loginAs("2", "zhangsan");
		ReportPalmApprovalActivity palm = open();
		// MyFlowActivity is reached without checking a radio button, so it is already created when
		// the screen opens.
		Activity mine = palm.getLocalActivityManager().getActivity("MyFlowActivity");
		waitRows(list(mine), 2);
		clickRow(list(mine), 0);
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(ReportMyFlowDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The fields travel as a serializable list in "formFieldBean", so the value can be checked
		// in the Intent before the detail is built.
		List<?> fields = (List<?>) intent.getSerializableExtra("formFieldBean");
		assertEquals("回老家办事", ((ApprovedFromFieldBean) fields.get(0)).getTemplateFieldValue());
		ReportMyFlowDetailActivity flowDetail = Robolectric.buildActivity(ReportMyFlowDetailActivity.class, intent).setup().get();
		assertEquals("审批详情", ((TextView) flowDetail.findViewById(R.id.titleText)).getText().toString());
		LinearLayout shown = (LinearLayout) ((LinearLayout) flowDetail.findViewById(R.id.templateFieldLayout)).getChildAt(0);
		assertEquals("回老家办事", ((EditText) shown.getChildAt(1)).getText().toString());

		((RadioGroup) palm.findViewById(R.id.approvalRg)).check(R.id.radio_lslc);
		Activity history = palm.getLocalActivityManager().getActivity("HistoryFlowActivity");
		waitRows(list(history), 1);
		clickRow(list(history), 0);
		intent = shadowOf(history).getNextStartedActivity();
		ReportHistoryFlowDetailActivity detail = Robolectric.buildActivity(ReportHistoryFlowDetailActivity.class, intent).setup().get();
		assertEquals("同意，注意身体", ((TextView) detail.findViewById(R.id.suggestionTv)).getText().toString());
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.templateFieldLayout);
		LinearLayout first = (LinearLayout) rows.getChildAt(0);
		// Each history row is a label with a trailing colon and a value EditText.
		assertEquals("请假事由:", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals("看病复查", ((EditText) first.getChildAt(1)).getText().toString());
		// The value EditText is disabled, so the history fields are read-only.
		assertTrue(!first.getChildAt(1).isEnabled());
	}
}

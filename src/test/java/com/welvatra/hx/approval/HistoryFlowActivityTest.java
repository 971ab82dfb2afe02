/*
 * Checks the history flow screen for user 2. The list loads the one already-approved form, and
 * clicking it opens the detail screen with that form's id. The detail's record list then shows the
 * approval result, opinion, approver and time. Each test starts a fresh server in setUp and stops
 * it in tearDown, so server data does not carry over between tests.
 */
package com.welvatra.hx.approval;

import static com.welvatra.hx.TestSupport.loginAs;
import static com.welvatra.hx.approval.ApprovalTestSupport.clickRow;
import static com.welvatra.hx.approval.ApprovalTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.approval.activity.HistoryFlowActivity;
import com.welvatra.hx.approval.activity.HistoryFlowDetailActivity;
import com.welvatra.stub.StubServer;

/**
 * 历史流程与审批记录
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFlowActivityTest {
	/**
	 * Local server for the approval actions; it is started before each test and stopped after it.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// Every request the activities make in this test runs under user 2's session.
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 历史流程只列已审批的单；点开看审批记录（通过、意见、审批人、时间）
	@Test
	public void historyRowShowsApprovalRecords() throws Exception {
		// setup() takes the activity through its creation lifecycle, which starts the list
		// request; waitRows then blocks until that request returns.
		HistoryFlowActivity history = Robolectric.buildActivity(HistoryFlowActivity.class,
				new Intent(TestSupport.context(), HistoryFlowActivity.class)).setup().get();
		ListView list = (ListView) history.findViewById(R.id.approvalDataLv);
		waitRows(list, 1);

		clickRow(list, 0);
		// getNextStartedActivity consumes the recorded intent, so it is read once and reused to
		// build the detail screen.
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(HistoryFlowDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen looks up its records by this extra, so it must carry the clicked
		// form's id.
		assertEquals("502", intent.getStringExtra("approvedFromId"));
		HistoryFlowDetailActivity detail = Robolectric.buildActivity(HistoryFlowDetailActivity.class, intent).setup().get();
		ListView records = (ListView) detail.findViewById(R.id.approvalDataLv);
		waitRows(records, 1);
		// The row is built straight from the adapter so its text fields can be read without a
		// layout pass.
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("通过", ((TextView) row.findViewById(R.id.approvalIsPassTv)).getText().toString());
		assertEquals("同意，注意身体", ((TextView) row.findViewById(R.id.approvalReasonTv)).getText().toString());
		assertEquals("李四", ((TextView) row.findViewById(R.id.sprTextV)).getText().toString());
		assertEquals("2026-01-20 15:00:00", ((TextView) row.findViewById(R.id.spsjTextV)).getText().toString());
	}
}

/*
 * Checks the approval tab host. The first tab is the own-flow list, and checking the other radio
 * buttons swaps in the pending list and then the history list. Each tab fetches its own data as
 * user 2. Tabs are found in the host's LocalActivityManager by id, so the ids used here must match
 * the ones the host registers.
 */
package com.welvatra.hx.approval;

import static com.welvatra.hx.TestSupport.loginAs;
import static com.welvatra.hx.approval.ApprovalTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.approval.activity.HistoryFlowActivity;
import com.welvatra.hx.approval.activity.MyApprovalActivity;
import com.welvatra.hx.approval.activity.MyFlowActivity;
import com.welvatra.hx.approval.activity.PalmApprovalActivity;
import com.welvatra.stub.StubServer;

/**
 * 移动审批的三个标签
 */
@RunWith(RobolectricTestRunner.class)
public class PalmApprovalActivityTest {
	/**
	 * Local server behind all three tabs; each test gets a new one.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 默认显示我的流程；切到我的审批、历史流程，各自载入自己的列表
	@Test
	public void tabsShowMyFlowsAwaitingAndHistory() throws Exception {
		Intent intent = new Intent(TestSupport.context(), PalmApprovalActivity.class);
		PalmApprovalActivity palm = Robolectric.buildActivity(PalmApprovalActivity.class, intent).setup().get();

		// The default tab is read right after setup, before any radio button is checked.
		Activity tab = palm.getLocalActivityManager().getActivity("MyFlowActivity");
		assertTrue(tab instanceof MyFlowActivity);
		// 张三的两张单（审批中、已通过）
		waitRows((ListView) tab.findViewById(R.id.approvalDataLv), 2);

		((RadioGroup) palm.findViewById(R.id.approvalRg)).check(R.id.radio_wdsp);
		tab = palm.getLocalActivityManager().getActivity("MyApprovalActivity");
		assertTrue(tab instanceof MyApprovalActivity);
		// User 2 approves nothing, so the pending list settles at zero rows; waitRows still waits
		// for the loading dialog to close, so an empty adapter seen before the load ends cannot
		// pass early.
		waitRows((ListView) tab.findViewById(R.id.approvalDataLv), 0);

		((RadioGroup) palm.findViewById(R.id.approvalRg)).check(R.id.radio_lslc);
		tab = palm.getLocalActivityManager().getActivity("HistoryFlowActivity");
		assertTrue(tab instanceof HistoryFlowActivity);
		ListView history = (ListView) tab.findViewById(R.id.approvalDataLv);
		waitRows(history, 1);
		// The count is asserted once more after waitRows to make the single expected history row
		// explicit.
		assertEquals(1, history.getAdapter().getCount());
	}
}

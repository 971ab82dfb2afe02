/*
 * Covers the approver's pending list. Opening a row starts the detail screen for a result, and the
 * opinion comes back from the text editor screen. Approving or rejecting then updates both the
 * list and the server's stored form and record. Results between screens are handed over by hand
 * through receiveResult. The second test switches the session between users mid-flow to check that
 * the server alone decides who may approve.
 */
package com.welvatra.hx.approval;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static com.welvatra.hx.approval.ApprovalTestSupport.clickRow;
import static com.welvatra.hx.approval.ApprovalTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.approval.activity.MyApprovalActivity;
import com.welvatra.hx.approval.activity.MyApprovalDetailActivity;
import com.welvatra.hx.approval.activity.TemplateContnetActivity;
import com.welvatra.stub.StubServer;

/**
 * 我的审批：通过或拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class MyApprovalActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens the pending list and waits until it holds exactly the given number of rows.
	 */
	private MyApprovalActivity openList(int rows) throws Exception {
		MyApprovalActivity list = Robolectric.buildActivity(MyApprovalActivity.class,
				new Intent(TestSupport.context(), MyApprovalActivity.class)).setup().get();
		waitRows((ListView) list.findViewById(R.id.approvalDataLv), rows);
		return list;
	}

	/** 点第一行，打开审批详情 */
	private MyApprovalDetailActivity openFirst(MyApprovalActivity list, Intent[] opened) {
		// Clicks the first row of the pending list.
		clickRow((ListView) list.findViewById(R.id.approvalDataLv), 0);
		// The row starts the detail for a result; the intent is kept in opened[0] so the caller
		// can later send the detail's result back to the list against the same request.
		opened[0] = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MyApprovalDetailActivity.class, opened[0]).setup().get();
	}

	// 李四填审批意见、通过 → 服务器记下，单从他的列表中消失（重新打开也不再列出）
	@Test
	public void approveWithOpinionRemovesFromList() throws Exception {
		// User 3 is the approver of form 501 in the server data, which is why the list holds one
		// row.
		loginAs("3", "lisi");
		MyApprovalActivity list = openList(1);
		Intent[] opened = new Intent[1];
		final MyApprovalDetailActivity detail = openFirst(list, opened);
		assertEquals("张三", ((TextView) detail.findViewById(R.id.sqrTextV)).getText().toString());

		// 审批意见
		detail.findViewById(R.id.contentBtn).performClick();
		// The opinion button starts the editor for a result; the same intent is passed to
		// receiveResult so the detail can match the answer to its request.
		Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		TemplateContnetActivity editor = Robolectric.buildActivity(TemplateContnetActivity.class, editIntent).setup().get();
		((EditText) editor.findViewById(R.id.editTextPopUp)).setText("同意");
		editor.findViewById(R.id.buttonYes).performClick();
		// The editor finishes with result code 3; the detail receives exactly that code together
		// with the editor's result intent, which carries the typed text.
		assertEquals(3, shadowOf(editor).getResultCode());
		shadowOf(detail).receiveResult(editIntent, 3, shadowOf(editor).getResultIntent());

		detail.findViewById(R.id.titleRightBtn).performClick();
		// Approval is asynchronous: the detail finishes only after the server answers, so the test
		// idles until then before reading the result code.
		idleUntil(() -> detail.isFinishing());
		assertEquals(5, shadowOf(detail).getResultCode());
		// Passing result code 5 back to the list makes it drop the approved row, taking its count
		// from 1 to 0.
		shadowOf(list).receiveResult(opened[0], 5, null);
		assertEquals(0, ((ListView) list.findViewById(R.id.approvalDataLv)).getAdapter().getCount());

		// The server store is checked directly: the form must show 已通过, and its record must have
		// isPass 0 and the typed opinion.
		JSONObject form = server.getStore().find("approvedForms", "id", "501");
		assertEquals("已通过", form.getString("approvedStatus"));
		JSONObject record = server.getStore().findAll("approvedRecords", "approvedFromId", "501").get(0);
		assertEquals("0", record.getString("isPass"));
		assertEquals("同意", record.getString("reason"));
		// 规则：审批后不再出现在审批人的列表中
		MyApprovalActivity again = openList(0);
		assertEquals(0, ((ListView) again.findViewById(R.id.approvalDataLv)).getAdapter().getCount());
	}

	// 拒绝记为不通过；非审批人提交审批被服务器拒绝，页面留着并提示失败
	@Test
	public void rejectRecordsNotPassedAndOthersAreRefused() throws Exception {
		loginAs("3", "lisi");
		Intent[] opened = new Intent[1];
		final MyApprovalDetailActivity detail = openFirst(openList(1), opened);
		// 审批前换成张三（非审批人）的会话
		loginAs("2", "zhangsan");
		detail.findViewById(R.id.titleRightBtn1).performClick();
		// The refusal appears only as a toast; the detail stays open and the form stays 审批中, so
		// nothing was written.
		idleUntil(() -> "数据上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		assertEquals("审批中", server.getStore().find("approvedForms", "id", "501").getString("approvedStatus"));

		loginAs("3", "lisi");
		// Back as user 3, the same reject button succeeds: the form becomes 未通过 and its first
		// record has isPass 1, the reverse of the 0 written on approval.
		detail.findViewById(R.id.titleRightBtn1).performClick();
		idleUntil(() -> detail.isFinishing());
		assertTrue(detail.isFinishing());
		assertEquals("未通过", server.getStore().find("approvedForms", "id", "501").getString("approvedStatus"));
		List<JSONObject> records = server.getStore().findAll("approvedRecords", "approvedFromId", "501");
		assertEquals("1", records.get(0).getString("isPass"));
	}
}

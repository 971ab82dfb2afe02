/*
 * Follows a report from template to approver. NewDrActivity hosts its tabs as local activities;
 * the template tab loads the templates and lists them, and a child click opens the template form.
 * Filling its four fields and submitting saves an approved form with its field rows. The history
 * screen is then switched to its history tab, which must list one row. Finally user 3 opens the
 * awaiting list and the detail, which draws each field as two child views.
 */
package com.welvatra.hx.newdr;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static com.welvatra.hx.approval.ApprovalTestSupport.clickChild;
import static com.welvatra.hx.approval.ApprovalTestSupport.clickRow;
import static com.welvatra.hx.approval.ApprovalTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.approval.activity.HistoryFlowActivity;
import com.welvatra.hx.approval.activity.MyApprovalActivity;
import com.welvatra.hx.approval.activity.MyApprovalDetailActivity;
import com.welvatra.hx.newdr.activity.NewDrActivity;
import com.welvatra.hx.newdr.activity.NewDrHistoryActivity;
import com.welvatra.hx.newdr.activity.NewDrTemplateActivity;
import com.welvatra.hx.newdr.activity.NewDrTemplateDetailActivity;
import com.welvatra.stub.StubServer;

/**
 * 新建上报与其历史
 */
@RunWith(RobolectricTestRunner.class)
public class NewDrActivityTest {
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

	// 新装的应用打开新建上报，模板列表同步审批模板并列出；按模板填写发起，内容为“同意”；
	// 历史页列出已审批的单；审批人打开这张单看到各字段
	@Test
	public void newReportFromTemplateIsSubmittedAndHistoryLists() throws Exception {
		NewDrActivity newDr = Robolectric.buildActivity(NewDrActivity.class,
				new Intent(TestSupport.context(), NewDrActivity.class)).setup().get();
		// The tab is a child activity held by LocalActivityManager and looked up by its id string.
		Activity tab = newDr.getLocalActivityManager().getActivity("NewDrTemplateActivity");
		assertTrue(tab instanceof NewDrTemplateActivity);
		ExpandableListView templates = (ExpandableListView) tab.findViewById(R.id.templateDataExpandLv);
		waitRows(templates, 2);
		assertEquals(2, templates.getAdapter().getCount());
		// Opens the first child of the first group.
		clickChild(templates, 0, 0);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		NewDrTemplateDetailActivity form = Robolectric.buildActivity(NewDrTemplateDetailActivity.class, intent).setup().get();
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.templateFieldLayout);
		assertEquals(4, fields.getChildCount());
		for (int i = 0; i < fields.getChildCount(); i++) {
			((EditText) ((LinearLayout) fields.getChildAt(i)).getChildAt(1)).setText("值" + i);
		}
		form.findViewById(R.id.titleRightBtn).performClick();
		// The success toast marks the end of the asynchronous upload, so the store is read only
		// after it appears.
		idleUntil(() -> "数据上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The saved form is found by its content "同意", which the form sends on submit.
		JSONObject saved = server.getStore().find("approvedForms", "approvaltContent", "同意");
		assertEquals("101", saved.getString("approvaltTemplateId"));
		// Each of the four typed fields must be stored as a row linked to the form through
		// approvedFromId.
		assertEquals(4, server.getStore().findAll("approvedFormFields", "approvedFromId", saved.getString("id")).size());

		NewDrHistoryActivity history = Robolectric.buildActivity(NewDrHistoryActivity.class,
				new Intent(TestSupport.context(), NewDrHistoryActivity.class)).setup().get();
		((RadioGroup) history.findViewById(R.id.approvalRg)).check(R.id.radio_lslc);
		Activity historyTab = history.getLocalActivityManager().getActivity(HistoryFlowActivity.class.getName());
		assertTrue(historyTab instanceof HistoryFlowActivity);
		waitRows((ListView) historyTab.findViewById(R.id.approvalDataLv), 1);

		// 审批人李四打开这张单：字段按模板字段的类型画出（事由、日期、类型、附件各两个子 View）
		loginAs("3", "lisi");
		MyApprovalActivity awaiting = Robolectric.buildActivity(MyApprovalActivity.class,
				new Intent(TestSupport.context(), MyApprovalActivity.class)).setup().get();
		ListView list = (ListView) awaiting.findViewById(R.id.approvalDataLv);
		waitRows(list, 2);
		clickRow(list, 0);
		MyApprovalDetailActivity detail = Robolectric.buildActivity(MyApprovalDetailActivity.class,
				shadowOf(awaiting).getNextStartedActivityForResult().intent).setup().get();
		LinearLayout shown = (LinearLayout) detail.findViewById(R.id.templateFieldLayout);
		// Four fields drawn with two child views each give eight children.
		assertEquals(8, shown.getChildCount());
		// The first field must show the first value typed into the form.
		assertEquals("值0", ((EditText) ((LinearLayout) shown.getChildAt(0)).getChildAt(1)).getText().toString());
	}
}

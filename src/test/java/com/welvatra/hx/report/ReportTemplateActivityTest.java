/*
 * Drives the report flow end to end under Robolectric against a stub server: from the my-flow list
 * it opens the report template list, picks the first template, fills the form, a detail sub-form
 * and the content popup, then submits and checks what the server stored. Each screen is built from
 * the Intent the previous screen started rather than being launched. Results from sub-screens are
 * handed back by hand with receiveResult, so the order of clicks and hand-offs follows the real
 * navigation. setUp starts the server and logs in before the test, and tearDown stops the server.
 */
package com.welvatra.hx.report;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static com.welvatra.hx.approval.ApprovalTestSupport.clickChild;
import static com.welvatra.hx.approval.ApprovalTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.approval.db.TemplateDb;
import com.welvatra.hx.report.activity.ReportMyFlowActivity;
import com.welvatra.hx.report.activity.ReportTemplateActivity;
import com.welvatra.hx.report.activity.ReportTemplateContnetActivity;
import com.welvatra.hx.report.activity.ReportTemplateDetailActivity;
import com.welvatra.hx.report.activity.ReportTemplateFieldActivity;
import com.welvatra.stub.StubServer;

/**
 * 上报模板同步、填报发起
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTemplateActivityTest {
	/**
	 * Started in setUp; its store is read after submission to find the saved form and its field
	 * rows.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		// Stopped after every test, so each test starts from the server that setUp created.
		server.stop();
	}

	// 从我的流程“发起”进上报模板（存入上报自己的表，审批模板表不动）；填日报各字段、明细、内容 → 发起
	@Test
	public void reportFromTemplateIsSubmitted() throws Exception {
		ReportMyFlowActivity mine = Robolectric.buildActivity(ReportMyFlowActivity.class,
				new Intent(TestSupport.context(), ReportMyFlowActivity.class)).setup().get();
		// The my-flow list must be loaded before the title button is used; waitRows is given 2
		// rows for it.
		waitRows((ListView) mine.findViewById(R.id.approvalDataLv), 2);
		// The title right button starts the template list; that Intent is taken from the shadow
		// and used to build the next activity.
		mine.findViewById(R.id.titleRightBtn).performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		ReportTemplateActivity templates = Robolectric.buildActivity(ReportTemplateActivity.class, intent).setup().get();
		ExpandableListView groups = (ExpandableListView) templates.findViewById(R.id.templateDataExpandLv);
		waitRows(groups, 1);
		// Report templates are stored apart from approval templates, so TemplateDb's type query
		// stays empty even after the report list has loaded.
		assertEquals(0, new TemplateDb(templates).queryTemplateType().size());

		// First child of the first group; the Intent it starts must target the detail form.
		clickChild(groups, 0, 0);
		intent = shadowOf(templates).getNextStartedActivity();
		assertEquals(ReportTemplateDetailActivity.class.getName(), intent.getComponent().getClassName());
		final ReportTemplateDetailActivity form = Robolectric.buildActivity(ReportTemplateDetailActivity.class, intent).setup().get();
		// Each field row is a LinearLayout whose second child is the EditText; rows 0 and 2 are
		// filled and later read back by field name.
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.templateFieldLayout);
		((EditText) ((LinearLayout) fields.getChildAt(0)).getChildAt(1)).setText("走访客户");
		((EditText) ((LinearLayout) fields.getChildAt(2)).getChildAt(1)).setText("写周报");

		form.findViewById(R.id.templateDetialBtn).performClick();
		// The detail sub-form is started for a result; the test builds it from that Intent and
		// later feeds its result back to form.
		Intent fieldIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		ReportTemplateFieldActivity detail = Robolectric.buildActivity(ReportTemplateFieldActivity.class, fieldIntent).setup().get();
		LinearLayout detailFields = (LinearLayout) detail.findViewById(R.id.templateFieldLayout);
		((EditText) ((LinearLayout) detailFields.getChildAt(0)).getChildAt(1)).setText("无");
		detail.findViewById(R.id.titleRightBtn).performClick();
		// Without this hand-off the form never receives the detail value, and the third field
		// assertion would find no value.
		shadowOf(form).receiveResult(fieldIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

		form.findViewById(R.id.contentBtn).performClick();
		Intent contentIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		ReportTemplateContnetActivity content = Robolectric.buildActivity(ReportTemplateContnetActivity.class, contentIntent).setup().get();
		((EditText) content.findViewById(R.id.editTextPopUp)).setText("请审阅");
		content.findViewById(R.id.buttonYes).performClick();
		// The content popup's result carries the text that is later stored as approvaltContent.
		shadowOf(form).receiveResult(contentIntent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());

		form.findViewById(R.id.titleRightBtn).performClick();
		// Submission is not finished when the click returns; the store is read only once the form
		// is finishing.
		idleUntil(() -> form.isFinishing());

		// The form is found by its template id, and its fields by the form's own id, then
		// collected into a name-to-value map.
		JSONObject saved = server.getStore().find("approvedForms", "approvaltTemplateId", "301");
		assertNotNull(saved);
		assertEquals("请审阅", saved.getString("approvaltContent"));
		assertEquals("3", saved.getString("approverUserId"));
		Map<String, String> values = new HashMap<String, String>();
		for (JSONObject field : server.getStore().findAll("approvedFormFields", "approvedFromId", saved.getString("id"))) {
			values.put(field.getString("templateFieldName"), field.getString("templateFieldValue"));
		}
		assertEquals("走访客户", values.get("今日工作"));
		// 最后一个字段也发出（原先循环少算一行）
		assertEquals("写周报", values.get("明日计划"));
		// The value typed in the detail sub-form ends up among the same field rows as the main
		// form's values.
		assertEquals("无", values.get("问题"));
	}
}

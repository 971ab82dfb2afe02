/*
 * Tests approval templates: syncing them from the stub into TemplateDb, filling the generated form
 * with fields, detail rows and attachments, and submitting it. openTemplates goes through
 * MyFlowActivity's start button and waits for the template list, so every test begins with synced
 * templates. Child screens are driven by taking the intent that was started, building that
 * activity by hand and handing its result back with receiveResult.
 */
package com.welvatra.hx.approval;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static com.welvatra.hx.approval.ApprovalTestSupport.clickChild;
import static com.welvatra.hx.approval.ApprovalTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.approval.activity.ApprovalTemplateActivity;
import com.welvatra.hx.approval.activity.ApprovalTemplateDetailActivity;
import com.welvatra.hx.approval.activity.ApprovalTemplateFieldActivity;
import com.welvatra.hx.approval.activity.MyApprovalActivity;
import com.welvatra.hx.approval.activity.MyFlowActivity;
import com.welvatra.hx.approval.db.TemplateDb;
import com.welvatra.stub.StubServer;

/**
 * 模板同步、填单（明细、附件）发起
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTemplateActivityTest {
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

	/** 从我的流程的“发起”打开模板页，等模板同步完 */
	private ApprovalTemplateActivity openTemplates() throws Exception {
		// The two flows the stub holds for this user must load before the start button is pressed.
		MyFlowActivity flows = Robolectric.buildActivity(MyFlowActivity.class,
				new Intent(TestSupport.context(), MyFlowActivity.class)).setup().get();
		waitRows((ListView) flows.findViewById(R.id.approvalDataLv), 2);
		flows.findViewById(R.id.titleRightBtn).performClick();
		// The start button uses startActivityForResult, so the intent comes from that queue and
		// the template screen is built from it.
		Intent intent = shadowOf(flows).getNextStartedActivityForResult().intent;
		assertEquals(ApprovalTemplateActivity.class.getName(), intent.getComponent().getClassName());
		ApprovalTemplateActivity templates = Robolectric.buildActivity(ApprovalTemplateActivity.class, intent).setup().get();
		// Waits for two rows in the expandable template list, so the sync has finished before the
		// screen is returned.
		waitRows((ExpandableListView) templates.findViewById(R.id.templateDataExpandLv), 2);
		return templates;
	}

	// 同步模板；请假申请填日期、类型、明细、两个附件，事由未填先被拒，填上再发起 → 附件从第一个重新上传后发起；
	// 出现在我的流程与审批人（李四）的列表中
	@Test
	public void filledFormWithDetailAndAttachmentIsSubmitted() throws Exception {
		ApprovalTemplateActivity templates = openTemplates();
		// 本地表存下了模板字段
		assertEquals(3, new TemplateDb(templates).queryTemplateField("102").size());
		// Opens the first template in the first group, which the form checks below treat as the
		// leave request.
		clickChild((ExpandableListView) templates.findViewById(R.id.templateDataExpandLv), 0, 0);
		Intent intent = shadowOf(templates).getNextStartedActivity();
		final ApprovalTemplateDetailActivity form = Robolectric.buildActivity(ApprovalTemplateDetailActivity.class, intent).setup().get();

		LinearLayout fields = (LinearLayout) form.findViewById(R.id.templateFieldLayout);
		// 事由、日期、类型、附件，各占两个子 View
		assertEquals(8, fields.getChildCount());
		((EditText) ((LinearLayout) fields.getChildAt(2)).getChildAt(1)).setText("2026-03-01");
		// Field container 4 holds the type field; its second child is the RadioGroup, and the
		// third of its three buttons is checked.
		RadioGroup types = (RadioGroup) ((LinearLayout) fields.getChildAt(4)).getChildAt(1);
		assertEquals(3, types.getChildCount());
		((RadioButton) types.getChildAt(2)).setChecked(true);

		// 明细
		form.findViewById(R.id.templateDetialBtn).performClick();
		// The detail button also starts for a result; its intent builds the detail field screen.
		Intent fieldIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		ApprovalTemplateFieldActivity detail = Robolectric.buildActivity(ApprovalTemplateFieldActivity.class, fieldIntent).setup().get();
		LinearLayout detailFields = (LinearLayout) detail.findViewById(R.id.templateFieldLayout);
		((EditText) ((LinearLayout) detailFields.getChildAt(0)).getChildAt(1)).setText("交给李四");
		detail.findViewById(R.id.titleRightBtn).performClick();
		// The detail screen's result code and intent are handed to the form by hand, after which
		// the form lists one detail row.
		shadowOf(form).receiveResult(fieldIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(1, ((ListView) form.findViewById(R.id.templateFieldLv)).getAdapter().getCount());

		// 附件：添加附件 → 其他文件，两个（本地副本以毫秒时间命名，隔几毫秒再加）
		String[][] attachments = { { "note.pdf", "%PDF-1.4 假条" }, { "plan.doc", "交接计划" } };
		// Each attachment file is written to the cache, then added through the attachment menu and
		// returned to the form as a file URI.
		for (String[] attachment : attachments) {
			File file = new File(TestSupport.context().getCacheDir(), attachment[0]);
			FileOutputStream out = new FileOutputStream(file);
			out.write(attachment[1].getBytes("UTF-8"));
			out.close();
			// The short pause keeps the two local copies from being made in the same millisecond
			// and getting the same name.
			Thread.sleep(5);
			((LinearLayout) fields.getChildAt(6)).getChildAt(1).performClick();
			ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.attachmentOperateList);
			// Menu position 2 is the other-files entry the existing comment refers to.
			menu.performItemClick(null, 2, 2);
			Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
			shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		}

		// 事由未填：附件传完后提示，不发起；填上再发起
		form.findViewById(R.id.titleRightBtn).performClick();
		// The warning appears only after the attachments are uploaded, so the toast is polled. The
		// server still holds just the two earlier forms, so nothing was submitted.
		idleUntil(() -> "请填写完整信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.getStore().table("approvedForms").size());
		((EditText) ((LinearLayout) fields.getChildAt(0)).getChildAt(1)).setText("回家");
		form.findViewById(R.id.titleRightBtn).performClick();
		// The form finishing means the submit went through; the success toast is checked next.
		idleUntil(() -> form.isFinishing());
		assertEquals("数据上传成功", ShadowToast.getTextOfLatestToast());

		// 服务器：新单交给李四，字段含明细与附件地址，附件已存
		JSONObject saved = null;
		// The new form is taken to be the one whose id does not start with "50", the prefix the
		// test expects of the forms already in the store; if several match, the last one wins.
		for (JSONObject row : server.getStore().findAll("approvedForms", "applicantUserId", "2")) {
			if (!row.getString("id").startsWith("50")) {
				saved = row;
			}
		}
		assertNotNull(saved);
		// The form must be routed to user "3", the same user who later sees it in the approval
		// list.
		assertEquals("3", saved.getString("approverUserId"));
		Map<String, String> values = new HashMap<String, String>();
		for (JSONObject field : server.getStore().findAll("approvedFormFields", "approvedFromId", saved.getString("id"))) {
			values.put(field.getString("templateFieldName"), field.getString("templateFieldValue"));
		}
		assertEquals("回家", values.get("请假事由"));
		assertEquals("年假", values.get("请假类型"));
		assertEquals("交给李四", values.get("交接事项"));
		// 每个附件存的是它自己的内容
		JSONArray files = new JSONArray(values.get("附件"));
		// The attachment field's value is a JSON array in the order the files were added.
		assertEquals(2, files.length());
		for (int i = 0; i < attachments.length; i++) {
			JSONObject file = files.getJSONObject(i);
			assertEquals(attachments[i][0], file.getString("fileOriginalName"));
			// Each stored file must hold its own source text, so a copy that overwrote another
			// would fail here.
			assertEquals(attachments[i][1], new String(server.getStore().getFile(file.getString("fileUrl")), "UTF-8"));
		}

		// 规则：发起的单出现在我的流程和审批人的我的审批中
		MyFlowActivity flows = Robolectric.buildActivity(MyFlowActivity.class,
				new Intent(TestSupport.context(), MyFlowActivity.class)).setup().get();
		// Three rows means the new form was added to the two earlier flows.
		waitRows((ListView) flows.findViewById(R.id.approvalDataLv), 3);
		// The session switches to user "3" so the approval list is loaded as the approver.
		loginAs("3", "lisi");
		MyApprovalActivity awaiting = Robolectric.buildActivity(MyApprovalActivity.class,
				new Intent(TestSupport.context(), MyApprovalActivity.class)).setup().get();
		ListView list = (ListView) awaiting.findViewById(R.id.approvalDataLv);
		waitRows(list, 2);
		assertEquals(2, list.getAdapter().getCount());
	}

	// 相册、其他文件选中的内容没有本地路径（如云端图片）：不闪退，也不加附件
	@Test
	public void pickedContentWithoutLocalPathAddsNoAttachment() throws Exception {
		ApprovalTemplateActivity templates = openTemplates();
		clickChild((ExpandableListView) templates.findViewById(R.id.templateDataExpandLv), 0, 0);
		ApprovalTemplateDetailActivity form = Robolectric.buildActivity(ApprovalTemplateDetailActivity.class,
				shadowOf(templates).getNextStartedActivity()).setup().get();
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.templateFieldLayout);
		// Menu items 1 and 2, the gallery and other-files entries, each get back a content URI
		// that has no file path behind it.
		for (int item = 1; item <= 2; item++) {
			((LinearLayout) fields.getChildAt(6)).getChildAt(1).performClick();
			ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.attachmentOperateList);
			menu.performItemClick(null, item, item);
			Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
			shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		}
		// Field container 7 holds the attachment list, and its adapter must stay empty after both
		// picks.
		assertEquals(0, ((AdapterView<?>) ((RelativeLayout) fields.getChildAt(7)).getChildAt(0)).getAdapter().getCount());
	}

	// 未填完整（事由为空）不发起；再次同步只取更新过的模板，本地改名而不重复
	@Test
	public void incompleteFormIsNotSentAndResyncUpdatesTemplates() throws Exception {
		ApprovalTemplateActivity templates = openTemplates();
		clickChild((ExpandableListView) templates.findViewById(R.id.templateDataExpandLv), 0, 0);
		ApprovalTemplateDetailActivity form = Robolectric.buildActivity(ApprovalTemplateDetailActivity.class,
				shadowOf(templates).getNextStartedActivity()).setup().get();
		// Submitting the untouched form is refused at once with a toast, without waiting for any
		// upload.
		form.findViewById(R.id.titleRightBtn).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.getStore().table("approvedForms").size());

		// The test edits the stored template row in place and raises its updateDate, so the next
		// sync sees it as newer than the local copy.
		JSONObject template = server.getStore().find("approvalTemplates", "templateId", "101");
		template.put("templateName", "请假申请（新）");
		template.put("updateDate", "2026-03-01 08:00:00");
		openTemplates();
		TemplateDb db = new TemplateDb(TestSupport.context());
		// Only one template remains under this key, so the updated template replaced the old row
		// instead of being added beside it.
		assertEquals(1, db.queryTemplate("1").size());
		assertEquals("请假申请（新）", db.queryTemplate("1").get(0).getTemplateName());
		// The local maximum update time moves to the edited updateDate, which is what the next
		// sync compares against.
		assertEquals("2026-03-01 08:00:00", db.queryMaxTemplateTime());
	}
}

/*
 * Tests the applicant's own flow list and its detail screen. The first row opens the detail, which
 * shows the approver, the field rows and an attachment grid. Clicking the attachment downloads the
 * file into Constants.SAVE_IMAGE_PATH, and a view intent then opens it. The attachment is added to
 * the server store before the activity is built, so it is already there when the detail loads its
 * fields.
 */
package com.welvatra.hx.approval;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static com.welvatra.hx.approval.ApprovalTestSupport.clickRow;
import static com.welvatra.hx.approval.ApprovalTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.approval.activity.MyFlowActivity;
import com.welvatra.hx.approval.activity.MyFlowDetailActivity;
import com.welvatra.hx.common.Constants;
import com.welvatra.stub.StubServer;

/**
 * 我的流程与其详情
 */
@RunWith(RobolectricTestRunner.class)
public class MyFlowActivityTest {
	/**
	 * Local server for the flow actions and stored files; it is replaced for every test.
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

	// 列出本人发起的单（新的在前），点开看审批人、字段与附件；点附件下载后打开
	@Test
	public void myFlowRowOpensItsFields() throws Exception {
		// 单 501 带一个已上传的附件
		server.getStore().putFile("upload/approval_path/9.pdf", "%PDF-1.4".getBytes("UTF-8"));
		// The field value is a JSON array of file entries. Its fileUrl must match the path stored
		// by putFile so the download finds the bytes, and its fileOriginalName becomes the local
		// file name checked below.
		server.getStore().table("approvedFormFields").add(new JSONObject().put("id", "603").put("approvedFromId", "501")
				.put("templateFieldName", "附件").put("templateFieldType", "f").put("templateFieldNameIsShow", "0")
				.put("isDetailed", "0").put("templateFieldValue",
						"[{\"fileExt\":\"pdf\",\"fileOriginalName\":\"假条.pdf\",\"fileUrl\":\"upload/approval_path/9.pdf\"}]"));
		MyFlowActivity flows = Robolectric.buildActivity(MyFlowActivity.class,
				new Intent(TestSupport.context(), MyFlowActivity.class)).setup().get();
		ListView list = (ListView) flows.findViewById(R.id.approvalDataLv);
		// The list holds both of user 2's forms, and row 0 is the one still awaiting approval.
		waitRows(list, 2);
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.templateStateTv);
		assertEquals("审批中", state.getText().toString());

		clickRow(list, 0);
		Intent intent = shadowOf(flows).getNextStartedActivity();
		assertEquals(MyFlowDetailActivity.class.getName(), intent.getComponent().getClassName());
		final MyFlowDetailActivity detail = Robolectric.buildActivity(MyFlowDetailActivity.class, intent).setup().get();
		assertEquals("李四", ((TextView) detail.findViewById(R.id.sprTextV)).getText().toString());
		LinearLayout fields = (LinearLayout) detail.findViewById(R.id.templateFieldLayout);
		// Each field row is a horizontal pair: a label made of the name plus a colon, followed by
		// a text box holding the value.
		LinearLayout first = (LinearLayout) fields.getChildAt(0);
		assertEquals("请假事由:", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals("回老家办事", ((EditText) first.getChildAt(1)).getText().toString());
		// 两个字段各一行一条分隔线，附件一行一个附件栏
		assertEquals(6, fields.getChildCount());
		// The bar at index 5 wraps the GridView as its first child.
		GridView grid = (GridView) ((ViewGroup) fields.getChildAt(5)).getChildAt(0);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final File local = new File(Constants.SAVE_IMAGE_PATH, "假条.pdf");
		// The download runs in the background, so the test idles until the file exists and the
		// view intent has been started; peek leaves the intent for the next line to consume.
		idleUntil(() -> local.exists() && shadowOf(detail).peekNextStartedActivity() != null);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent points at the downloaded local file, not at the server path.
		assertEquals(Uri.fromFile(local), view.getData());
	}
}

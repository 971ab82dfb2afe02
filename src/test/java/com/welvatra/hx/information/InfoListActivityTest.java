/*
 * Tests the internal message inbox against the stub server: fetching and listing, switching boxes
 * through the title popup, opening a message with attachments, deleting by long press, and the
 * expired-session path. seedMessage places message records in the server store before the list
 * opens. openList waits until the title shows an inbox count, the sign that the fetch has
 * finished. Local state is checked through InformationService, which reads what the screens saved.
 */
package com.welvatra.hx.information;

import static com.welvatra.hx.information.InfoTestSupport.idleUntil;
import static com.welvatra.hx.information.InfoTestSupport.loginAs;
import static com.welvatra.hx.information.InfoTestSupport.seedMessage;
import static com.welvatra.hx.information.InfoTestSupport.syncContacts;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.activity.InfoBottomCenterActivity;
import com.welvatra.hx.information.activity.InfoDetailActivity;
import com.welvatra.hx.information.activity.InfoListActivity;
import com.welvatra.hx.information.activity.InfoReplyActivity;
import com.welvatra.hx.information.pojo.AttachmentBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.login.activity.TeLoginActivity;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.stub.StubServer;

/**
 * 信息列表与详情
 */
@RunWith(RobolectricTestRunner.class)
public class InfoListActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = InfoTestSupport.startServer();
		// User id 2 is the receiver in the seeded messages. Messages addressed to other ids must
		// not be listed.
		loginAs("2", "zhangsan");
		// 通讯录更新：列表按发件人取头像
		syncContacts();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private InfoListActivity openList() throws Exception {
		final InfoListActivity activity = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		// The title only gains its count once the fetch result is applied.
		idleUntil(() -> title(activity).startsWith("收件箱("));
		return activity;
	}

	private static String title(android.app.Activity activity) {
		return ((TextView) activity.findViewById(R.id.TitleText)).getText().toString();
	}

	private static ListView list(InfoListActivity activity) {
		return (ListView) activity.findViewById(R.id.refreshListView);
	}

	// 取回新信息 → 收件箱列出；切换到已发送、草稿箱
	@Test
	public void fetchListsInboxAndSwitchesBoxes() throws Exception {
		seedMessage(server, "501", "3", "李四", "2", "周会通知", "周五开会", "2024-05-01 09:00:00");
		seedMessage(server, "502", "4", "王五", "2", "报表", "请查收", "2024-05-02 10:00:00");
		// This message is addressed to user 3, so it must not be counted; hence the expected title
		// 收件箱(2).
		seedMessage(server, "503", "4", "王五", "3", "不是给我的", "", "2024-05-03 10:00:00");
		InfoListActivity activity = openList();

		assertEquals("收件箱(2)", title(activity));
		// 列表第一行（表头之后）为最新的信息
		View first = list(activity).getAdapter().getView(1, null, list(activity));
		assertEquals("报表", ((TextView) first.findViewById(R.id.infoTitleTv)).getText().toString());
		assertEquals("王五", ((TextView) first.findViewById(R.id.userNameTv)).getText().toString());

		// 标题弹出框：已发送、草稿箱
		activity.findViewById(R.id.TitleText).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView popList = (ListView) popup.getContentView().findViewById(R.id.popWindowList);
		// The popup has three entries: inbox, sent and drafts. Positions 1 and 2 pick sent and
		// drafts.
		assertEquals(3, popList.getAdapter().getCount());
		popList.performItemClick(null, 1, 1);
		assertEquals("已发送(0)", title(activity));
		activity.findViewById(R.id.TitleText).performClick();
		// A new popup is shown on each title tap, so the list is looked up again.
		popList = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popWindowList);
		popList.performItemClick(null, 2, 2);
		assertEquals("草稿箱(0)", title(activity));
	}

	// 点收件箱的信息 → 取内容与附件，详情页显示；底部栏打开回复/转发
	@Test
	public void rowOpensDetailWithContentAndAttachments() throws Exception {
		// seedMessage hands back the stored record itself. Attachments added here are served to
		// the app, and the server's isRead change is read back from this same object.
		JSONObject msg = seedMessage(server, "601", "3", "李四", "2", "合同", "合同见附件", "2024-05-01 09:00:00");
		JSONObject attachment = new JSONObject();
		attachment.put("fileId", "77");
		attachment.put("fileName", "合同.pdf");
		attachment.put("fileUrl", "/upload/innermsg_file_path/77.pdf");
		attachment.put("fileExt", "pdf");
		attachment.put("fileSize", "10");
		msg.put("attachments", new JSONArray().put(attachment));
		msg.put("hasAttachment", "1");
		final InfoListActivity activity = openList();

		// Position 1 is the first message after the list's leading row.
		list(activity).performItemClick(null, 1, 1);
		// The detail is fetched before the detail screen starts, so the test waits for the intent.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detailIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, detailIntent).setup().get();
		assertEquals("合同", ((TextView) detail.findViewById(R.id.infoTitleTv)).getText().toString());
		assertEquals("合同见附件", ((TextView) detail.findViewById(R.id.infoContentTv)).getText().toString());
		assertEquals("李四", ((TextView) detail.findViewById(R.id.personNameTv)).getText().toString());
		ListView attachments = (ListView) detail.findViewById(R.id.attachmentListView);
		assertEquals(1, attachments.getAdapter().getCount());
		AttachmentBean bean = (AttachmentBean) attachments.getAdapter().getItem(0);
		assertEquals("合同.pdf", bean.getFileName());
		assertEquals("/upload/innermsg_file_path/77.pdf", bean.getFileUrl());
		// 服务器记为已读，本地内容已保存
		assertEquals("2", msg.getString("isRead"));
		// The locally saved copy now holds the content fetched for the detail.
		assertEquals("合同见附件", new InformationService(activity).queryInfoByType("0", 0).get(0).getContent());

		// 回复/转发 → 回复界面，收件人为发件人
		detail.findViewById(R.id.bottom_btn2).performClick();
		Intent centerIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(InfoBottomCenterActivity.class.getName(), centerIntent.getComponent().getClassName());
		InfoBottomCenterActivity center = Robolectric.buildActivity(InfoBottomCenterActivity.class, centerIntent).setup().get();
		center.findViewById(R.id.huifu).performClick();
		Intent replyIntent = shadowOf(center).getNextStartedActivity();
		assertEquals(InfoReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
		// The reply keeps the original sender's id, 3, as its recipient.
		assertEquals("3", ((InformationBean) replyIntent.getSerializableExtra("infoBean")).getSendUserId());
	}

	// 长按 → 确认删除 → 从列表与本地删除
	@Test
	public void longPressDeletesMessage() throws Exception {
		seedMessage(server, "701", "3", "李四", "2", "甲", "一", "2024-05-01 09:00:00");
		seedMessage(server, "702", "3", "李四", "2", "乙", "二", "2024-05-02 09:00:00");
		final InfoListActivity activity = openList();

		ListView listView = list(activity);
		// The listener is called directly with a null view. Only the position matters.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes asynchronously, and the title count dropping to 1 marks its end.
		idleUntil(() -> title(activity).equals("收件箱(1)"));

		assertEquals("收件箱(1)", title(activity));
		List<InformationBean> left = new InformationService(activity).queryInfoByType("0", 0);
		assertEquals(1, left.size());
		// Row 1 was the newer message, 乙, so 甲 is the one left.
		assertEquals("甲", left.get(0).getTitle());
	}

	// 服务器答 3（会话过期）→ 重新登录的对话框 → 登录界面
	@Test
	public void expiredSessionLeadsToLoginForm() throws Exception {
		// Id 999 is unknown to the stub, which answers with the expired-session code.
		loginAs("999", "nobody");
		final InfoListActivity activity = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		// 进度框也是 AlertDialog：等到过期提示出现
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("会话已过期请重新登录",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Confirming finishes the list and starts the login screen with sessionOverdue set to
		// true.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TeLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("sessionOverdue", false));
		assertTrue(activity.isFinishing());
	}
}

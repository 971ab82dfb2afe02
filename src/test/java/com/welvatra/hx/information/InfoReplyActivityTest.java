/*
 * Drives the reply and forward screens end to end against a stub server, then checks what the
 * server stored. Each test seeds one message in the logged-in user's inbox. openReplyForward then
 * walks the list, detail and bottom-bar screens: it takes each started intent from the Robolectric
 * shadow and builds the next activity from it. The reply or forward is filled in and sent, and the
 * test queries the server's innermsgs table or the local drafts. Every test gets a fresh server,
 * which tearDown stops.
 */
package com.welvatra.hx.information;

import static com.welvatra.hx.information.InfoTestSupport.idleUntil;
import static com.welvatra.hx.information.InfoTestSupport.loginAs;
import static com.welvatra.hx.information.InfoTestSupport.pick;
import static com.welvatra.hx.information.InfoTestSupport.seedMessage;
import static com.welvatra.hx.information.InfoTestSupport.syncContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.activity.InfoBottomCenterActivity;
import com.welvatra.hx.information.activity.InfoDetailActivity;
import com.welvatra.hx.information.activity.InfoListActivity;
import com.welvatra.hx.information.activity.InfoReplyActivity;
import com.welvatra.hx.information.activity.InfoSaveActivity;
import com.welvatra.hx.information.activity.InfoTransformActivity;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.stub.StubServer;

/**
 * 回复与转发：从信息详情的底部栏“回复/转发”打开
 */
@RunWith(RobolectricTestRunner.class)
public class InfoReplyActivityTest {
	/**
	 * The stub server is started fresh for each test; it holds the innermsgs table and the
	 * uploaded files that the assertions read.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = InfoTestSupport.startServer();
		// User "2" is the recipient of every seeded message, so the inbox that the list loads
		// holds exactly that one message.
		loginAs("2", "zhangsan");
		// 通讯录更新：办公室（管理员）> 市场部（张三、李四）、技术部（王五）
		syncContacts();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 收件箱第一条 → 详情 → 底部栏“回复/转发”界面 */
	private InfoBottomCenterActivity openReplyForward() throws Exception {
		final InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		// The list loads asynchronously; the title 收件箱(1) means the seeded message has arrived, so
		// the row click below lands on it.
		idleUntil(() -> ((TextView) list.findViewById(R.id.TitleText)).getText().toString().equals("收件箱(1)"));
		((ListView) list.findViewById(R.id.refreshListView)).performItemClick(null, 1, 1);
		// The click may start the detail screen later rather than at once, so the test waits until
		// a started intent is queued; peek leaves it in place for the get below.
		idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// getNextStartedActivity consumes the queued intent, so each screen's next intent is read
		// exactly once and handed straight to buildActivity.
		detail.findViewById(R.id.bottom_btn2).performClick();
		return Robolectric.buildActivity(InfoBottomCenterActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
	}

	// 回复（附件层的“照片”加一张照片）→ 服务器把回复及照片放进原发件人的收件箱
	@Test
	public void replyLandsInSenderInbox() throws Exception {
		// Message 601 goes from user "3" (李四) to user "2", so a reply should go back to user "3".
		seedMessage(server, "601", "3", "李四", "2", "周会", "周五开会", "2024-05-01 09:00:00");
		InfoBottomCenterActivity center = openReplyForward();
		center.findViewById(R.id.huifu).performClick();
		Intent replyIntent = shadowOf(center).getNextStartedActivity();
		assertEquals(InfoReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
		final InfoReplyActivity reply = Robolectric.buildActivity(InfoReplyActivity.class, replyIntent).setup().get();
		// The reply title is the original title with the 回复： prefix. The body comes prefilled, and
		// the next lines prepend 收到 to it. So the stored content should start with 收到 and still
		// contain 周五开会.
		assertEquals("回复：周会", ((EditText) reply.findViewById(R.id.infoThemeText)).getText().toString());
		EditText content = (EditText) reply.findViewById(R.id.infoContentText);
		content.setText("收到" + content.getText());
		File photo = InfoTestSupport.photo("team.jpg");
		// The attachment layer is opened first, and only then is its 照片 entry clicked.
		reply.findViewById(R.id.infoAddAttachmentBtn).performClick();
		reply.findViewById(R.id.fujian_zhaopian).performClick();
		Intent pick = shadowOf(reply).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answers the picker as if a gallery had returned the photo's file Uri; passing the same
		// intent lets the activity match its own request.
		shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// One grid entry shows the picked photo was accepted before sending.
		assertEquals(1, ((GridView) reply.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());
		reply.findViewById(R.id.title_rightBtnSend).performClick();
		// Sending is asynchronous; the test treats the activity finishing as the end of the send
		// before it reads the server.
		idleUntil(() -> reply.isFinishing());
		assertTrue(reply.isFinishing());

		// Only messages addressed to user "3" are read, so the seeded message to user "2" is not
		// counted.
		List<JSONObject> inbox = server.getStore().findAll("innermsgs", "receivedUserId", "3");
		assertEquals(1, inbox.size());
		assertEquals("回复：周会", inbox.get(0).getString("title"));
		// sendUserId "2" is the user logged in at setUp.
		assertEquals("2", inbox.get(0).getString("sendUserId"));
		assertTrue(inbox.get(0).getString("content").startsWith("收到"));
		assertTrue(inbox.get(0).getString("content").contains("周五开会"));
		JSONArray attachments = inbox.get(0).getJSONArray("attachments");
		assertEquals(1, attachments.length());
		// The stored name is the picked file's own name.
		assertEquals("team.jpg", attachments.getJSONObject(0).getString("fileName"));
	}

	// 回复时按返回键（按下、松开）→ 保存界面，回复界面等它的回答 → 存草稿
	@Test
	public void backKeyKeepsReplyOpenUntilSavedAsDraft() throws Exception {
		seedMessage(server, "601", "3", "李四", "2", "周会", "周五开会", "2024-05-01 09:00:00");
		InfoBottomCenterActivity center = openReplyForward();
		center.findViewById(R.id.huifu).performClick();
		InfoReplyActivity reply = Robolectric.buildActivity(InfoReplyActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		// Both the down and up events are dispatched, as a real key press would produce; only
		// after them is the save screen expected.
		reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent saveIntent = shadowOf(reply).getNextStartedActivity();
		assertEquals(InfoSaveActivity.class.getName(), saveIntent.getComponent().getClassName());
		// The reply screen stays open while the save screen is showing; it closes only when that
		// screen's answer arrives.
		assertFalse(reply.isFinishing());
		// Result code 1 is what InfoSaveActivity returns from its save button, as the write test
		// asserts; no data intent is needed.
		shadowOf(reply).receiveResult(saveIntent, 1, null);

		assertTrue(reply.isFinishing());
		// The draft is read back through InformationService with type "2" and 0, the same query
		// the write tests use for drafts.
		List<InformationBean> drafts = new InformationService(reply).queryInfoByType("2", 0);
		assertEquals(1, drafts.size());
		assertEquals("回复：周会", drafts.get(0).getTitle());
	}

	// 转发（带原附件）给另选的收件人 → 其收件箱有此信息及原附件
	@Test
	public void forwardCarriesOriginalAttachment() throws Exception {
		// seedMessage returns the seeded object, so the attachment fields can be added to it
		// afterwards.
		JSONObject msg = seedMessage(server, "701", "3", "李四", "2", "合同", "合同见附件", "2024-05-01 09:00:00");
		JSONObject attachment = new JSONObject();
		attachment.put("fileId", "77");
		attachment.put("fileName", "合同.pdf");
		attachment.put("fileUrl", "/upload/innermsg_file_path/77.pdf");
		attachment.put("fileExt", "pdf");
		attachment.put("fileSize", "3");
		msg.put("attachments", new JSONArray().put(attachment));
		msg.put("hasAttachment", "1");
		// The store key is the fileUrl without its leading slash, matching how the tests turn
		// fileUrl into a store path with substring(1).
		server.getStore().putFile("upload/innermsg_file_path/77.pdf", new byte[] { 1, 2, 3 });

		InfoBottomCenterActivity center = openReplyForward();
		center.findViewById(R.id.zhuanfa).performClick();
		Intent forwardIntent = shadowOf(center).getNextStartedActivity();
		assertEquals(InfoTransformActivity.class.getName(), forwardIntent.getComponent().getClassName());
		final InfoTransformActivity forward = Robolectric.buildActivity(InfoTransformActivity.class, forwardIntent)
				.setup().get();
		assertEquals("转发:合同", ((EditText) forward.findViewById(R.id.infoThemeText)).getText().toString());
		// The forward screen shows the original attachment in its grid without any picking.
		assertEquals(1, ((GridView) forward.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());

		// 选收件人：办公室 → 管理员
		pick(forward, "办公室", "管理员");
		// The recipients box shows the chosen name with surrounding whitespace, which trim
		// removes.
		assertEquals("管理员", ((EditText) forward.findViewById(R.id.infoRecipientsText)).getText().toString().trim());

		forward.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> forward.isFinishing());
		assertTrue(forward.isFinishing());

		// The test expects 管理员 to be user "1".
		List<JSONObject> inbox = server.getStore().findAll("innermsgs", "receivedUserId", "1");
		assertEquals(1, inbox.size());
		assertEquals("转发:合同", inbox.get(0).getString("title"));
		// 收到的信息写明的收件人是所选的人
		assertEquals("管理员", inbox.get(0).getString("receivedUser").trim());
		JSONArray attachments = inbox.get(0).getJSONArray("attachments");
		assertEquals(1, attachments.length());
		assertEquals("合同.pdf", attachments.getJSONObject(0).getString("fileName"));
		// The fileUrl is the same as the seeded one, so the forwarded message points at the
		// original server file.
		assertEquals("/upload/innermsg_file_path/77.pdf", attachments.getJSONObject(0).getString("fileUrl"));
		// 原发件人没有收到
		assertEquals(0, server.getStore().findAll("innermsgs", "receivedUserId", "3").size());
	}
}

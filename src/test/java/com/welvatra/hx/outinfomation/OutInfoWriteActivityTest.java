/*
 * Tests composing, replying to and forwarding outside mail. Each screen chain is followed by
 * reading the Intent an activity started and building the next activity from it. Results the
 * platform would normally deliver between screens, the chosen account and the picked attachment,
 * are passed back by hand with receiveResult, using the request Intent and the child's result
 * Intent. Each send is checked on the server store: the recipient's inbox f311 gains a second
 * mail, the sender's sent folder f212 keeps a copy, and attachments are read back from the store's
 * files. The draft test checks the local InformationService instead.
 */
package com.welvatra.hx.outinfomation;

import static com.welvatra.hx.outinfomation.MailTestSupport.clickRow;
import static com.welvatra.hx.outinfomation.MailTestSupport.idleUntil;
import static com.welvatra.hx.outinfomation.MailTestSupport.loginAs;
import static com.welvatra.hx.outinfomation.MailTestSupport.mailsIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.activity.InfoAttachmentOperateActivity;
import com.welvatra.hx.outinfomation.activity.EmailListListInfoActivity;
import com.welvatra.hx.outinfomation.activity.EmailSearchActivity;
import com.welvatra.hx.outinfomation.activity.EmailSetActivity;
import com.welvatra.hx.outinfomation.activity.OutBottomCenterActivity;
import com.welvatra.hx.outinfomation.activity.OutInfoReplyActivity;
import com.welvatra.hx.outinfomation.activity.OutInfoTransformActivity;
import com.welvatra.hx.outinfomation.activity.OutInfoWriteActivity;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.stub.StubServer;

/**
 * 写邮件：选邮箱、收件人与抄送、附件、发送；回复；转发
 */
@RunWith(RobolectricTestRunner.class)
public class OutInfoWriteActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = MailTestSupport.startServer();
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sets the field's text directly, so no key events are dispatched.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// 邮箱列表的写信按钮 → 选发信邮箱、填收件人与抄送、加一个 pdf → 发送；
	// 李四的收信箱收到带附件的一份，发信箱留一份
	@Test
	public void composeWithAccountAndAttachmentIsSent() throws Exception {
		EmailSetActivity accounts = MailTestSupport.openAccounts();
		// The compose button on the account list starts OutInfoWriteActivity with no account
		// chosen yet.
		accounts.findViewById(R.id.title_leftBtnSendRight).performClick();
		Intent writeIntent = shadowOf(accounts).getNextStartedActivity();
		assertEquals(OutInfoWriteActivity.class.getName(), writeIntent.getComponent().getClassName());
		final OutInfoWriteActivity write = Robolectric.buildActivity(OutInfoWriteActivity.class, writeIntent).setup().get();

		// 选邮箱
		write.findViewById(R.id.emailsetidlayout).performClick();
		// Tapping the account row starts EmailSearchActivity for a result; the request Intent is
		// kept so it can be paired with that result.
		Intent searchIntent = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(EmailSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
		EmailSearchActivity search = Robolectric.buildActivity(EmailSearchActivity.class, searchIntent).setup().get();
		((ListView) search.findViewById(R.id.emailsearchlistview)).performItemClick(null, 0, 0);
		assertEquals(200, shadowOf(search).getResultCode());
		shadowOf(write).receiveResult(searchIntent, 200, shadowOf(search).getResultIntent());
		assertEquals("张三工作邮箱", ((TextView) write.findViewById(R.id.emailsetidTvEt)).getText().toString());

		// 附件：其他文件
		File pdf = new File(MailTestSupport.context().getCacheDir(), "方案.pdf");
		FileOutputStream out = new FileOutputStream(pdf);
		out.write("%PDF-1.4".getBytes("UTF-8"));
		out.close();
		write.findViewById(R.id.infoAddAttachmentBtn).performClick();
		Intent operateIntent = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(InfoAttachmentOperateActivity.class.getName(), operateIntent.getComponent().getClassName());
		InfoAttachmentOperateActivity operate = Robolectric.buildActivity(InfoAttachmentOperateActivity.class, operateIntent)
				.setup().get();
		((ListView) operate.findViewById(R.id.infoOperateList)).performItemClick(null, 2, 2);
		Intent pick = shadowOf(operate).getNextStartedActivityForResult().intent;
		shadowOf(operate).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		// The operate screen's result is forwarded to the write screen with code 2, after which
		// the grid shows one attachment.
		shadowOf(write).receiveResult(operateIntent, 2, shadowOf(operate).getResultIntent());
		assertEquals(1, ((GridView) write.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());

		type(write, R.id.receiveremailaddress, "lisi@welvatra.com");
		type(write, R.id.caoreceiveremailaddress, "wangwu@example.com");
		type(write, R.id.infoThemeText, "方案评审");
		type(write, R.id.infoContentText, "请看附件");
		write.findViewById(R.id.title_rightBtnSend).performClick();
		// A successful send finishes the write screen, so the test waits for that before it
		// inspects the server.
		idleUntil(() -> write.isFinishing());
		assertTrue(write.isFinishing());

		List<JSONObject> inbox = mailsIn(server, "f311");
		assertEquals(2, inbox.size());
		// Index 1 is the new mail, placed after the one already in f311.
		JSONObject mail = inbox.get(1);
		assertEquals("方案评审", mail.getString("title"));
		// The sender address comes from the chosen account, since nothing typed on the page sets
		// it.
		assertEquals("zhangsan@welvatra.com", mail.getString("senderAddresses"));
		assertEquals("wangwu@example.com", mail.getString("cCAddresses"));
		assertEquals("请看附件", mail.getJSONArray("content").getString(0));
		JSONArray files = mail.getJSONArray("files");
		assertEquals("方案.pdf", files.getJSONObject(0).getString("fileName"));
		// The first character of fileUrl is dropped before the store lookup, and the stored bytes
		// must equal the bytes written to the pdf.
		assertEquals("%PDF-1.4", new String(server.getStore().getFile(files.getJSONObject(0).getString("fileUrl").substring(1)), "UTF-8"));
		// The sent folder f212 now holds two mails, one of them the copy of this send.
		assertEquals(2, mailsIn(server, "f212").size());
	}

	// 未选发信邮箱就发送 → 提示先选邮箱；按返回键 → 页面不关，弹出存草稿/离开，选存草稿后存入草稿
	@Test
	public void sendWithoutAccountThenBackSavesDraft() throws Exception {
		EmailSetActivity accounts = MailTestSupport.openAccounts();
		accounts.findViewById(R.id.title_leftBtnSendRight).performClick();
		OutInfoWriteActivity write = Robolectric.buildActivity(OutInfoWriteActivity.class,
				shadowOf(accounts).getNextStartedActivity()).setup().get();
		type(write, R.id.receiveremailaddress, "lisi@welvatra.com");
		type(write, R.id.infoThemeText, "周会纪要");
		write.findViewById(R.id.title_rightBtnSend).performClick();
		// Sending without an account shows this toast and keeps the page open, which lets the
		// back-key path below run.
		assertEquals("请先选择邮箱账号", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());

		// Both the down and the up back-key events are dispatched. The page stays open and shows a
		// list dialog, and item 0 saves the draft and finishes the page.
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(write.isFinishing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(write.isFinishing());
		// The draft is read from the local store by user "2" and type 0; the first entry carries
		// the typed subject.
		assertEquals("周会纪要", new InformationService(write).queryInfoByType("2", 0).get(0).getTitle());
	}

	/** 收信箱第一封（李四的项目周报）→ 回复/转发浮层 */
	private OutBottomCenterActivity openReplyForward() throws Exception {
		// Opens row 1 of the inbox, the first mail, and waits for its body before pressing
		// operateBtn1.
		final EmailListListInfoActivity info = Robolectric.buildActivity(EmailListListInfoActivity.class,
				clickRow(MailTestSupport.openInbox(), R.id.refreshListView, 1, EmailListListInfoActivity.class.getName()))
				.setup().get();
		final LinearLayout details = (LinearLayout) info.findViewById(R.id.detailslayout);
		idleUntil(() -> details.getChildCount() > 0);
		info.findViewById(R.id.operateBtn1).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(OutBottomCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(OutBottomCenterActivity.class, intent).setup().get();
	}

	// 回复 → 发给原发件人，带所写内容
	@Test
	public void replyGoesToSender() throws Exception {
		OutBottomCenterActivity center = openReplyForward();
		center.findViewById(R.id.huifu).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(OutInfoReplyActivity.class.getName(), intent.getComponent().getClassName());
		final OutInfoReplyActivity reply = Robolectric.buildActivity(OutInfoReplyActivity.class, intent).setup().get();
		// Reply fills the recipient with the original sender's display name and the subject with
		// the reply prefix.
		assertEquals("李四", ((EditText) reply.findViewById(R.id.infoRecipientsText)).getText().toString());
		assertEquals("回复：项目周报", ((EditText) reply.findViewById(R.id.infoThemeText)).getText().toString());
		type(reply, R.id.infoContentText, "收到，谢谢");
		reply.findViewById(R.id.title_rightBtnSend).performClick();
		idleUntil(() -> reply.isFinishing());
		assertTrue(reply.isFinishing());

		List<JSONObject> inbox = mailsIn(server, "f311");
		assertEquals(2, inbox.size());
		// The reply reaches f311 as its second mail, with the typed body as the first content
		// entry.
		assertEquals("回复：项目周报", inbox.get(1).getString("title"));
		assertEquals("收到，谢谢", inbox.get(1).getJSONArray("content").getString(0));
	}

	// 转发 → 正文带原文、列出原附件；写几句、填收件人地址发送，收件人收到所写内容、原文与原附件
	@Test
	public void forwardSendsOriginalContent() throws Exception {
		OutBottomCenterActivity center = openReplyForward();
		center.findViewById(R.id.zhuanfa).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(OutInfoTransformActivity.class.getName(), intent.getComponent().getClassName());
		final OutInfoTransformActivity forward = Robolectric.buildActivity(OutInfoTransformActivity.class, intent).setup().get();
		assertEquals("转发:项目周报", ((EditText) forward.findViewById(R.id.infoThemeText)).getText().toString());
		// Forward prefixes the subject and carries the original attachment into the grid before
		// anything is typed.
		assertEquals(1, ((GridView) forward.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());
		// The short real-time pause and the idleUntil that is satisfied at once give the quoted
		// body time to arrive before it is read.
		Thread.sleep(200); // 用户读正文的片刻
		idleUntil(() -> true);
		EditText body = (EditText) forward.findViewById(R.id.infoContentText);
		assertTrue(body.getText().toString().contains("下周计划：系统测试。"));
		// The typed text is inserted at position 0, so the sent content must start with it and
		// still contain the original paragraph.
		body.getText().insert(0, "请看周报");
		type(forward, R.id.receiveremailaddress, "lisi@welvatra.com");
		forward.findViewById(R.id.title_rightBtnSend).performClick();
		idleUntil(() -> forward.isFinishing());
		assertTrue(forward.isFinishing());

		List<JSONObject> inbox = mailsIn(server, "f311");
		assertEquals(2, inbox.size());
		JSONObject mail = inbox.get(1);
		assertEquals("转发:项目周报", mail.getString("title"));
		String content = mail.getJSONArray("content").getString(0);
		assertTrue(content, content.startsWith("请看周报") && content.contains("下周计划：系统测试。"));
		// The original attachment goes out with the forward, with the same name and the same bytes
		// as in the read test.
		assertEquals("周报.txt", mail.getJSONArray("files").getJSONObject(0).getString("fileName"));
		assertEquals("接口联调完成", new String(server.getStore().getFile(
				mail.getJSONArray("files").getJSONObject(0).getString("fileUrl").substring(1)), "UTF-8"));
	}
}

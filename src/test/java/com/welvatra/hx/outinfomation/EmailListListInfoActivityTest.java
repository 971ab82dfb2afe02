/*
 * Covers reading a single mail in EmailListListInfoActivity: the body paragraphs, the attachment
 * list and its download, stepping to the previous and next mail, and deleting through
 * OutBottomRightActivity. Each test reaches the inbox through MailTestSupport.openInbox and opens
 * one row with openMail. The checks cover three places: the views on screen, the server's mails
 * store (readFlag and folder moves) and the local EmailListListService query. The delete screen
 * reports its outcome as result code 200, and the test hands that result to the info screen by
 * hand.
 */
package com.welvatra.hx.outinfomation;

import static com.welvatra.hx.outinfomation.MailTestSupport.clickRow;
import static com.welvatra.hx.outinfomation.MailTestSupport.idleUntil;
import static com.welvatra.hx.outinfomation.MailTestSupport.loginAs;
import static com.welvatra.hx.outinfomation.MailTestSupport.mailsIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.outinfomation.activity.EmailListListActivity;
import com.welvatra.hx.outinfomation.activity.EmailListListInfoActivity;
import com.welvatra.hx.outinfomation.activity.OutBottomRightActivity;
import com.welvatra.hx.outinfomation.service.EmailListListService;
import com.welvatra.stub.StubServer;

/**
 * 读邮件：内容、附件、上一封/下一封；底部删除（OutBottomRightActivity）
 */
@RunWith(RobolectricTestRunner.class)
public class EmailListListInfoActivityTest {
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

	/** 收信箱中点第 position 行，等内容显示 */
	private EmailListListInfoActivity openMail(EmailListListActivity mails, int position) throws Exception {
		final EmailListListInfoActivity info = Robolectric.buildActivity(EmailListListInfoActivity.class,
				clickRow(mails, R.id.refreshListView, position, EmailListListInfoActivity.class.getName())).setup().get();
		final LinearLayout details = (LinearLayout) info.findViewById(R.id.detailslayout);
		// Returns only after the body layout has at least one child, so the caller already sees
		// the loaded content.
		idleUntil(() -> details.getChildCount() > 0);
		return info;
	}

	private static String text(EmailListListInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	// 内容逐段显示，附件列出并可下载，邮件记为已读
	@Test
	public void readMailWithAttachment() throws Exception {
		// Storage is marked mounted before the mail is opened, so that clicking the attachment
		// later can save the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EmailListListInfoActivity info = openMail(MailTestSupport.openInbox(), 1);
		assertEquals("项目周报", text(info, R.id.infoTitleTv));
		assertEquals("李四", text(info, R.id.personNameTv));
		LinearLayout details = (LinearLayout) info.findViewById(R.id.detailslayout);
		assertEquals(2, details.getChildCount());
		assertEquals("下周计划：系统测试。", ((TextView) details.getChildAt(1)).getText().toString());
		// Opening the mail marks it as read on the server: the first mail in f211 now has readFlag
		// "1".
		assertEquals("1", mailsIn(server, "f211").get(0).getString("readFlag"));

		ListView attachments = (ListView) info.findViewById(R.id.attachmentListView);
		assertEquals(1, attachments.getAdapter().getCount());
		// The row view is built from the adapter and clicked directly, not through the ListView.
		View row = attachments.getAdapter().getView(0, null, attachments);
		assertEquals("周报.txt", ((TextView) row.findViewById(R.id.attachNameTv)).getText().toString());
		row.performClick();
		idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The data URI of the viewer Intent points at the saved file. Its UTF-8 content must equal
		// the attachment's text, which proves the bytes were written and not just the name.
		assertEquals("接口联调完成", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	// 规则：下一封/上一封取来并显示其日期、附件与附件个数；在第一封时点上一封提示并停在原处
	@Test
	public void previousAndNext() throws Exception {
		final EmailListListInfoActivity info = openMail(MailTestSupport.openInbox(), 1);
		// At the first mail, "previous" shows a toast and leaves the title unchanged, with no load
		// started.
		info.getPreviousImgBtn().performClick();
		assertEquals("没有上一条了", ShadowToast.getTextOfLatestToast());
		assertEquals("项目周报", text(info, R.id.infoTitleTv));
		info.getPreviousImgBtn().performClick();

		// "Next" loads the following mail asynchronously, so each step waits on the title text.
		info.getNextImgBtn().performClick();
		idleUntil(() -> text(info, R.id.infoTitleTv).equals("会议通知"));
		assertEquals("会议通知", text(info, R.id.infoTitleTv));
		// The date and the attachment list are refreshed for the new mail; an attachment row left
		// over from the first mail would break the count of 0.
		assertEquals("2026-12-13 15:00:00", text(info, R.id.infoDateTv));
		assertEquals(0, ((ListView) info.findViewById(R.id.attachmentListView)).getAdapter().getCount());

		info.getNextImgBtn().performClick();
		idleUntil(() -> text(info, R.id.infoTitleTv).equals("欢迎使用外部邮件"));
		info.getNextImgBtn().performClick();
		// At the third and last mail, "next" only shows a toast, so no wait is needed before
		// reading it.
		assertEquals("没有下一条了", ShadowToast.getTextOfLatestToast());
		info.getPreviousImgBtn().performClick();
		idleUntil(() -> text(info, R.id.infoTitleTv).equals("会议通知"));
		assertEquals("会议通知", text(info, R.id.infoTitleTv));
		info.getPreviousImgBtn().performClick();
		idleUntil(() -> text(info, R.id.infoTitleTv).equals("项目周报"));
		// Going back to the first mail restores its attachment count "1" and its single list row.
		assertEquals("1", text(info, R.id.attachmentcount));
		assertEquals(1, ((ListView) info.findViewById(R.id.attachmentListView)).getAdapter().getCount());
	}

	// 底部删除：服务器移入删除箱，本地邮件列表去掉，详情关闭
	@Test
	public void bottomRightDeletes() throws Exception {
		EmailListListActivity mails = MailTestSupport.openInbox();
		// Position 2 is the second mail, the meeting notice, because position 0 is the header.
		EmailListListInfoActivity info = openMail(mails, 2);
		info.findViewById(R.id.operateBtn2).performClick();
		// The delete screen is started for a result. Its request Intent is kept so it can be
		// passed back to receiveResult below.
		Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(OutBottomRightActivity.class.getName(), intent.getComponent().getClassName());
		final OutBottomRightActivity delete = Robolectric.buildActivity(OutBottomRightActivity.class, intent).setup().get();
		delete.findViewById(R.id.shanchu).performClick();
		idleUntil(() -> delete.isFinishing());
		// Result code 200 means the delete went through. Passing it to the info screen through
		// receiveResult makes that screen finish.
		assertEquals(200, shadowOf(delete).getResultCode());
		shadowOf(info).receiveResult(intent, 200, null);
		assertTrue(info.isFinishing());

		// The deleted meeting notice is now in f214 on the server, and the local query for f211
		// holds the two remaining mails.
		assertEquals("会议通知", mailsIn(server, "f214").get(0).getString("title"));
		assertEquals(2, new EmailListListService(info).queryInfo("f211").size());
	}
}

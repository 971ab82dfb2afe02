/*
 * Drives the notice screens under Robolectric against a server that setUp starts before each test,
 * with user "2" logged in. NoticeActivity lists the notices, a row click starts
 * NoticeMettIntroActivity, and that detail screen shows the body paragraphs, the publisher and a
 * group of attachments. openNotice is the shared path from the list to the detail. The second test
 * then reopens a detail with the server stopped, which proves the detail is read from the local
 * table, and restarts the server to download an attachment. tearDown stops whichever instance the
 * field holds at that point.
 */
package com.welvatra.hx.notice;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.noticemeet.NoticeMettIntroActivity;
import com.welvatra.stub.StubServer;

/**
 * 通知公告：列表 → 公告详情（正文、附件）；详情缓存；附件下载后打开
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
	/**
	 * Reassigned in cachedDetailAndAttachmentDownload after a restart, so tearDown stops the
	 * running instance and not the one that was already stopped.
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

	/** 从“更多”的通知公告打开列表，点开标题为 title 的公告 */
	private NoticeMettIntroActivity openNotice(String title) throws Exception {
		// The "titleName" extra becomes the list's title text, as the assertion on the next line
		// checks.
		Intent start = new Intent(TestSupport.context(), NoticeActivity.class).putExtra("titleName", "通知公告");
		final NoticeActivity list = Robolectric.buildActivity(NoticeActivity.class, start).setup().get();
		assertEquals("通知公告", ((TextView) list.findViewById(R.id.TitleText)).getText().toString());
		final ListView listView = (ListView) list.findViewById(R.id.noticeListView);
		// The adapter fills asynchronously, so the test waits for both rows before it reads them;
		// the pinned notice must then sit at index 0.
		idleUntil(() -> listView.getAdapter().getCount() == 2);
		// 置顶的在前
		assertEquals("元旦放假安排", ((Map<?, ?>) listView.getAdapter().getItem(0)).get("title"));
		// Every row whose title matches is clicked, with position and id both i. If no row
		// matches, nothing is started, getNextStartedActivity returns null and the next line fails
		// with a NullPointerException.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (title.equals(((Map<?, ?>) listView.getAdapter().getItem(i)).get("title"))) {
				listView.performItemClick(null, i, i);
			}
		}
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(NoticeMettIntroActivity.class.getName(), intent.getComponent().getClassName());
		// The detail is built from the exact Intent the list fired, so it receives whatever extras
		// the list attached.
		return Robolectric.buildActivity(NoticeMettIntroActivity.class, intent).setup().get();
	}

	// 公告列表 → 详情的正文段落与附件
	@Test
	public void noticeListOpensDetailWithAttachments() throws Exception {
		final NoticeMettIntroActivity intro = openNotice("年度工作会议通知");
		assertEquals("年度工作会议通知", ((TextView) intro.findViewById(R.id.notice_intro_title)).getText().toString());
		final LinearLayout details = (LinearLayout) intro.findViewById(R.id.notice_text);
		// The body arrives as child views of notice_text. The wait ends when two children exist,
		// and the paragraph that is checked is the second one.
		idleUntil(() -> details.getChildCount() == 2);
		assertEquals("请全体人员准时参加。", ((TextView) details.getChildAt(1)).getText().toString());
		assertEquals("管理员", ((TextView) intro.findViewById(R.id.notice_intro_releasename)).getText().toString());
		ExpandableListView attachments = (ExpandableListView) intro.findViewById(R.id.achmentListView);
		// Group 0 of the expandable attachment list holds this notice's single attachment.
		assertEquals(1, attachments.getExpandableListAdapter().getChildrenCount(0));
	}

	// 详情缓存在本地：服务器停了仍能打开；点附件下载到本地后用查看程序打开
	@Test
	public void cachedDetailAndAttachmentDownload() throws Exception {
		NoticeMettIntroActivity first = openNotice("年度工作会议通知");
		final LinearLayout firstDetails = (LinearLayout) first.findViewById(R.id.notice_text);
		idleUntil(() -> firstDetails.getChildCount() == 2);
		// After the first open, a row for id "n2" must exist in tb_contact_noticemeet_detail. Only
		// its presence is checked through moveToFirst; its columns are not compared.
		Cursor c = DatabaseHelper.getInstance(first).getReadableDatabase()
				.rawQuery("select title from tb_contact_noticemeet_detail where id = ?", new String[] { "n2" });
		assertTrue(c.moveToFirst());
		c.close();

		// With the server stopped, the reopened detail can only come from the local row. The
		// Intent carries just "noticeId" and "title", built by hand instead of through the list.
		server.stop();
		final NoticeMettIntroActivity intro = Robolectric.buildActivity(NoticeMettIntroActivity.class,
				new Intent(TestSupport.context(), NoticeMettIntroActivity.class).putExtra("noticeId", "n2")
						.putExtra("title", "年度工作会议通知")).setup().get();
		final LinearLayout details = (LinearLayout) intro.findViewById(R.id.notice_text);
		idleUntil(() -> details.getChildCount() == 2);
		assertEquals(2, details.getChildCount());

		// A fresh server is needed for the download, and the field is reassigned so that tearDown
		// stops it.
		server = TestSupport.startServer();
		// External storage is set to report mounted before the click, because the saved file is
		// then looked for under Constants.SAVE_IMAGE_PATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExpandableListView attachments = (ExpandableListView) intro.findViewById(R.id.achmentListView);
		// 分组展开：第 1 行为第一个附件
		attachments.performItemClick(null, 1, 0);
		final File file = new File(Constants.SAVE_IMAGE_PATH, "会议须知.txt");
		// peekNextStartedActivity leaves the Intent queued, so getNextStartedActivity below still
		// gets it. The file check runs only once the viewer Intent has appeared.
		idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
		assertTrue(file.exists());
		Intent view = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer Intent must carry the MIME type text/plain for the saved .txt attachment.
		assertEquals("text/plain", view.getType());
	}
}

/*
 * Covers the file cabinet list in its two entry modes. Opened with a titleName extra, it lists the
 * user's own files and shared files. Opened from the reminder session with shareType 2, it lists
 * only shared files. The open helper waits until the adapter holds the expected rows, and both
 * helpers allow for one extra row ahead of the files.
 */
package com.welvatra.hx.filecabinet;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.filecabinet.activity.FileListActivity;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.stub.StubServer;
import com.xizue.thinkchatsdk.entity.TCSession;

/**
 * 文件柜：应用菜单打开列出本人的与共享的文件，点一行下载打开；提醒会话打开只列共享的
 */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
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

	private static FileListActivity open(Intent intent, final int count) throws Exception {
		FileListActivity files = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		final ListView list = (ListView) files.findViewById(R.id.refreshListView);
		// The count is count + 2 because the adapter holds two rows besides the files, one of them
		// ahead of the files (hence index + 1 in fileName). For example, 3 files give a count of
		// 5. Waiting on this count also waits for the asynchronous fetch.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
		return files;
	}

	private static String fileName(FileListActivity files, int index) {
		ListView list = (ListView) files.findViewById(R.id.refreshListView);
		return ((InfoAttachmentBean) list.getAdapter().getItem(index + 1)).getFileName();
	}

	// 文件柜列出本人的与共享给本人的文件，新的在前；点一行下载并打开
	@Test
	public void cabinetListsAndOpensFiles() throws Exception {
		Intent intent = new Intent(TestSupport.context(), FileListActivity.class).putExtra("titleName", "文件柜");
		final FileListActivity files = open(intent, 3);
		assertEquals("文件柜", ((TextView) files.findViewById(R.id.TitleText)).getText().toString());
		assertEquals("技术规范.txt", fileName(files, 0));
		assertEquals("员工手册.pdf", fileName(files, 2));

		((ListView) files.findViewById(R.id.refreshListView)).performItemClick(null, 3, 3);
		idleUntil(() -> shadowOf(files).peekNextStartedActivity() != null);
		Intent view = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("员工手册.pdf", new File(view.getData().getPath()).getName());
		// The content check shows the file was fetched from the stub server and written to the
		// exact path handed to the viewer.
		assertEquals("%PDF-1.4 员工手册", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	// 聊天列表的“文件柜提醒”会话打开：只列共享给本人的文件
	@Test
	public void reminderSessionListsSharedFiles() throws Exception {
		TCSession session = new TCSession();
		session.setSessionName("文件柜提醒");
		// fromId filecabinet marks the session as the cabinet reminder. Together with shareType 2,
		// it limits the list to shared files.
		session.setFromId("filecabinet");
		Intent intent = new Intent(TestSupport.context(), FileListActivity.class).putExtra("session", session)
				.putExtra("shareType", "2");
		FileListActivity files = open(intent, 2);
		assertEquals("技术规范.txt", fileName(files, 0));
		// The two shared files keep the same newest-first order as in the full cabinet.
		assertEquals("员工手册.pdf", fileName(files, 1));
	}
}

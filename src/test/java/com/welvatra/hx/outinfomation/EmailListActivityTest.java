/*
 * Tests the mail account list (EmailSetActivity), the folders of each account (EmailListActivity)
 * and the mails of a folder (EmailListListActivity), all reached through MailTestSupport helpers
 * against a server started per test. These lists carry a pull-to-refresh header at position 0, so
 * clicks use positions counted from 1, while assertions read the wrapped adapter through rows.
 * Some tests change server state first, by stopping the server or adding a mailSettings row. The
 * delete test compares the server store (via mailsIn) with the local EmailListListService query,
 * so a delete must show up in both.
 */
package com.welvatra.hx.outinfomation;

import static com.welvatra.hx.outinfomation.MailTestSupport.clickRow;
import static com.welvatra.hx.outinfomation.MailTestSupport.idleUntil;
import static com.welvatra.hx.outinfomation.MailTestSupport.loginAs;
import static com.welvatra.hx.outinfomation.MailTestSupport.mailsIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.outinfomation.activity.EmailListActivity;
import com.welvatra.hx.outinfomation.activity.EmailListListActivity;
import com.welvatra.hx.outinfomation.activity.EmailSetActivity;
import com.welvatra.hx.outinfomation.pojo.EmailListBean;
import com.welvatra.hx.outinfomation.pojo.EmailListListBean;
import com.welvatra.hx.outinfomation.pojo.EmailSetBean;
import com.welvatra.hx.outinfomation.service.EmailListListService;
import com.welvatra.stub.StubServer;

/**
 * 外部邮件：邮箱列表、邮箱的文件夹、文件夹的邮件与长按删除
 */
@RunWith(RobolectricTestRunner.class)
public class EmailListActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Called through MailTestSupport, which extends TestSupport, so this is the same server
		// start the other test classes use.
		server = MailTestSupport.startServer();
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 本人的两个邮箱列出
	@Test
	public void accountsListed() throws Exception {
		EmailSetActivity accounts = MailTestSupport.openAccounts();
		ListView list = (ListView) accounts.findViewById(R.id.emailsetListView);
		// rows strips the header, so index 0 here is the first account, not the refresh header.
		assertEquals(2, MailTestSupport.rows(list).getCount());
		assertEquals("张三工作邮箱", ((EmailSetBean) MailTestSupport.rows(list).getItem(0)).getAccountName());
		assertEquals("zhangsan@example.net", ((EmailSetBean) MailTestSupport.rows(list).getItem(1)).getMailAddress());
	}

	// 下拉刷新时连不上服务器 → 刷新头收起，可再刷新
	@Test
	public void refreshErrorEndsRefreshing() throws Exception {
		EmailSetActivity accounts = MailTestSupport.openAccounts();
		ListView list = (ListView) accounts.findViewById(R.id.emailsetListView);
		// The server is stopped before the refresh is triggered, so the request fails. The test
		// then waits for the header progress view to go from VISIBLE to GONE, which shows that the
		// failure path reset the header.
		server.stop();
		// The header view is taken as position 0 of the HeaderViewListAdapter and clicked
		// directly, without a drag gesture.
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		header.performClick();
		final View progress = header.findViewById(R.id.refresh_header_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		idleUntil(() -> progress.getVisibility() == View.GONE);
		assertEquals(View.GONE, progress.getVisibility());
	}

	/** 点邮箱列表的第 position 行，等文件夹列出 */
	private static EmailListActivity openFolders(EmailSetActivity accounts, int position) throws Exception {
		EmailListActivity folders = Robolectric.buildActivity(EmailListActivity.class,
				clickRow(accounts, R.id.emailsetListView, position, EmailListActivity.class.getName())).setup().get();
		final ListView list = (ListView) folders.findViewById(R.id.refreshListView);
		// A non-null adapter is the only readiness signal, so the folder rows may still be empty;
		// accountWithoutFolders depends on this.
		idleUntil(() -> list.getAdapter() != null);
		return folders;
	}

	// 两个邮箱各列自己的文件夹（先看过个人邮箱），标题弹出框换文件夹类型
	@Test
	public void foldersOfAccount() throws Exception {
		EmailSetActivity accounts = MailTestSupport.openAccounts();
		// The second account (position 2) is opened first. The later open of position 1 must then
		// show the first account's own folders, with f211 first, and not the folders just loaded.
		openFolders(accounts, 2);
		EmailListActivity folders = openFolders(accounts, 1);
		TextView title = (TextView) folders.findViewById(R.id.TitleText);
		// The title shows the folder type followed by its mail count in parentheses.
		assertEquals("收信箱(1)", title.getText().toString());
		assertEquals("f211", ((EmailListBean) MailTestSupport.rows((ListView) folders.findViewById(R.id.refreshListView))
				.getItem(0)).getFolderId());
		// Clicking the title opens a popup window. Item 1 of its list switches the folder type,
		// and the title changes to match.
		title.performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popWindowList)).performItemClick(null, 1, 1);
		assertEquals("发信箱(1)", title.getText().toString());
	}

	// 新开的邮箱还没有文件夹（服务器答 {}）→ 文件夹列表为空
	@Test
	public void accountWithoutFolders() throws Exception {
		// The added account s23 for user "2" has no folders. It becomes the third account, which
		// is position 3 once the header is counted.
		server.getStore().table("mailSettings").add(new JSONObject().put("setId", "s23").put("userId", "2")
				.put("accountName", "张三新邮箱").put("mailAddress", "zhangsan@example.org"));
		EmailListActivity folders = openFolders(MailTestSupport.openAccounts(), 3);
		final TextView title = (TextView) folders.findViewById(R.id.TitleText);
		// The title reaches a count of 0 only after the empty answer has been handled, so the wait
		// is on the text rather than on the adapter.
		idleUntil(() -> title.getText().toString().equals("收信箱(0)"));
		assertEquals("收信箱(0)", title.getText().toString());
	}

	// 收信箱的邮件按日期列出；长按确认删除 → 服务器移入删除箱，本地列表去掉
	@Test
	public void mailsListedAndLongPressDeletes() throws Exception {
		EmailListListActivity mails = MailTestSupport.openInbox();
		final ListView list = (ListView) mails.findViewById(R.id.refreshListView);
		// Three mails are listed in date order, with the weekly report first and the meeting
		// notice second.
		assertEquals(3, MailTestSupport.rows(list).getCount());
		assertEquals("项目周报", ((EmailListListBean) MailTestSupport.rows(list).getItem(0)).getTitle());
		assertEquals("会议通知", ((EmailListListBean) MailTestSupport.rows(list).getItem(1)).getTitle());

		// The listener is called directly with position 2, which is wrapped index 1 (the meeting
		// notice) because of the header. The positive button of the confirm dialog then deletes
		// it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> MailTestSupport.rows(list).getCount() == 2);
		assertEquals(2, MailTestSupport.rows(list).getCount());
		// On the server, f211 keeps two mails and the deleted one now sits in f214. The local
		// query for f211 also returns two, so the server and the local cache agree.
		assertEquals(2, mailsIn(server, "f211").size());
		assertEquals("会议通知", mailsIn(server, "f214").get(0).getString("title"));
		assertEquals(2, new EmailListListService(mails).queryInfo("f211").size());
	}
}

/*
 * Shared navigation for the outside-mail tests. The class extends TestSupport, so its static
 * server, login and wait helpers can be reached under this class name. openInbox chains the
 * levels: openAccounts waits for the account rows, clickRow fires a row click and returns the
 * Intent the activity started, and each next screen is built from that Intent. rows unwraps the
 * header adapter, so counts and getItem indexes start at the first data row, while clickRow
 * positions still count the header as 0.
 */
package com.welvatra.hx.outinfomation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.outinfomation.activity.EmailListActivity;
import com.welvatra.hx.outinfomation.activity.EmailListListActivity;
import com.welvatra.hx.outinfomation.activity.EmailSetActivity;
import com.welvatra.stub.StubServer;

/**
 * 外部邮件测试的公共部分：邮箱列表 → 文件夹 → 邮件列表，逐层点开
 */
class MailTestSupport extends TestSupport {

	/** 打开外部邮件（应用菜单的入口不带参数），等邮箱列出 */
	static EmailSetActivity openAccounts() throws Exception {
		// Built with no Intent, the same way the app menu opens it. The wait needs more than one
		// account row, so a list holding a single account never ends it.
		final EmailSetActivity accounts = Robolectric.buildActivity(EmailSetActivity.class).setup().get();
		final ListView list = (ListView) accounts.findViewById(R.id.emailsetListView);
		idleUntil(() -> list.getAdapter() != null && rows(list).getCount() > 1);
		return accounts;
	}

	/** 点列表的第 position 行（第 0 行是下拉刷新的表头），返回打开的页面的 Intent */
	static Intent clickRow(Activity activity, int listId, int position, String expected) {
		ListView list = (ListView) activity.findViewById(listId);
		// Position and id are both passed as position. If nothing was started, getComponent throws
		// a NullPointerException; if a different activity was started, the assertion names it.
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected, intent.getComponent().getClassName());
		return intent;
	}

	/** 张三工作邮箱 → 收信箱 → 邮件列表（列出后返回） */
	static EmailListListActivity openInbox() throws Exception {
		EmailSetActivity accounts = openAccounts();
		// Row 1 is the first account, and row 1 of its folder list is the first folder, the inbox.
		final EmailListActivity folders = Robolectric.buildActivity(EmailListActivity.class,
				clickRow(accounts, R.id.emailsetListView, 1, EmailListActivity.class.getName())).setup().get();
		final ListView folderList = (ListView) folders.findViewById(R.id.refreshListView);
		idleUntil(() -> folderList.getAdapter() != null && rows(folderList).getCount() > 0);
		final EmailListListActivity mails = Robolectric.buildActivity(EmailListListActivity.class,
				clickRow(folders, R.id.refreshListView, 1, EmailListListActivity.class.getName())).setup().get();
		final ListView mailList = (ListView) mails.findViewById(R.id.refreshListView);
		// The wait needs more than two mails, which matches the three inbox mails the tests
		// expect.
		idleUntil(() -> rows(mailList).getCount() > 2);
		return mails;
	}

	/** 列表的数据行（下拉刷新列表去掉表头与表尾） */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list without the header wrapper is returned unchanged, so rows also works on plain
		// lists.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** 服务器上某文件夹的邮件 */
	static List<JSONObject> mailsIn(StubServer server, String folderId) {
		return server.getStore().findAll("mails", "folderId", folderId);
	}
}

/*
 * Exercises the outgoing-document flow: the pending list in PostActivity, the ComItemActivity
 * detail screen, attachment download, the person and opinion pickers, and the approve and refuse
 * buttons. setUp only starts the stub server and syncs contacts. Each test logs in itself, because
 * some tests switch user partway to see the document arrive at the next handler or step.
 * openDocument builds a new list, clicks the row with the given id and builds the detail from the
 * started Intent, waiting until the subject is filled. Server outcomes are read through doc, and
 * returning to the list is simulated with receiveResult.
 */
package com.welvatra.hx.postcome;

import static com.welvatra.hx.postcome.PostTestSupport.clickRow;
import static com.welvatra.hx.postcome.PostTestSupport.idleUntil;
import static com.welvatra.hx.postcome.PostTestSupport.loginAs;
import static com.welvatra.hx.postcome.PostTestSupport.pickPerson;
import static com.welvatra.hx.postcome.PostTestSupport.writeOpinion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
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
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.postcome.activity.ComItemActivity;
import com.welvatra.hx.postcome.activity.PostActivity;
import com.welvatra.hx.postcome.bean.PostComBean;
import com.welvatra.stub.StubServer;

/**
 * 发文：待办列表 → 公文详情、附件、选人、意见、审核/拒审 → 状态推进
 */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = PostTestSupport.startServer();
		// Contacts are synced once here so pickPerson can find department and person names in the
		// tree.
		PostTestSupport.syncContacts();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 应用菜单的“发文”打开待办列表，点开 id 为 docId 的公文 */
	private ComItemActivity openDocument(String docId) throws Exception {
		// A new list is built on every call, so it shows the pending items of whichever user is
		// logged in at that moment.
		final PostActivity list = Robolectric.buildActivity(PostActivity.class,
				new Intent(PostTestSupport.context(), PostActivity.class)).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.post_listview);
		idleUntil(() -> listView.getAdapter() != null);
		// Every row with a matching id is clicked; if none matches, the started Intent is null and
		// the next line fails.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (docId.equals(((PostComBean) listView.getAdapter().getItem(i)).getId())) {
				clickRow(listView, i);
			}
		}
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ComItemActivity.class.getName(), intent.getComponent().getClassName());
		final ComItemActivity item = Robolectric.buildActivity(ComItemActivity.class, intent).setup().get();
		idleUntil(() -> ((TextView) item.findViewById(R.id.subject)).getText().length() > 0);
		return item;
	}

	/**
	 * Reads the store at call time, so each call sees the document as the latest submit left it.
	 */
	private JSONObject doc(String id) {
		return server.getStore().find("documents", "id", id);
	}

	// 张三的发文待办；打开拟稿中的公文，看到附件，选核稿人、写意见、审核 → 交给李四核稿
	@Test
	public void approveAdvancesDispatchToPickedPerson() throws Exception {
		loginAs("2", "zhangsan");
		final ComItemActivity item = openDocument("d1");
		assertEquals("办发〔2026〕1号", ((TextView) item.findViewById(R.id.messageNumber)).getText().toString());
		assertEquals("请选择核稿人:", ((TextView) item.findViewById(R.id.selectperson)).getText().toString());
		ListView attachments = (ListView) item.findViewById(R.id.attachmentListView);
		assertEquals(1, attachments.getAdapter().getCount());
		TextView name = (TextView) attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.attachNameTv);
		assertEquals("会议议程.pdf", name.getText().toString());
		// 点附件：下载到保存目录并打开
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The click goes to a freshly built row view, so it runs that row's own click handler;
		// storage was marked mounted just above so the download can write.
		attachments.getAdapter().getView(0, null, attachments).performClick();
		final File saved = new File(Constants.SAVE_IMAGE_PATH, "会议议程.pdf");
		// Both conditions are awaited together because the viewer is opened only after the file
		// has been saved.
		idleUntil(() -> saved.exists() && shadowOf(item).peekNextStartedActivity() != null);
		assertTrue(saved.exists());
		assertEquals(Intent.ACTION_VIEW, shadowOf(item).getNextStartedActivity().getAction());

		pickPerson(item, "市场部", "李四");
		// The chosen person's name is shown on the detail screen before anything is submitted.
		assertEquals("李四", ((TextView) item.findViewById(R.id.postperson)).getText().toString());
		writeOpinion(item, "同意上报");
		// title_rightBtn approves; the screen finishes once the server accepts.
		item.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> item.isFinishing());
		assertTrue(item.isFinishing());

		JSONObject d1 = doc("d1");
		// Approval moves the status from "0" to "1", with handler "3" and the chosen name stored
		// as sytyUser.
		assertEquals("1", d1.getString("status"));
		assertEquals("3", d1.getString("handlerId"));
		assertEquals("李四", d1.getString("sytyUser"));
		JSONArray opinions = d1.getJSONArray("opinions");
		assertEquals("同意上报", opinions.getJSONObject(0).getString("content"));

		// 李四的发文待办里有它，显示为核稿
		loginAs("3", "lisi");
		// Built with the default Intent after the login switch, so it lists user 3's pending
		// items.
		final PostActivity list = Robolectric.buildActivity(PostActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.post_listview);
		idleUntil(() -> listView.getAdapter() != null);
		boolean found = false;
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			if ("关于召开年度工作会议的通知".equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				assertEquals("核稿", ((TextView) row.findViewById(R.id.status)).getText().toString());
				found = true;
			}
		}
		// found guards against the document being missing from the list, which would otherwise
		// skip the row assertion silently.
		assertTrue(found);
	}

	// 拒审：退回拟稿人（状态 0），从本人的待办中消失；返回时列表重新加载
	@Test
	public void refuseSendsDocumentBackToDrafter() throws Exception {
		loginAs("2", "zhangsan");
		final PostActivity list = Robolectric.buildActivity(PostActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.post_listview);
		idleUntil(() -> listView.getAdapter() != null);
		// User 2 has two pending items; row 1 is the one the next lines expect to be d2.
		assertEquals(2, listView.getAdapter().getCount());
		clickRow(listView, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The list passes the clicked document as a serializable PostComBean in the "bean" extra.
		assertEquals("d2", ((PostComBean) intent.getSerializableExtra("bean")).getId());
		final ComItemActivity item = Robolectric.buildActivity(ComItemActivity.class, intent).setup().get();
		idleUntil(() -> ((TextView) item.findViewById(R.id.subject)).getText().length() > 0);
		// 已核稿、审核的环节显示处理人
		assertEquals(View.VISIBLE, item.findViewById(R.id.lin_auditUser).getVisibility());
		assertEquals("王五", ((TextView) item.findViewById(R.id.sytyUser)).getText().toString());

		pickPerson(item, "技术部", "王五");
		// title_rightBtn1 is the refuse button; a person is picked first, as on the approve path.
		item.findViewById(R.id.title_rightBtn1).performClick();
		idleUntil(() -> item.isFinishing());
		// Refusing finishes with result code 10, and the server resets status to "0" with handler
		// "3".
		assertEquals(10, shadowOf(item).getResultCode());
		assertEquals("0", doc("d2").getString("status"));
		assertEquals("3", doc("d2").getString("handlerId"));

		// Passing code 10 back to the list makes it reload, leaving one pending item.
		shadowOf(list).receiveResult(intent, 10, null);
		idleUntil(() -> listView.getAdapter().getCount() == 1);
		assertEquals(1, listView.getAdapter().getCount());
	}

	// 没选处理人不提交；签收环节（5）须填收文字号，填后登记（5.5）并留下字号
	@Test
	public void approveNeedsPersonOrReceiptNumber() throws Exception {
		loginAs("2", "zhangsan");
		final ComItemActivity draft = openDocument("d1");
		// Approving with no person chosen shows a toast, keeps the screen open and leaves the
		// server status at "0".
		draft.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("请填写收发人", ShadowToast.getTextOfLatestToast());
		assertFalse(draft.isFinishing());
		assertEquals("0", doc("d1").getString("status"));

		loginAs("3", "lisi");
		final ComItemActivity receipt = openDocument("d3");
		// At this step the person row is hidden, so the receipt number is the required input
		// instead.
		assertEquals(View.GONE, receipt.findViewById(R.id.re_selectperson).getVisibility());
		receipt.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("请填写收文字号", ShadowToast.getTextOfLatestToast());
		// At this step the opinion editor supplies the receipt number, which the server stores as
		// receiptNumber.
		writeOpinion(receipt, "收〔2026〕15号");
		receipt.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> receipt.isFinishing());
		assertEquals("5.5", doc("d3").getString("status"));
		assertEquals("收〔2026〕15号", doc("d3").getString("receiptNumber"));
	}
}

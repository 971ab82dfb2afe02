/*
 * Robolectric tests of the work diary screens. They cover the personal list with two type tabs,
 * cancelling by long press, the popup menu, a refresh that replaces changed entries, writing a
 * diary with an attachment, the detail with reviews, colleagues' shared diaries, and pending
 * reviews. setUp starts the server and each test logs in as the user its data needs. Each test
 * then builds the activity and uses idleUntil to wait for the background fetch before asserting.
 * refreshListView carries a header row, so count removes header and footer views and diary
 * positions there start at 1. Results are checked in the UI and directly in the server's journals
 * and journalReviews tables.
 */
package com.welvatra.hx.diary;

import static com.welvatra.hx.TestSupport.context;
import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.diary.activity.DiaryPopupMenu;
import com.welvatra.hx.diary.activity.DiaryReviewActivity;
import com.welvatra.hx.diary.activity.DiaryReviewDetailActivity;
import com.welvatra.hx.diary.activity.ReviewDiaryListActivity;
import com.welvatra.hx.diary.activity.ShareDiaryListActivity;
import com.welvatra.hx.diary.activity.WorkDiaryDetailActivity;
import com.welvatra.hx.diary.activity.WorkDiaryListActivity;
import com.welvatra.hx.diary.activity.WorkDiaryWriteActivity;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;
import com.welvatra.stub.StubServer;

/**
 * 工作日志：我的日志、写日志、日志详情与点评、共享日志、点评日志
 */
@RunWith(RobolectricTestRunner.class)
public class WorkDiaryTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 列表中的日志数（不含表头） */
	private static int count(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Footer views are removed as well. An adapter count of 2 with one header and no footer
		// gives 1 diary.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static WorkDiaryBean row(Activity activity, int listId, int position) {
		// getItemAtPosition counts header rows, so position 1 is the first diary under a single
		// header. Passing a header position makes the cast fail.
		return (WorkDiaryBean) ((ListView) activity.findViewById(listId)).getItemAtPosition(position);
	}

	private WorkDiaryListActivity openMyDiaries() throws Exception {
		// Built without an Intent. It returns only after the first fetch has put at least one
		// diary in the list, so a test expecting an empty list cannot use it.
		final WorkDiaryListActivity activity = Robolectric.buildActivity(WorkDiaryListActivity.class).setup().get();
		idleUntil(() -> count(activity, R.id.refreshListView) > 0);
		return activity;
	}

	// 打开即取回我的日志，按类型分两页；长按删除
	@Test
	public void myDiariesListedByTypeAndCancelled() throws Exception {
		loginAs("2", "zhangsan");
		final WorkDiaryListActivity activity = openMyDiaries();
		// The work tab shows one diary, and the personal tab (grrz_radio) shows the other one.
		assertEquals(1, count(activity, R.id.refreshListView));
		assertEquals("拜访客户两家", row(activity, R.id.refreshListView, 1).getContent());

		activity.findViewById(R.id.grrz_radio).performClick();
		assertEquals(1, count(activity, R.id.refreshListView));
		assertEquals("读完一本书", row(activity, R.id.refreshListView, 1).getContent());

		// 长按 → 删除
		ListView list = (ListView) activity.findViewById(R.id.refreshListView);
		// Calls the listener directly with position 1, the first diary under the header, and a
		// null view. Dialog item 0 is the delete action.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idleUntil(() -> count(activity, R.id.refreshListView) == 0);
		assertEquals(0, count(activity, R.id.refreshListView));
		// The tab switched to personal before the long press, so d102 is the one marked. The
		// server keeps the row and sets isCancel to "1".
		assertEquals("1", server.getStore().find("journals", "id", "d102").getString("isCancel"));
	}

	// 删除的答复未到时切到个人日志：删去的仍是长按的那条，个人日志不动
	@Test
	public void cancelledDiaryStaysTheLongPressedOneAfterTabSwitch() throws Exception {
		loginAs("2", "zhangsan");
		final WorkDiaryListActivity activity = openMyDiaries();
		ListView list = (ListView) activity.findViewById(R.id.refreshListView);
		// Long-presses the work tab's first diary. The tab switch below happens before the delete
		// reply arrives.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		activity.findViewById(R.id.grrz_radio).performClick();
		idleUntil(() -> "日志删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// d101, pressed on the work tab, is the one cancelled, not whichever diary sits at
		// position 1 after the switch.
		assertEquals("1", server.getStore().find("journals", "id", "d101").getString("isCancel"));
		// The personal tab keeps its single diary untouched.
		assertEquals(1, count(activity, R.id.refreshListView));
		assertEquals("读完一本书", row(activity, R.id.refreshListView, 1).getContent());
		activity.findViewById(R.id.gzrz_radio).performClick();
		// Back on the work tab, the cancelled diary no longer appears.
		assertEquals(0, count(activity, R.id.refreshListView));
	}

	// 弹出菜单的小组日志 → 同部门同事的共享日志
	@Test
	public void popupGroupDiaryOpensSharedDiaries() throws Exception {
		loginAs("2", "zhangsan");
		WorkDiaryListActivity activity = openMyDiaries();
		// Shows the popup anchored at the send button. The app shadow then returns that popup
		// window.
		new DiaryPopupMenu(activity).showAsDropDown(activity.findViewById(R.id.title_rightBtnSend1));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.popWindowList)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(new ComponentName(activity, ShareDiaryListActivity.class), intent.getComponent());
	}

	// 规则：服务器上改过的日志刷新时再取回 → 替换本地那条，不重复列出
	@Test
	public void updatedDiaryReplacesStoredOne() throws Exception {
		loginAs("2", "zhangsan");
		final WorkDiaryListActivity activity = openMyDiaries();
		JSONObject journal = server.getStore().find("journals", "id", "d101");
		journal.put("content", "拜访客户三家");
		// A newer updateTime marks the diary as changed, so the refresh fetches it again.
		journal.put("updateTime", "2024-05-08 09:00:00");
		// OnRefresh is called directly. The wait below ends when the latest alert dialog, the
		// progress dialog, closes.
		activity.OnRefresh();
		idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Still one row, now with the new content, so the fetched copy replaced the stored one
		// instead of being added.
		assertEquals(1, count(activity, R.id.refreshListView));
		assertEquals("拜访客户三家", row(activity, R.id.refreshListView, 1).getContent());
	}

	// 写日志 → 服务器保存，返回后列表取回新日志
	@Test
	public void writtenDiaryIsSavedAndListed() throws Exception {
		loginAs("2", "zhangsan");
		final WorkDiaryListActivity list = openMyDiaries();
		list.findViewById(R.id.title_rightBtnSend1).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(WorkDiaryWriteActivity.class.getName(), intent.getComponent().getClassName());
		// The default 0 is returned if the extra is missing, so this proves the list passed flag 1
		// explicitly.
		assertEquals(1, intent.getIntExtra("flag", 0));

		final WorkDiaryWriteActivity write = Robolectric.buildActivity(WorkDiaryWriteActivity.class, intent).setup().get();
		((EditText) write.findViewById(R.id.diaryTitleEt)).setText("周二工作");
		((EditText) write.findViewById(R.id.diaryContentEt)).setText("完成合同评审");
		// 附件：选一个文件
		write.findViewById(R.id.affix_iv).performClick();
		// The attachment icon starts a picker for a result. The test answers it with a file Uri
		// through receiveResult.
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		File file = new File(context().getCacheDir(), "评审意见.txt");
		// Writes the two bytes "ok", which is why the server records fileSize "2".
		Files.write(file.toPath(), "ok".getBytes("UTF-8"));
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		write.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> write.isFinishing());
		// On success the write screen finishes with result code 1.
		assertEquals(1, shadowOf(write).getResultCode());
		JSONObject saved = server.getStore().find("journals", "content", "完成合同评审");
		assertEquals("1", saved.getString("diaryType"));
		assertEquals("2", saved.getString("userId"));
		JSONObject attachment = saved.getJSONArray("attachments").getJSONObject(0);
		assertEquals("评审意见.txt", attachment.getString("fileName"));
		assertEquals("2", attachment.getString("fileSize"));

		// Hands result code 1 back to the list with the original Intent. The list refetches, the
		// count reaches 2, and the new diary sits at position 1.
		shadowOf(list).receiveResult(intent, 1, null);
		idleUntil(() -> count(list, R.id.refreshListView) == 2);
		assertEquals("完成合同评审", row(list, R.id.refreshListView, 1).getContent());
	}

	// 点日志 → 详情，工作日志列出点评
	@Test
	public void detailShowsDiaryAndReviews() throws Exception {
		loginAs("2", "zhangsan");
		WorkDiaryListActivity list = openMyDiaries();
		ListView listView = (ListView) list.findViewById(R.id.refreshListView);
		// A null view with position 1 clicks the first diary below the header.
		listView.performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(DiaryReviewDetailActivity.class.getName(), intent.getComponent().getClassName());

		final DiaryReviewDetailActivity detail = Robolectric.buildActivity(DiaryReviewDetailActivity.class, intent).setup().get();
		final ListView reviews = (ListView) detail.findViewById(R.id.nestlistview);
		// Reviews load in the background, so the asserts wait for the adapter to fill.
		idleUntil(() -> reviews.getAdapter().getCount() > 0);
		assertEquals("工作日志", ((TextView) detail.findViewById(R.id.diary_type_tv)).getText().toString());
		assertEquals("拜访客户两家", ((TextView) detail.findViewById(R.id.diary_content_tv)).getText().toString());
		assertEquals(1, reviews.getAdapter().getCount());
		// Calls getView directly to inflate row 0, because the list is never laid out in this
		// test.
		TextView review = (TextView) reviews.getAdapter().getView(0, null, reviews).findViewById(R.id.reviewContentTv);
		assertEquals("客户跟进要及时", review.getText().toString());
	}

	// 共享日志 = 同部门其他人的工作日志；点开只读详情，带附件
	@Test
	public void sharedDiariesOfColleagues() throws Exception {
		// Logged in as user "3". The shared list shows another user's work diary.
		loginAs("3", "lisi");
		final ShareDiaryListActivity share = Robolectric.buildActivity(ShareDiaryListActivity.class).setup().get();
		final ListView list = (ListView) ((ViewGroup) share.findViewById(R.id.mainView)).getChildAt(0);
		idleUntil(() -> list.getAdapter().getCount() > 0);
		// This list has no header: the count is used as is and the diary is at position 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张三", ((WorkDiaryBean) list.getItemAtPosition(0)).getAuth());

		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(share).getNextStartedActivity();
		assertEquals(WorkDiaryDetailActivity.class.getName(), intent.getComponent().getClassName());
		WorkDiaryDetailActivity detail = Robolectric.buildActivity(WorkDiaryDetailActivity.class, intent).setup().get();
		EditText content = (EditText) detail.findViewById(R.id.diaryContentEt);
		assertEquals("拜访客户两家", content.getText().toString());
		// A disabled content field makes this detail read-only.
		assertFalse(content.isEnabled());
		// Attachments are shown in the grid. Item 0 is the diary's single file.
		AttachmentBean attachment = (AttachmentBean) ((GridView) detail.findViewById(R.id.imageChooseGrid)).getAdapter().getItem(0);
		assertEquals("客户名单.txt", attachment.getFileName());
	}

	// 待点评 = 下级部门未点评的工作日志；点评后存于服务器，列表少一条
	@Test
	public void reviewStoredAndListUpdates() throws Exception {
		// User "1" sees work diaries from subordinate departments that are not yet reviewed.
		loginAs("1", "admin");
		ActivityController<ReviewDiaryListActivity> controller = Robolectric.buildActivity(ReviewDiaryListActivity.class).setup();
		final ReviewDiaryListActivity list = controller.get();
		idleUntil(() -> count(list, R.id.refreshListView) > 0);
		// d101 已被管理员点评过
		assertEquals(2, count(list, R.id.refreshListView));
		assertEquals("王五", row(list, R.id.refreshListView, 1).getAuth());

		((ListView) list.findViewById(R.id.refreshListView)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(DiaryReviewActivity.class.getName(), intent.getComponent().getClassName());
		final DiaryReviewActivity review = Robolectric.buildActivity(DiaryReviewActivity.class, intent).setup().get();
		((EditText) review.findViewById(R.id.diaryReviewEt)).setText("辛苦了");
		review.findViewById(R.id.comment_btn).performClick();
		idleUntil(() -> review.isFinishing());
		// Result code 1 marks a stored review, as on the write screen.
		assertEquals(1, shadowOf(review).getResultCode());
		// Exactly one review is stored for d104, holding the typed text.
		List<JSONObject> reviews = server.getStore().findAll("journalReviews", "journalId", "d104");
		assertEquals(1, reviews.size());
		assertEquals("辛苦了", reviews.get(0).getString("reviewContent"));

		// Resuming reloads the list. The reviewed diary drops out, leaving one.
		controller.pause().resume();
		assertEquals(1, count(list, R.id.refreshListView));
		assertEquals("李四", row(list, R.id.refreshListView, 1).getAuth());
	}

	// 点评内容为空：服务器拒绝，提示失败，页面不关闭
	@Test
	public void emptyReviewRejected() throws Exception {
		loginAs("1", "admin");
		// The bean is built by hand, skipping the list. Only id and title are set, and the review
		// text is left empty.
		WorkDiaryBean bean = new WorkDiaryBean();
		bean.setId("d103");
		bean.setTitle("周一报表");
		Intent intent = new Intent(context(), DiaryReviewActivity.class).putExtra("diaryBean", bean);
		final DiaryReviewActivity review = Robolectric.buildActivity(DiaryReviewActivity.class, intent).setup().get();
		review.findViewById(R.id.comment_btn).performClick();
		// 进度框也是 AlertDialog：等到失败提示出现
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
		// The page stays open after the failure.
		assertFalse(review.isFinishing());
		// Nothing is stored for d103 after the rejected review.
		assertTrue(server.getStore().findAll("journalReviews", "journalId", "d103").isEmpty());
	}
}

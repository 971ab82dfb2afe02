/*
 * Exercises composing internal messages. Each test opens InfoWriteActivity from InfoListActivity
 * and picks recipients in ContactPersonTreeActicity. It attaches files by answering the picker or
 * camera intent with a file Uri, then sends the message or saves a draft. Screens never talk
 * directly: the test reads the next started intent and feeds a result back with receiveResult, so
 * each step depends on the intent the previous screen produced. Sends are checked in the
 * StubServer store (innermsgs by receivedUserId, the files table, stored bytes), and drafts
 * through InformationService's local query. setUp logs in as user 2 and syncs the contact tree
 * that every recipient pick walks.
 */
package com.welvatra.hx.information;

import static com.welvatra.hx.information.InfoTestSupport.idleUntil;
import static com.welvatra.hx.information.InfoTestSupport.loginAs;
import static com.welvatra.hx.information.InfoTestSupport.pick;
import static com.welvatra.hx.information.InfoTestSupport.row;
import static com.welvatra.hx.information.InfoTestSupport.rowTitle;
import static com.welvatra.hx.information.InfoTestSupport.syncContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.hx.information.activity.InfoAttachmentOperateActivity;
import com.welvatra.hx.information.activity.InfoDetailActivity;
import com.welvatra.hx.information.activity.InfoListActivity;
import com.welvatra.hx.information.activity.InfoSaveActivity;
import com.welvatra.hx.information.activity.InfoWriteActivity;
import com.welvatra.hx.information.activity.ReplyInfoActivity;
import com.welvatra.hx.information.pojo.AttachmentBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.stub.StubServer;

/**
 * 写信息：选收件人、附件、发送，附件操作与存草稿，草稿重开后发送
 */
@RunWith(RobolectricTestRunner.class)
public class InfoWriteActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = InfoTestSupport.startServer();
		loginAs("2", "zhangsan");
		// 通讯录更新：办公室（管理员）> 市场部（张三、李四）、技术部（王五）
		syncContacts();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 从信息列表的写信按钮打开写信界面 */
	private InfoWriteActivity openWrite() throws Exception {
		// Goes through the list's compose button so the write screen gets the intent the app
		// itself builds; the intent is asserted to target InfoWriteActivity.
		InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		list.findViewById(R.id.title_leftBtnSendRight).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(InfoWriteActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InfoWriteActivity.class, intent).setup().get();
	}

	/** 信息列表切到草稿箱 */
	private InfoListActivity openDrafts() throws Exception {
		final InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		// The inbox title must be loaded before its popup is opened; item 2 of that popup switches
		// the list to drafts.
		idleUntil(() -> ((TextView) list.findViewById(R.id.TitleText)).getText().toString().startsWith("收件箱("));
		list.findViewById(R.id.TitleText).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popWindowList)).performItemClick(null, 2, 2);
		return list;
	}

	/** 从相册选一张照片作附件 */
	private File attachPhoto(InfoWriteActivity write) throws Exception {
		File photo = InfoTestSupport.photo("team.jpg");
		// The photo button must start ACTION_GET_CONTENT. The picker's answer is played by
		// returning the test file's Uri with RESULT_OK.
		write.findViewById(R.id.fujian_zhaopian).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return photo;
	}

	/** 从文件管理选一个 pdf 作附件 */
	private File attachPdf(InfoWriteActivity write) throws Exception {
		File pdf = InfoTestSupport.pdf("plan.pdf");
		// Same flow as attachPhoto, except the picker action is not checked.
		write.findViewById(R.id.fujian_wenjian).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		return pdf;
	}

	// 选收件人、加照片、发送 → 服务器保存；发件人的已发送、收件人的收件箱列出它及其附件
	@Test
	public void sentMessageWithPhotoReachesRecipientInbox() throws Exception {
		final InfoWriteActivity write = openWrite();
		// pick walks the tree by row names. The flag extra and the title confirm the tree was
		// opened to choose recipients.
		ContactPersonTreeActicity tree = pick(write, "办公室", "市场部", "李四");
		assertEquals("1", tree.getIntent().getStringExtra("flag"));
		assertEquals("收件人", ((TextView) tree.findViewById(R.id.TitleText)).getText().toString());
		assertEquals("李四", ((EditText) write.findViewById(R.id.infoRecipientsText)).getText().toString().trim());
		attachPhoto(write);
		assertEquals(1, ((GridView) write.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());
		((EditText) write.findViewById(R.id.infoThemeText)).setText("团建照片");
		((EditText) write.findViewById(R.id.infoContentText)).setText("见附件");
		// Sending runs in the background; the screen finishing is the sign that the upload and the
		// save completed.
		write.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> write.isFinishing());
		assertTrue(write.isFinishing());

		// 服务器：李四收到一份，带照片
		List<JSONObject> inbox = server.getStore().findAll("innermsgs", "receivedUserId", "3");
		assertEquals(1, inbox.size());
		JSONArray attachments = inbox.get(0).getJSONArray("attachments");
		assertEquals(1, attachments.length());
		assertEquals("team.jpg", attachments.getJSONObject(0).getString("fileName"));
		// 发件人的已发送里有一份
		final InfoListActivity sentList = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		// The sender's list must load its inbox title first; popup item 1 then switches it to
		// sent.
		idleUntil(() -> ((TextView) sentList.findViewById(R.id.TitleText)).getText().toString().startsWith("收件箱("));
		sentList.findViewById(R.id.TitleText).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popWindowList)).performItemClick(null, 1, 1);
		assertEquals("已发送(1)", ((TextView) sentList.findViewById(R.id.TitleText)).getText().toString());
		assertEquals("团建照片", rowTitle(sentList, 1));

		// 李四登录后打开收件箱，点开这条信息
		loginAs("3", "lisi");
		final InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		idleUntil(() -> ((TextView) list.findViewById(R.id.TitleText)).getText().toString().equals("收件箱(1)"));
		ListView listView = (ListView) list.findViewById(R.id.refreshListView);
		assertEquals("团建照片", rowTitle(list, 1));
		listView.performItemClick(null, 1, 1);
		// Tapping a message starts the detail screen in the background, so the test waits for its
		// intent.
		idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("见附件", ((TextView) detail.findViewById(R.id.infoContentTv)).getText().toString());
		ListView detailAttachments = (ListView) detail.findViewById(R.id.attachmentListView);
		assertEquals(1, detailAttachments.getAdapter().getCount());
		AttachmentBean photo = (AttachmentBean) detailAttachments.getAdapter().getItem(0);
		assertEquals("team.jpg", photo.getFileName());
		// 附件可从服务器取回
		assertTrue(server.getStore().getFile(photo.getFileUrl().substring(1)).length > 0);
	}

	// 服务器连不上时带附件发送 → 弹出存草稿的选择（不再停在发送中），选存草稿后保存
	@Test
	public void failedUploadOffersSavingDraft() throws Exception {
		final InfoWriteActivity write = openWrite();
		pick(write, "办公室", "市场部", "李四");
		attachPhoto(write);
		((EditText) write.findViewById(R.id.infoThemeText)).setText("团建照片");
		// With the server stopped before sending, the upload fails.
		server.stop();
		write.findViewById(R.id.title_rightBtn).performClick();
		// 信息列表取信息时的进度框也是 AlertDialog：等到带选项的存草稿提示出现
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertNotNull(choices);
		// Item 0 of the dialog's list is the save-draft choice.
		choices.performItemClick(null, 0, 0);

		assertTrue(write.isFinishing());
		// Queries local messages of type 2, which this test reads as the drafts.
		List<InformationBean> drafts = new InformationService(write).queryInfoByType("2", 0);
		assertEquals(1, drafts.size());
		assertEquals("团建照片", drafts.get(0).getTitle());
	}

	// 选人树：在办公室一级全选，进入市场部后全不选 → 只去掉市场部的人，技术部与管理员仍收到信息
	@Test
	public void deselectAllInDepartmentKeepsOtherRecipients() throws Exception {
		final InfoWriteActivity write = openWrite();
		// Opens the tree directly, without pick, so the select-all toggle can be driven at two
		// levels.
		write.findViewById(R.id.choosePersonImage).performClick();
		Intent treeIntent = shadowOf(write).getNextStartedActivity();
		ContactPersonTreeActicity tree = Robolectric.buildActivity(ContactPersonTreeActicity.class, treeIntent).setup().get();
		ListView listView = (ListView) tree.findViewById(R.id.contactTreeListView);
		for (String dept : new String[] { "办公室", "市场部" }) {
			// row finds the department by its text. The click listener gets a freshly inflated row
			// so the tree enters that department.
			int position = row(listView, dept);
			View row = listView.getAdapter().getView(position, null, listView);
			listView.getOnItemClickListener().onItemClick(listView, row, position, position);
			idleUntil(() -> true);
			// 办公室一级全选，市场部一级全不选
			tree.findViewById(R.id.title_rightBtn1).performClick();
		}
		tree.findViewById(R.id.title_rightBtn).performClick();
		// The tree's result intent is passed back with result code 1.
		shadowOf(write).receiveResult(treeIntent, 1, shadowOf(tree).getResultIntent());
		// What remains is the other department and the administrator, joined by a space.
		assertEquals("技术部 管理员", ((EditText) write.findViewById(R.id.infoRecipientsText)).getText().toString().trim());
		((EditText) write.findViewById(R.id.infoThemeText)).setText("通知");
		write.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> write.isFinishing());

		// Ids 1 and 4 each get one copy; id 3, in the deselected department, gets none.
		assertEquals(1, server.getStore().findAll("innermsgs", "receivedUserId", "1").size());
		assertEquals(1, server.getStore().findAll("innermsgs", "receivedUserId", "4").size());
		assertEquals(0, server.getStore().findAll("innermsgs", "receivedUserId", "3").size());
	}

	// 附件操作界面预览、删除文档附件；返回键 → 保存界面 → 存草稿
	@Test
	public void attachmentPreviewDeleteAndSaveDraftOnBack() throws Exception {
		final InfoWriteActivity write = openWrite();
		pick(write, "办公室", "市场部", "李四");
		File pdf = attachPdf(write);
		GridView grid = (GridView) write.findViewById(R.id.imageChooseGrid);
		// Tapping the pdf tile opens the operate screen with operateType 2 and the attachment
		// bean.
		grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
		Intent operateIntent = shadowOf(write).getNextStartedActivity();
		assertEquals(InfoAttachmentOperateActivity.class.getName(), operateIntent.getComponent().getClassName());
		assertEquals(2, operateIntent.getIntExtra("operateType", 0));
		assertEquals("plan.pdf", ((InfoAttachmentBean) operateIntent.getSerializableExtra("bean")).getFileName());

		// 预览（操作列表第二项）打开附件自己的文件
		InfoAttachmentOperateActivity operate = Robolectric.buildActivity(InfoAttachmentOperateActivity.class,
				operateIntent).setup().get();
		ListView operateList = (ListView) operate.findViewById(R.id.infoOperateList);
		// Position 1 previews: the viewer intent must point at the picked file itself and carry
		// the pdf MIME type.
		operateList.performItemClick(null, 1, 1);
		Intent view = shadowOf(operate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(pdf.getAbsolutePath(), view.getData().getPath());

		// 删除附件（操作列表第一项）
		operate = Robolectric.buildActivity(InfoAttachmentOperateActivity.class, operateIntent).setup().get();
		operateList = (ListView) operate.findViewById(R.id.infoOperateList);
		assertEquals("删除附件", ((TextView) operateList.getAdapter().getView(0, null, operateList)
				.findViewById(R.id.operateNameView)).getText().toString());
		operateList.performItemClick(null, 0, 0);
		// Deleting sets result code 3; passing that result back empties the grid.
		assertEquals(3, shadowOf(operate).getResultCode());
		shadowOf(write).receiveResult(operateIntent, 3, shadowOf(operate).getResultIntent());
		assertEquals(0, grid.getAdapter().getCount());

		// 返回键（按下、松开）→ 保存界面，写信界面等它的回答 → 保存草稿
		((EditText) write.findViewById(R.id.infoThemeText)).setText("未写完");
		// Both down and up are dispatched, as in a real key press, so a handler on either event is
		// reached.
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent saveIntent = shadowOf(write).getNextStartedActivity();
		assertEquals(InfoSaveActivity.class.getName(), saveIntent.getComponent().getClassName());
		// The write screen stays open until the save screen answers.
		assertFalse(write.isFinishing());
		InfoSaveActivity save = Robolectric.buildActivity(InfoSaveActivity.class, saveIntent).setup().get();
		save.findViewById(R.id.info_save_save).performClick();
		assertEquals(1, shadowOf(save).getResultCode());
		// Result code 1, set by the save button, makes the write screen store the draft and
		// finish.
		shadowOf(write).receiveResult(saveIntent, 1, null);

		assertTrue(write.isFinishing());
		List<InformationBean> drafts = new InformationService(write).queryInfoByType("2", 0);
		assertEquals(1, drafts.size());
		assertEquals("未写完", drafts.get(0).getTitle());
		// The draft keeps the recipient picked earlier.
		assertEquals("李四", drafts.get(0).getReceivedUser().trim());
	}

	// 草稿箱中的草稿（写信界面存的，发给一个部门，带照片与 pdf）重新打开并发送 → 部门的人收到信息及附件
	@Test
	public void reopenedDraftIsSentToItsRecipient() throws Exception {
		InfoWriteActivity write = openWrite();
		pick(write, "办公室", "技术部");
		assertEquals("技术部", ((EditText) write.findViewById(R.id.infoRecipientsText)).getText().toString().trim());
		attachPhoto(write);
		attachPdf(write);
		((EditText) write.findViewById(R.id.infoThemeText)).setText("周报");
		((EditText) write.findViewById(R.id.infoContentText)).setText("稍后补充");
		// The left title button opens the save screen; answering it with result code 1 stores the
		// draft, as in the back-key test.
		write.findViewById(R.id.title_leftBtn).performClick();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), 1, null);

		// 信息列表 → 草稿箱 → 点草稿
		final InfoListActivity list = openDrafts();
		assertEquals("草稿箱(1)", ((TextView) list.findViewById(R.id.TitleText)).getText().toString());
		assertEquals("周报", rowTitle(list, 1));
		((ListView) list.findViewById(R.id.refreshListView)).performItemClick(null, 1, 1);
		Intent draftIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(ReplyInfoActivity.class.getName(), draftIntent.getComponent().getClassName());
		// Drafts reopen in ReplyInfoActivity with infoType 2, not in the write screen.
		assertEquals(2, draftIntent.getIntExtra("infoType", 0));

		final ReplyInfoActivity draft = Robolectric.buildActivity(ReplyInfoActivity.class, draftIntent).setup().get();
		assertEquals("技术部", ((EditText) draft.findViewById(R.id.receiverNameEt)).getText().toString().trim());
		assertEquals("周报", ((EditText) draft.findViewById(R.id.infoTitleEt)).getText().toString());
		draft.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> draft.isFinishing());
		assertTrue(draft.isFinishing());

		// 技术部的王五收到，带照片与 pdf；服务器记下各文件的原名；发件人与别的部门没有收到
		List<JSONObject> inbox = server.getStore().findAll("innermsgs", "receivedUserId", "4");
		assertEquals(1, inbox.size());
		assertEquals("周报", inbox.get(0).getString("title"));
		JSONArray attachments = inbox.get(0).getJSONArray("attachments");
		// Attachments keep the order they were added in: photo, then pdf.
		assertEquals(2, attachments.length());
		String[] names = { "team.jpg", "plan.pdf" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], attachments.getJSONObject(i).getString("fileName"));
			String filePath = attachments.getJSONObject(i).getString("fileUrl").substring(1);
			assertTrue(filePath.startsWith("upload/innermsg_file_path/"));
			// In the files table, each upload path must map back to the file's original name.
			assertEquals(names[i], server.getStore().find("files", "filePath", filePath).getString("fileName"));
		}
		// The pdf's stored bytes match the content the test helper wrote.
		assertEquals("%PDF-1.4", new String(server.getStore().getFile(
				attachments.getJSONObject(1).getString("fileUrl").substring(1)), "UTF-8"));
		// Neither the sender (id 2) nor the other department's member (id 3) receives it.
		assertEquals(0, server.getStore().findAll("innermsgs", "receivedUserId", "2").size());
		assertEquals(0, server.getStore().findAll("innermsgs", "receivedUserId", "3").size());
		// 草稿已转为已发送
		assertEquals(0, new InformationService(draft).queryInfoByType("2", 0).size());
	}

	// 没有收件人的草稿重开后返回 → 放弃对话框，界面等它的回答
	@Test
	public void draftWithoutRecipientAsksBeforeLeaving() throws Exception {
		InfoWriteActivity write = openWrite();
		((EditText) write.findViewById(R.id.infoThemeText)).setText("未写完");
		write.findViewById(R.id.title_leftBtn).performClick();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), 1, null);
		InfoListActivity list = openDrafts();
		((ListView) list.findViewById(R.id.refreshListView)).performItemClick(null, 1, 1);
		ReplyInfoActivity draft = Robolectric.buildActivity(ReplyInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// No recipient was picked, so the reopened draft's recipient field is empty.
		assertEquals("", ((EditText) draft.findViewById(R.id.receiverNameEt)).getText().toString());

		// Back on a draft without a recipient shows the 放弃 dialog instead of finishing.
		draft.onBackPressed();
		assertEquals("放弃", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertFalse(draft.isFinishing());
	}

	// 相机拍的照片与一个 pdf 文件作附件 → 两个都上传并随信息送达
	@Test
	public void cameraPhotoAndFileAreSent() throws Exception {
		// Mounted external storage and a provider at MediaStore.AUTHORITY are both needed because
		// launching the camera scans the output file through MediaStore.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		final InfoWriteActivity write = openWrite();
		pick(write, "办公室", "市场部", "李四");
		// 拍照：相机把照片写到 EXTRA_OUTPUT
		write.findViewById(R.id.fujian_paizhao).performClick();
		Intent camera = shadowOf(write).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = InfoTestSupport.photo("shot.jpg");
		// Moving a prepared image to the EXTRA_OUTPUT path plays the camera's part. The result
		// carries no data because the photo is already at that path.
		assertTrue(shot.renameTo(new File(output.getPath())));
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		// 其它文件：pdf
		attachPdf(write);
		// Two tiles: the camera shot and the pdf.
		assertEquals(2, ((GridView) write.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());

		((EditText) write.findViewById(R.id.infoThemeText)).setText("现场与方案");
		write.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> write.isFinishing());
		assertTrue(write.isFinishing());

		List<JSONObject> inbox = server.getStore().findAll("innermsgs", "receivedUserId", "3");
		assertEquals(1, inbox.size());
		JSONArray attachments = inbox.get(0).getJSONArray("attachments");
		assertEquals(2, attachments.length());
		// The app names the camera file itself, so only the extension is checked.
		assertTrue(attachments.getJSONObject(0).getString("fileName").endsWith(".jpg"));
		assertEquals("plan.pdf", attachments.getJSONObject(1).getString("fileName"));
		assertEquals("%PDF-1.4", new String(server.getStore().getFile(
				attachments.getJSONObject(1).getString("fileUrl").substring(1)), "UTF-8"));
	}

	/** 设备的媒体扫描（MediaStore.scanFile，启动相机时用到）：文件地址原样返回 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method, the answer is arg, read as a file path and returned as a file
			// Uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets Robolectric finish registering the provider.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// No rows, types or writes are served; these overrides exist only because
			// ContentProvider declares them abstract.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

package com.welvatra.hx.information;

import static com.welvatra.hx.information.InfoTestSupport.idleUntil;
import static com.welvatra.hx.information.InfoTestSupport.loginAs;
import static com.welvatra.hx.information.InfoTestSupport.seedPerson;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.bean.PersonBean;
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
 * 写信息：选收件人、附件、发送（I4），附件操作与存草稿（I8），草稿重开后发送（I7）
 */
@RunWith(RobolectricTestRunner.class)
public class InfoWriteActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = InfoTestSupport.startServer();
		loginAs("2", "zhangsan");
		// 组织机构：办公室 > 市场部（张三、李四）
		seedPerson("p10", "", "办公室", "10", "0");
		seedPerson("p11", "", "市场部", "11", "10");
		seedPerson("p2", "2", "张三", "", "11");
		seedPerson("p3", "3", "李四", "", "11");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 从信息列表的写信按钮打开写信界面 */
	private InfoWriteActivity openWrite() throws Exception {
		InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		list.findViewById(R.id.title_leftBtnSendRight).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(InfoWriteActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InfoWriteActivity.class, intent).setup().get();
	}

	/** 在选人树中进入部门并勾选其中的人，确定 */
	private Intent pickPerson(InfoWriteActivity write) throws Exception {
		write.findViewById(R.id.choosePersonImage).performClick();
		Intent treeIntent = shadowOf(write).getNextStartedActivity();
		assertEquals(ContactPersonTreeActicity.class.getName(), treeIntent.getComponent().getClassName());
		assertEquals("1", treeIntent.getStringExtra("flag"));
		ContactPersonTreeActicity tree = Robolectric.buildActivity(ContactPersonTreeActicity.class, treeIntent).setup().get();
		assertEquals("收件人", ((TextView) tree.findViewById(R.id.TitleText)).getText().toString());
		ListView listView = (ListView) tree.findViewById(R.id.contactTreeListView);
		// 办公室 → 市场部 → 李四
		clickRow(listView, 0);
		clickRow(listView, 0);
		assertEquals("李四", ((PersonBean) listView.getAdapter().getItem(1)).getName());
		View row = listView.getAdapter().getView(1, null, listView);
		row.findViewById(R.id.cb_selected_person).performClick();
		tree.findViewById(R.id.title_rightBtn).performClick();
		assertEquals(1, shadowOf(tree).getResultCode());
		Intent result = shadowOf(tree).getResultIntent();
		PersonBean person = (PersonBean) result.getSerializableExtra("sendPerson");
		assertEquals("3", person.getUserId());
		shadowOf(write).receiveResult(treeIntent, 1, result);
		return result;
	}

	private static void clickRow(ListView listView, int position) {
		View row = listView.getAdapter().getView(position, null, listView);
		listView.getOnItemClickListener().onItemClick(listView, row, position, position);
	}

	/** 从相册选一张照片作附件 */
	private File attachPhoto(InfoWriteActivity write) throws Exception {
		File photo = InfoTestSupport.photo("team.jpg");
		write.findViewById(R.id.fujian_zhaopian).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return photo;
	}

	// I4：选收件人、加照片、发送 → 服务器保存；收件人的收件箱列出它及其附件
	@Test
	public void sentMessageWithPhotoReachesRecipientInbox() throws Exception {
		final InfoWriteActivity write = openWrite();
		pickPerson(write);
		assertEquals("李四", ((EditText) write.findViewById(R.id.infoRecipientsText)).getText().toString().trim());
		attachPhoto(write);
		assertEquals(1, ((GridView) write.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());
		((EditText) write.findViewById(R.id.infoThemeText)).setText("团建照片");
		((EditText) write.findViewById(R.id.infoContentText)).setText("见附件");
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
		List<InformationBean> sent = new InformationService(write).queryInfoByType("1", 0);
		assertEquals("团建照片", sent.get(0).getTitle());

		// 李四登录后打开收件箱，点开这条信息
		loginAs("3", "lisi");
		final InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		idleUntil(() -> ((TextView) list.findViewById(R.id.TitleText)).getText().toString().equals("收件箱(1)"));
		ListView listView = (ListView) list.findViewById(R.id.refreshListView);
		assertEquals("团建照片", ((InformationBean) listView.getItemAtPosition(1)).getTitle());
		listView.performItemClick(null, 1, 1);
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

	// I8：附件操作界面删除附件；离开时存草稿
	@Test
	public void attachmentDeleteAndSaveDraftOnLeaving() throws Exception {
		final InfoWriteActivity write = openWrite();
		pickPerson(write);
		attachPhoto(write);
		GridView grid = (GridView) write.findViewById(R.id.imageChooseGrid);
		grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
		Intent operateIntent = shadowOf(write).getNextStartedActivity();
		assertEquals(InfoAttachmentOperateActivity.class.getName(), operateIntent.getComponent().getClassName());
		assertEquals(2, operateIntent.getIntExtra("operateType", 0));
		assertEquals("team.jpg", ((InfoAttachmentBean) operateIntent.getSerializableExtra("bean")).getFileName());

		// 删除附件（操作列表第一项）
		InfoAttachmentOperateActivity operate = Robolectric.buildActivity(InfoAttachmentOperateActivity.class,
				operateIntent).setup().get();
		ListView operateList = (ListView) operate.findViewById(R.id.infoOperateList);
		assertEquals("删除附件", ((TextView) operateList.getAdapter().getView(0, null, operateList)
				.findViewById(R.id.operateNameView)).getText().toString());
		operateList.performItemClick(null, 0, 0);
		assertEquals(3, shadowOf(operate).getResultCode());
		shadowOf(write).receiveResult(operateIntent, 3, shadowOf(operate).getResultIntent());
		assertEquals(0, grid.getAdapter().getCount());

		// 取消 → 保存界面 → 保存草稿
		((EditText) write.findViewById(R.id.infoThemeText)).setText("未写完");
		write.findViewById(R.id.title_leftBtn).performClick();
		Intent saveIntent = shadowOf(write).getNextStartedActivity();
		assertEquals(InfoSaveActivity.class.getName(), saveIntent.getComponent().getClassName());
		InfoSaveActivity save = Robolectric.buildActivity(InfoSaveActivity.class, saveIntent).setup().get();
		save.findViewById(R.id.info_save_save).performClick();
		assertEquals(1, shadowOf(save).getResultCode());
		shadowOf(write).receiveResult(saveIntent, 1, null);

		assertTrue(write.isFinishing());
		List<InformationBean> drafts = new InformationService(write).queryInfoByType("2", 0);
		assertEquals(1, drafts.size());
		assertEquals("未写完", drafts.get(0).getTitle());
		assertEquals("李四", drafts.get(0).getReceivedUser().trim());
	}

	// I7：草稿箱中的草稿（写信界面存的，带照片）重新打开并发送 → 收件人收到信息及照片
	@Test
	public void reopenedDraftIsSentToItsRecipient() throws Exception {
		InfoWriteActivity write = openWrite();
		pickPerson(write);
		attachPhoto(write);
		((EditText) write.findViewById(R.id.infoThemeText)).setText("周报");
		((EditText) write.findViewById(R.id.infoContentText)).setText("稍后补充");
		write.findViewById(R.id.title_leftBtn).performClick();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), 1, null);

		// 信息列表 → 草稿箱 → 点草稿
		final InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class).setup().get();
		idleUntil(() -> ((TextView) list.findViewById(R.id.TitleText)).getText().toString().startsWith("收件箱("));
		list.findViewById(R.id.TitleText).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popWindowList)).performItemClick(null, 2, 2);
		assertEquals("草稿箱(1)", ((TextView) list.findViewById(R.id.TitleText)).getText().toString());
		((ListView) list.findViewById(R.id.refreshListView)).performItemClick(null, 1, 1);
		Intent draftIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(ReplyInfoActivity.class.getName(), draftIntent.getComponent().getClassName());
		assertEquals(2, draftIntent.getIntExtra("infoType", 0));

		final ReplyInfoActivity draft = Robolectric.buildActivity(ReplyInfoActivity.class, draftIntent).setup().get();
		assertEquals("李四", ((EditText) draft.findViewById(R.id.receiverNameEt)).getText().toString().trim());
		assertEquals("周报", ((EditText) draft.findViewById(R.id.infoTitleEt)).getText().toString());
		draft.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> draft.isFinishing());
		assertTrue(draft.isFinishing());

		// 李四收到，带照片；发件人自己没有收到
		List<JSONObject> inbox = server.getStore().findAll("innermsgs", "receivedUserId", "3");
		assertEquals(1, inbox.size());
		assertEquals("周报", inbox.get(0).getString("title"));
		JSONArray attachments = inbox.get(0).getJSONArray("attachments");
		assertEquals(1, attachments.length());
		assertEquals("team.jpg", attachments.getJSONObject(0).getString("fileName"));
		String fileUrl = attachments.getJSONObject(0).getString("fileUrl");
		assertTrue(fileUrl.startsWith("/upload/innermsg_file_path/"));
		assertTrue(server.getStore().getFile(fileUrl.substring(1)).length > 0);
		assertEquals(0, server.getStore().findAll("innermsgs", "receivedUserId", "2").size());
		// 草稿已转为已发送
		assertEquals(0, new InformationService(draft).queryInfoByType("2", 0).size());
	}

	// I4：相机拍的照片与一个 pdf 文件作附件 → 两个都上传并随信息送达
	@Test
	public void cameraPhotoAndFileAreSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		final InfoWriteActivity write = openWrite();
		pickPerson(write);
		// 拍照：相机把照片写到 EXTRA_OUTPUT
		write.findViewById(R.id.fujian_paizhao).performClick();
		Intent camera = shadowOf(write).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = InfoTestSupport.photo("shot.jpg");
		assertTrue(shot.renameTo(new File(output.getPath())));
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		// 其它文件：pdf
		File pdf = new File(InfoTestSupport.context().getCacheDir(), "plan.pdf");
		FileOutputStream out = new FileOutputStream(pdf);
		out.write("%PDF-1.4".getBytes("UTF-8"));
		out.close();
		write.findViewById(R.id.fujian_wenjian).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		assertEquals(2, ((GridView) write.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());

		((EditText) write.findViewById(R.id.infoThemeText)).setText("现场与方案");
		write.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> write.isFinishing());
		assertTrue(write.isFinishing());

		List<JSONObject> inbox = server.getStore().findAll("innermsgs", "receivedUserId", "3");
		assertEquals(1, inbox.size());
		JSONArray attachments = inbox.get(0).getJSONArray("attachments");
		assertEquals(2, attachments.length());
		assertTrue(attachments.getJSONObject(0).getString("fileName").endsWith(".jpg"));
		assertEquals("plan.pdf", attachments.getJSONObject(1).getString("fileName"));
		assertEquals("%PDF-1.4", new String(server.getStore().getFile(
				attachments.getJSONObject(1).getString("fileUrl").substring(1)), "UTF-8"));
	}

	/** 设备的媒体扫描（MediaStore.scanFile，启动相机时用到）：文件地址原样返回 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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

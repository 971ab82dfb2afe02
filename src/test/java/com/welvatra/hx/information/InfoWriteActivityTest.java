package com.welvatra.hx.information;

import static com.welvatra.hx.information.InfoTestSupport.idleUntil;
import static com.welvatra.hx.information.InfoTestSupport.loginAs;
import static com.welvatra.hx.information.InfoTestSupport.seedPerson;
import static org.junit.Assert.assertEquals;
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

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.welvatra.hx.information.pojo.AttachmentBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.stub.StubServer;

/**
 * 写信息：选收件人、附件、发送（I4），附件操作与存草稿（I8）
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
}

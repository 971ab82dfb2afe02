package com.welvatra.hx.fileassistant;

import static com.welvatra.hx.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.openfire.service.OpenfireFileDb;
import com.welvatra.hx.fileassistant.activity.FileAssistantActivity;
import com.welvatra.hx.fileassistant.bean.FileAssBean;
import com.welvatra.stub.StubServer;

/**
 * 文件助手（H5）：收到的文件（file_ass 表）列出，点开用查看程序打开。
 * 收到文件邀请后的接收、拒绝要 XMPP 连接（Constants.requests 由聊天部分填入），此处不测。
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssistantActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loginAs("2", "zhangsan");
		Constants.openName = "zhangsan";
		Constants.SAVE_OPEN_IMG = new File(context().getFilesDir(), "openfire").getAbsolutePath() + "/";
		new File(Constants.SAVE_OPEN_IMG).mkdirs();
		person("p3", "3", "lisi", "李四");
		person("p2", "2", "zhangsan", "张三");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void person(String primaryId, String userId, String loginName, String name) {
		ContentValues v = new ContentValues();
		v.put("pe_primary_id", primaryId);
		v.put("pe_user_id", userId);
		v.put("pe_login_name", loginName);
		v.put("pe_name", name);
		DatabaseHelper.getInstance(context()).getWritableDatabase().insert("tb_person", null, v);
	}

	/** 像聊天部分那样存一个收到的文件 */
	private static void received(String name, String path, String size, String sendUser, String date, String type) {
		FileAssBean bean = new FileAssBean();
		bean.setDate(date);
		bean.setFileName(name);
		bean.setFilePath(path);
		bean.setFileSize(size);
		bean.setSendUser(sendUser);
		bean.setType(type);
		bean.setFileIcon(R.drawable.file_pdf_icon);
		bean.setIntentType("application/pdf");
		new OpenfireFileDb(context()).saveMsg(bean);
	}

	// H5：收到的文件按时间倒序列出（名称、大小、时间、发送人）；点开已保存的文件用查看程序打开
	@Test
	public void receivedFilesListedAndOpened() throws Exception {
		received("周报.pdf", "upload/chat/9.pdf", "2048", "lisi", "2026-12-10 09:00:00", "0");
		received("合同.pdf", "/sdcard/HaoXin/0.5合同.pdf", "5000", "zhangsan", "2026-12-12 10:00:00", "2");
		File saved = new File(Constants.SAVE_OPEN_IMG + "周报.pdf");
		FileOutputStream out = new FileOutputStream(saved);
		out.write("%PDF-1.4".getBytes("UTF-8"));
		out.close();

		FileAssistantActivity activity = Robolectric.buildActivity(FileAssistantActivity.class).setup().get();
		assertEquals("文件助手", ((TextView) activity.findViewById(R.id.TitleText)).getText().toString());
		ListView listView = (ListView) activity.findViewById(R.id.file_listview);
		assertEquals(2, listView.getAdapter().getCount());
		View first = listView.getAdapter().getView(0, null, listView);
		assertEquals("合同.pdf", ((TextView) first.findViewById(R.id.file_Name)).getText().toString());
		assertEquals("张三", ((TextView) first.findViewById(R.id.send_name)).getText().toString());
		View second = listView.getAdapter().getView(1, null, listView);
		assertEquals("周报.pdf", ((TextView) second.findViewById(R.id.file_Name)).getText().toString());
		assertEquals("2kb", ((TextView) second.findViewById(R.id.file_size)).getText().toString());
		assertEquals("李四", ((TextView) second.findViewById(R.id.send_name)).getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.file_ass_receiver).getVisibility());

		second.findViewById(R.id.file_ass_click).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("application/pdf", view.getType());
	}
}

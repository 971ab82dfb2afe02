/*
 * Drives the file assistant screen end to end under Robolectric. setUp starts the StubServer and
 * the XMPP server, logs in as zhangsan and points Constants.SAVE_OPEN_IMG at a fresh folder. Each
 * test then logs a second Smack connection in as lisi and opens SendMessageOpenfireActivity so the
 * app's own XMPP session is online. The files lisi sends arrive in Constants.requests as pending
 * offers. FileAssistantActivity is then built, and its list mixes rows from OpenfireFileDb with
 * those offers. tearDown undoes the static state in turn: the IBB flag, the lisi connection, the
 * OpenfireSession singleton, then both servers.
 */
package com.welvatra.hx.fileassistant;

import static com.welvatra.hx.TestSupport.context;
import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.openfire.activity.SendMessageOpenfireActivity;
import com.welvatra.hx.contact.openfire.biz.OpenfireSession;
import com.welvatra.hx.contact.openfire.service.OpenfireFileDb;
import com.welvatra.hx.fileassistant.activity.FileAssistantActivity;
import com.welvatra.hx.fileassistant.bean.FileAssBean;
import com.welvatra.stub.StubServer;
import com.welvatra.stub.XmppServer;

/**
 * 文件助手：没有开着的聊天时别人发来的文件邀请（经 Vysper）列出，可接收、拒绝；收到的文件（file_ass 表）列出，
 * 点开用查看程序打开。发文件的李四是测试里的 Smack 连接。
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssistantActivityTest {
	private StubServer server;
	private XmppServer xmpp;
	private String host;
	/**
	 * Sender connection, created inside each test; it is null until a test connects it, which is
	 * why tearDown checks it before disconnecting.
	 */
	private XMPPConnection lisi;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loginAs("2", "zhangsan");
		Constants.openName = "zhangsan";
		// The trailing slash matters because local copies are addressed by plain concatenation, as
		// with the 周报.pdf copy written in the first test.
		Constants.SAVE_OPEN_IMG = new File(context().getFilesDir(), "openfire").getAbsolutePath() + "/";
		// Created up front so the test can write its local copy there before any activity runs.
		new File(Constants.SAVE_OPEN_IMG).mkdirs();
		TestSupport.syncContacts();
		context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit().putString("password", "123456").commit();
		// host is read only after startXmpp returns; it serves both as the connection host and as
		// the JID domain in roster lookups.
		xmpp = TestSupport.startXmpp(server);
		host = Constants.openServiceUrl;
		// 回环上用带内字节流（IBB）传文件，不开 SOCKS5 代理端口
		FileTransferNegotiator.IBB_ONLY = true;
	}

	@After
	public void tearDown() throws Exception {
		// IBB_ONLY is a static on FileTransferNegotiator, so leaving it true would change file
		// transfer for later tests in the same JVM.
		FileTransferNegotiator.IBB_ONLY = false;
		if (lisi != null) {
			lisi.disconnect();
		}
		// The session is a singleton that outlives the test; logging it out and clearing its user
		// activity keeps the next test from inheriting this login or a destroyed activity.
		OpenfireSession.getInstance().getCon();
		OpenfireSession.getInstance().logOut();
		OpenfireSession.getInstance().setUserActivity(null);
		xmpp.stop();
		server.stop();
	}

	/** 像聊天部分那样存一个收到的文件 */
	private static void received(String name, String path, String size, String sendUser, String date, String type) {
		// Every row gets the same pdf icon and MIME type, so only name, path, size, sender, date
		// and type differ between the saved rows.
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

	// 没有开着的聊天时，李四发来的文件邀请列在文件助手，接收后列为收到的文件；收到的文件按时间倒序列出
	// （名称、大小、时间、发送人）；点开已保存的文件用查看程序打开
	@Test
	public void receivedFilesListedAndOpened() throws Exception {
		// Two rows exist before any offer: one with a server-relative path and one with a device
		// path, with different dates so the list order can be checked.
		received("周报.pdf", "upload/chat/9.pdf", "2048", "lisi", "2016-12-10 09:00:00", "0");
		received("合同.pdf", "/sdcard/HaoXin/0.5合同.pdf", "5000", "zhangsan", "2016-12-12 10:00:00", "2");
		// A local copy with the same name as the first row; opening that row must resolve to this
		// file and not to its relative path.
		File saved = new File(Constants.SAVE_OPEN_IMG + "周报.pdf");
		FileOutputStream out = new FileOutputStream(saved);
		out.write("%PDF-1.4".getBytes("UTF-8"));
		out.close();

		// 李四在线；张三登录即时通讯（OpenfireReceiver 开始监听），不开聊天
		lisi = new XMPPConnection(new ConnectionConfiguration(host, XmppServer.PORT));
		lisi.connect();
		lisi.login("lisi", "123456", "phone");
		Robolectric.buildActivity(SendMessageOpenfireActivity.class).setup();
		// 李四从花名册取张三在线的地址，发一个文件
		idleUntil(() -> lisi.getRoster().getPresence("zhangsan@" + host).isAvailable());
		File daily = new File(context().getCacheDir(), "日报.txt");
		Files.write(daily.toPath(), "今日完成".getBytes("UTF-8"));
		new FileTransferManager(lisi).createOutgoingFileTransfer(lisi.getRoster().getPresence("zhangsan@" + host).getFrom())
				.sendFile(daily, "日报");
		// The app handles the offer on another thread; one entry in Constants.requests means it
		// was recorded as pending.
		idleUntil(() -> Constants.requests.size() == 1);

		FileAssistantActivity activity = Robolectric.buildActivity(FileAssistantActivity.class).setup().get();
		assertEquals("文件助手", ((TextView) activity.findViewById(R.id.TitleText)).getText().toString());
		ListView listView = (ListView) activity.findViewById(R.id.file_listview);
		// Three rows: the two saved files plus the single pending offer.
		assertEquals(3, listView.getAdapter().getCount());
		// 邀请列在收到的文件之后，带接收、拒绝；接收后存下
		final View offer = listView.getAdapter().getView(2, null, listView);
		assertEquals("日报.txt", ((TextView) offer.findViewById(R.id.file_Name)).getText().toString());
		assertEquals(View.VISIBLE, offer.findViewById(R.id.file_ass_refused).getVisibility());
		offer.findViewById(R.id.file_ass_receiver).performClick();
		// The same inflated row is polled because the receive status text is updated on that view
		// until it reads 接收完成.
		idleUntil(() -> "接收完成".equals(((TextView) offer.findViewById(R.id.file_text)).getText().toString()));
		assertEquals(0, Constants.requests.size());
		// A new activity rereads OpenfireFileDb. The count stays 3 because the accepted offer is
		// now a saved row and no offers remain.
		activity = Robolectric.buildActivity(FileAssistantActivity.class).setup().get();
		listView = (ListView) activity.findViewById(R.id.file_listview);
		assertEquals(3, listView.getAdapter().getCount());
		View got = listView.getAdapter().getView(0, null, listView);
		String gotName = ((TextView) got.findViewById(R.id.file_Name)).getText().toString();
		// Only the ending is checked, so the stored name may carry a prefix.
		assertTrue(gotName, gotName.endsWith("日报.txt"));
		assertEquals(View.GONE, got.findViewById(R.id.file_ass_receiver).getVisibility());
		// Reading the file at the bean's path proves the bytes sent over IBB arrived intact.
		assertEquals("今日完成", new String(Files.readAllBytes(new File(((FileAssBean) listView.getAdapter().getItem(0)).getFilePath()).toPath()), "UTF-8"));
		// 点开收下的文件：打开存在本机的它
		got.findViewById(R.id.file_ass_click).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(((FileAssBean) listView.getAdapter().getItem(0)).getFilePath())), opened.getData());

		// Rows are newest first: the just-received file at 0, then 合同.pdf, then 周报.pdf, which has
		// the earlier date.
		View first = listView.getAdapter().getView(1, null, listView);
		assertEquals("合同.pdf", ((TextView) first.findViewById(R.id.file_Name)).getText().toString());
		// send_name shows the contact's display name from the synced contacts, not the stored
		// login name.
		assertEquals("张三", ((TextView) first.findViewById(R.id.send_name)).getText().toString());
		View second = listView.getAdapter().getView(2, null, listView);
		assertEquals("周报.pdf", ((TextView) second.findViewById(R.id.file_Name)).getText().toString());
		// 2048 bytes renders as 2kb.
		assertEquals("2kb", ((TextView) second.findViewById(R.id.file_size)).getText().toString());
		assertEquals("李四", ((TextView) second.findViewById(R.id.send_name)).getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.file_ass_receiver).getVisibility());

		// This row's stored path is relative, yet the viewer intent points at the SAVE_OPEN_IMG
		// copy and carries the stored MIME type.
		second.findViewById(R.id.file_ass_click).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	// 李四先后发来两个文件：接收第一个，完成后它的邀请换成收下的文件（列在最前，点开即打开），第二个仍可接收、拒绝；
	// 拒绝第二个，它从列表去掉
	@Test
	public void receivingFirstOfTwoOffersListsItAndRefusingDropsTheSecond() throws Exception {
		lisi = new XMPPConnection(new ConnectionConfiguration(host, XmppServer.PORT));
		lisi.connect();
		lisi.login("lisi", "123456", "phone");
		Robolectric.buildActivity(SendMessageOpenfireActivity.class).setup();
		idleUntil(() -> lisi.getRoster().getPresence("zhangsan@" + host).isAvailable());
		FileTransferManager manager = new FileTransferManager(lisi);
		String to = lisi.getRoster().getPresence("zhangsan@" + host).getFrom();
		for (String name : new String[] { "日报.txt", "周报.txt" }) {
			File file = new File(context().getCacheDir(), name);
			Files.write(file.toPath(), name.getBytes("UTF-8"));
			// The size Constants.requests should reach after this send, e.g. 1 for the first file
			// and 2 for the second. Waiting on it keeps the two offers in send order.
			final int count = Constants.requests.size() + 1;
			manager.createOutgoingFileTransfer(to).sendFile(file, name);
			idleUntil(() -> Constants.requests.size() == count);
		}

		FileAssistantActivity activity = Robolectric.buildActivity(FileAssistantActivity.class).setup().get();
		final ListView listView = (ListView) activity.findViewById(R.id.file_listview);
		// This test saves no files, so both laid-out rows are offers.
		assertEquals(2, listView.getChildCount());
		listView.getChildAt(0).findViewById(R.id.file_ass_receiver).performClick();
		// Checked right after the click, before the transfer finishes, while the second offer
		// still shows its buttons.
		assertEquals("正在接收...", ((TextView) listView.getChildAt(0).findViewById(R.id.file_text)).getText().toString());
		assertEquals(View.VISIBLE, listView.getChildAt(1).findViewById(R.id.file_ass_receiver).getVisibility());
		// Done when one request is left and the row count is back to 2. That means the accepted
		// offer's row was replaced by the saved file, not removed.
		idleUntil(() -> Constants.requests.size() == 1 && listView.getChildCount() == 2);
		assertEquals("周报.txt", Constants.requests.get(0).getFileName());
		View got = listView.getChildAt(0);
		String gotName = ((TextView) got.findViewById(R.id.file_Name)).getText().toString();
		assertTrue(gotName, gotName.endsWith("日报.txt"));
		got.findViewById(R.id.file_ass_click).performClick();
		// The database holds only this one received file, so index 0 is its path.
		String path = new OpenfireFileDb(context()).getAllFile().get(0).getFilePath();
		assertEquals(Uri.fromFile(new File(path)), shadowOf(activity).getNextStartedActivity().getData());
		View left = listView.getChildAt(1);
		assertEquals("周报.txt", ((TextView) left.findViewById(R.id.file_Name)).getText().toString());
		assertEquals(View.VISIBLE, left.findViewById(R.id.file_ass_receiver).getVisibility());
		assertEquals(View.VISIBLE, left.findViewById(R.id.file_ass_refused).getVisibility());
		// An untouched offer keeps both buttons and hides the status text.
		assertEquals(View.GONE, left.findViewById(R.id.file_text).getVisibility());

		left.findViewById(R.id.file_ass_refused).performClick();
		// Refusing removes the offer from Constants.requests and drops its row, leaving only the
		// received file.
		idleUntil(() -> listView.getChildCount() == 1);
		assertEquals(0, Constants.requests.size());
		assertTrue(((TextView) listView.getChildAt(0).findViewById(R.id.file_Name)).getText().toString().endsWith("日报.txt"));
	}
}

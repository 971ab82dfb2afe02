/*
 * Robolectric tests of the app's XMPP chat against an embedded XMPP server started next to the
 * local test server. The app user logs in through SendMessageOpenfireActivity on a background
 * thread, which then opens ChatActivity. The other users are Smack connections made in the test,
 * and each collects what it receives into a queue. The tests cover two-way chat, messages arriving
 * while no matching chat is open, a wrong password, and a server that accepts the connection but
 * never answers. tearDown destroys every activity built through start, logs out the shared
 * session, disconnects the peers and stops both servers.
 */
package com.welvatra.hx.contact.openfire;

import static com.welvatra.hx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.activity.ContactSelfDetailActivity;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.contact.openfire.activity.ChatActivity;
import com.welvatra.hx.contact.openfire.activity.SendMessageOpenfireActivity;
import com.welvatra.hx.contact.openfire.bean.ChatMsgEntity;
import com.welvatra.hx.contact.openfire.biz.OpenfireSession;
import com.welvatra.hx.contact.openfire.service.MessageDb;
import com.welvatra.hx.contact.openfire.service.OpenfireFileDb;
import com.welvatra.hx.fileassistant.bean.FileAssBean;
import com.welvatra.hx.haoxin.activity.HaoXinGroupActivity;
import com.welvatra.hx.haoxin.db.HaoXinGroupDb;
import com.welvatra.stub.StubServer;
import com.welvatra.stub.XmppServer;

/**
 * 即时通讯：李四在通讯录里给张三发消息（ChatActivity，经 Vysper），对方的消息由 OpenfireReceiver 显示、保存、提醒。
 * 对方（张三、王五的手机）是测试里的 Smack 连接。
 */
@RunWith(RobolectricTestRunner.class)
public class OpenfireChatTest {
	private StubServer server;
	private XmppServer xmpp;
	private String host;
	/**
	 * Every activity built through start is recorded here, so tearDown can destroy those still
	 * alive.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	/**
	 * Peer connections that tearDown disconnects.
	 */
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("3", "lisi");
		// The app's XMPP login reads its password from these preferences, so it must match the
		// peers' "123456". wrongPasswordFailsLogin overwrites it.
		context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit().putString("password", "123456").commit();
		xmpp = startXmpp(server);
		// The XMPP host. Peers connect to it, and chat addresses are built as user@host.
		host = Constants.openServiceUrl;
		// The session is a singleton shared across tests, so its activity reference is cleared
		// both before and after each test.
		OpenfireSession.getInstance().setUserActivity(null);
		syncContacts();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> c : controllers) {
			// Activities a test has already destroyed are skipped.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		OpenfireSession.getInstance().getCon();
		OpenfireSession.getInstance().logOut();
		OpenfireSession.getInstance().setUserActivity(null);
		for (XMPPConnection peer : peers) {
			peer.disconnect();
		}
		xmpp.stop();
		server.stop();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** 登录在后台线程：等它打开下一个界面 */
	private Intent nextStartedAfterLogin(Class<?> cls) throws Exception {
		// peek leaves the intent queued, so nextStarted can take it and check its class.
		idleUntil(() -> shadowOf((android.app.Application) context()).peekNextStartedActivity() != null);
		return nextStarted(cls);
	}

	private Intent nextStarted(Class<?> cls) {
		// Takes the next intent from the application-wide queue. Each launch is consumed only
		// once, and a later call sees the one after it.
		Intent intent = shadowOf((android.app.Application) context()).getNextStartedActivity();
		assertNotNull("没有打开 " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** 对方的手机：登录，收到的消息放进 inbox */
	private XMPPConnection peer(String name, final BlockingQueue<Message> inbox) throws Exception {
		// A plain Smack connection to the embedded server's port, logged in with resource "phone".
		XMPPConnection con = new XMPPConnection(new ConnectionConfiguration(host, XmppServer.PORT));
		con.connect();
		con.login(name, "123456", "phone");
		// Smack creates a Chat when the first message from a new sender arrives. The listener is
		// attached there, so every incoming message lands in inbox.
		con.getChatManager().addChatListener(new ChatManagerListener() {
			public void chatCreated(Chat chat, boolean local) {
				chat.addMessageListener(new MessageListener() {
					public void processMessage(Chat chat, Message message) {
						inbox.add(message);
					}
				});
			}
		});
		peers.add(con);
		return con;
	}

	/** 李四经 SendMessageOpenfireActivity 登录即时通讯（OpenfireReceiver 开始监听），返回它打开的聊天 */
	private Intent loginLisi() throws Exception {
		// Takes the launch recorded just before, which is the redirect to login, then waits for
		// the login thread to open the chat.
		start(SendMessageOpenfireActivity.class, nextStarted(SendMessageOpenfireActivity.class));
		return nextStartedAfterLogin(ChatActivity.class);
	}

	@Test
	public void contactSendMessageChatsBothWaysThroughXmpp() throws Exception {
		BlockingQueue<Message> zhangsanInbox = new LinkedBlockingQueue<Message>();
		XMPPConnection zhangsan = peer("zhangsan", zhangsanInbox);

		// 个人通讯录详情 → 发消息
		Intent intent = new Intent(context(), ContactSelfDetailActivity.class);
		intent.putExtra("personDetailInfo", new ContactPersonService(context()).queryPersonByUserLogin("zhangsan"));
		start(ContactSelfDetailActivity.class, intent).findViewById(R.id.send_mes).performClick();
		// 未登录：聊天界面先转去登录
		start(ChatActivity.class, nextStarted(ChatActivity.class));
		ChatActivity chat = start(ChatActivity.class, loginLisi());
		assertEquals("张三", ((android.widget.TextView) chat.findViewById(R.id.chatTitleTv)).getText().toString());

		// 张三先发：聊天开着，OpenfireReceiver 交给聊天界面，记入聊天记录与会话
		zhangsan.getChatManager().createChat("lisi@" + host, null).sendMessage("在吗");
		final ListView list = (ListView) chat.findViewById(R.id.chatMsgList);
		// The message arrives on a Smack thread. Waiting on the adapter count covers its hand-off
		// to the open chat screen.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("张三：在吗", list.getAdapter().getItem(0));
		// The message is also recorded as the latest conversation entry in the group database.
		assertEquals("在吗", new HaoXinGroupDb(context()).queryChatMsg().get(0).getMessageTitle());

		// 李四回复，经 Vysper 到张三
		((EditText) chat.findViewById(R.id.chatContentEt)).setText("你好");
		chat.findViewById(R.id.chatSendBtn).performClick();
		// poll waits up to 10 seconds and returns null on timeout, which the next assert reports.
		Message got = zhangsanInbox.poll(10, TimeUnit.SECONDS);
		assertNotNull("张三没有收到", got);
		assertEquals("你好", got.getBody());
		// The sender address carries a resource after the slash, so only the user@host part is
		// compared.
		assertEquals("lisi@" + host, got.getFrom().split("/")[0]);
		assertEquals("我：你好", list.getAdapter().getItem(1));
		List<ChatMsgEntity> history = new MessageDb(context()).getMsg("zhangsan");
		assertEquals(2, history.size());
		// History is kept in arrival order: the received message has msgType true and the sent
		// reply has false.
		assertTrue(history.get(0).getMsgType());
		assertFalse(history.get(1).getMsgType());
	}

	@Test
	public void messageOutsideOpenChatIsStoredVibratesNotifiesAndListed() throws Exception {
		XMPPConnection wangwu = peer("wangwu", new LinkedBlockingQueue<Message>());
		// The chat opened after login is with a different user from the sender below, so the
		// incoming message falls outside the open chat.
		Constants.openName = "zhangsan";
		start(SendMessageOpenfireActivity.class, new Intent(context(), SendMessageOpenfireActivity.class));
		nextStartedAfterLogin(ChatActivity.class);
		final HaoXinGroupActivity group = start(HaoXinGroupActivity.class, new Intent(context(), HaoXinGroupActivity.class));
		// 应用在后台
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// With a launcher as the top task, the app appears to be in the background.
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));

		Chat chat = wangwu.getChatManager().createChat("lisi@" + host, null);
		chat.sendMessage("在吗");
		final ListView list = (ListView) group.findViewById(R.id.haoxinGroupList);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// Conversation rows are maps keyed by field name.
		assertEquals("王五", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		List<ChatMsgEntity> stored = new MessageDb(context()).getMsg("wangwu");
		assertEquals(1, stored.size());
		assertEquals("在吗", stored.get(0).getMessage());
		assertTrue(stored.get(0).getMsgType());
		assertEquals(1200, shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Notification n = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2313);
		assertNotNull("没有通知", n);
		// The notification text is built as "<name> : <body>".
		assertEquals("王五 : 在吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// 文件通知（JSON 正文）记入文件助手与聊天记录
		chat.sendMessage("{\"fileData\":\"/sdcard/HaoXin/a.jpg\",\"fileName\":\"a.jpg\",\"from\":\"wangwu\",\"fileType\":\"jpg\"}");
		// A JSON body with fileData, fileName, from and fileType is handled as a file message. It
		// is saved to the file database and also added to the chat history, so two messages are
		// stored.
		idleUntil(() -> new OpenfireFileDb(context()).getAllFile().size() == 1);
		FileAssBean file = new OpenfireFileDb(context()).getAllFile().get(0);
		assertEquals("a.jpg", file.getFileName());
		assertEquals("/sdcard/HaoXin/a.jpg", file.getFilePath());
		assertEquals("wangwu", file.getSendUser());
		assertEquals(2, new MessageDb(context()).getMsg("wangwu").size());

		// 点会话打开与王五的聊天，记录在内
		list.performItemClick(null, 0, 0);
		// The chat opened from the conversation row shows the history stored while no chat was
		// open.
		ChatActivity chatActivity = start(ChatActivity.class, nextStarted(ChatActivity.class));
		ListView msgs = (ListView) chatActivity.findViewById(R.id.chatMsgList);
		assertEquals("王五：在吗", msgs.getAdapter().getItem(0));
	}

	@Test
	public void wrongPasswordFailsLogin() throws Exception {
		context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
		final SendMessageOpenfireActivity login = start(SendMessageOpenfireActivity.class,
				new Intent(context(), SendMessageOpenfireActivity.class));
		idleUntil(() -> login.isFinishing());
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// No chat screen is opened when login fails.
		assertNull(shadowOf((android.app.Application) context()).getNextStartedActivity());
	}

	/** 即时通讯服务器连上了却不应答：打开时界面不等登录，等不到应答才提示登录失败 */
	@Test
	public void silentServerDoesNotHoldOpening() throws Exception {
		// A plain socket on another loopback address accepts TCP connections but never speaks
		// XMPP, so the login can only end through the reply timeout.
		ServerSocket silent = new ServerSocket(XmppServer.PORT, 50, InetAddress.getByName("127.0.0.2"));
		int timeout = SmackConfiguration.getPacketReplyTimeout();
		// Shortened to 1 second so the failure arrives quickly. It is restored in finally because
		// the setting is global to Smack.
		SmackConfiguration.setPacketReplyTimeout(1000);
		Constants.openfireIP = "127.0.0.2";
		try {
			final SendMessageOpenfireActivity login = start(SendMessageOpenfireActivity.class,
					new Intent(context(), SendMessageOpenfireActivity.class));
			// Checked right after setup: opening the page must not wait on the login, so the page
			// is still up.
			assertFalse(login.isFinishing());
			idleUntil(() -> login.isFinishing());
			assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf((android.app.Application) context()).getNextStartedActivity());
		} finally {
			// Restored to the embedded server's host, so tearDown's logout and the later tests use
			// it.
			Constants.openfireIP = host;
			SmackConfiguration.setPacketReplyTimeout(timeout);
			silent.close();
		}
	}
}

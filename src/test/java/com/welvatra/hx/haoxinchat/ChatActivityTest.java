/*
 * Checks the message tab's session list inside the main tabbed screen. The sessions are created
 * through the chat SDK, with no server involved. The test sets the static user fields, sends one
 * message to a contact and one to a reminder id, and then takes the tab's activity from the local
 * activity manager. Rows are rendered through the adapter so their buttons can be clicked
 * directly.
 */
package com.welvatra.hx.haoxinchat;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import com.chinamobile.salary.R;
import com.haoqee.thinkchat.ChatMainActivity;
import com.welvatra.hx.HaoXinProjectActivity;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.information.activity.InfoListActivity;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCSession;

/**
 * 会话列表：主界面的消息标签
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	// 会话按时间新者在前列出；点提醒会话打开其模块，点普通会话进聊天，删除后不再列出
	@Test
	public void sessionsListedOpenedAndDeleted() throws Exception {
		Constants.userId = "2";
		Constants.loginName = "zhangsan";
		Constants.userName = "张三";
		send("lisi", "李四", "你好");
		// The 5 ms gap gives the two sessions distinct times, so the later reminder session sorts
		// first.
		Thread.sleep(5);
		send("innermsg", "内部邮件提醒", "你有一封新信息");

		HaoXinProjectActivity main = Robolectric.buildActivity(HaoXinProjectActivity.class).setup().get();
		// The tab activity is registered under its tab's resource id as a string.
		final ChatActivity chat = (ChatActivity) main.getLocalActivityManager().getActivity(String.valueOf(R.id.tab_chat));
		idleUntil(() -> chat.mSessionList.size() == 2);
		assertEquals("内部邮件提醒", chat.mSessionList.get(0).getSessionName());

		// Row 0, the innermsg reminder, opens the message list. Row 1, an ordinary single chat,
		// opens the chat screen.
		assertEquals(InfoListActivity.class.getName(), clickRow(chat, 0, R.id.ll_content).getComponent().getClassName());
		assertEquals(ChatMainActivity.class.getName(), clickRow(chat, 1, R.id.ll_content).getComponent().getClassName());

		// Deleting removes the session from the adapter's data and from the SDK's session list.
		clickRow(chat, 1, R.id.deletebtn);
		assertEquals(1, chat.mSessionList.size());
		assertEquals(1, TCChatManager.getInstance().getSessionList().size());
	}

	private static void send(String id, String name, String text) {
		TCChatManager.getInstance().registerUser(id, name);
		TCSession session = new TCSession();
		session.setFromId(id);
		session.setSessionName(name);
		session.setChatType(TCChatManager.CHAT_TYPE_SINGLE);
		// Sending through the SDK is what creates the session, one single-chat session per id.
		TCChatManager.getInstance().sendTextMessage(session, text);
	}

	private static Intent clickRow(ChatActivity chat, int position, int id) {
		View row = chat.mListView.getAdapter().getView(position, null, chat.mListView);
		row.findViewById(id).performClick();
		// Reads from the application's queue, which holds starts made through any context.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}

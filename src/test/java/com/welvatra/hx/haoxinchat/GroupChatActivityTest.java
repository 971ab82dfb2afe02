/*
 * Checks that a group created through the chat SDK as the current user appears in the group list
 * and opens a group chat. The group exists before the activity is built, so the list loads it on
 * start. The test waits for the single row, clicks it and inspects the session passed to the chat
 * screen.
 */
package com.welvatra.hx.haoxinchat;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.haoqee.thinkchat.ChatMainActivity;
import com.haoqee.thinkchat.widget.MyPullToRefreshListView;
import com.welvatra.hx.common.Constants;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCGroup;
import com.xizue.thinkchatsdk.entity.TCSession;

/**
 * 群组：通讯录的群组入口 → 我的群组列出 → 点群组进群聊
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

	@Test
	public void groupsListedAndOpenGroupChat() throws Exception {
		Constants.loginName = "lisi";
		Constants.userName = "李四";
		TCGroup group = TCChatManager.getInstance().createGroup("项目组");

		final GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
		final ListView list = ((MyPullToRefreshListView) activity.findViewById(R.id.container)).getList();
		// The list fills asynchronously, so the test idles until the one group appears.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
		TCSession session = (TCSession) chat.getSerializableExtra("session");
		// The session carries the group's id as fromId and the group chat type. That is how the
		// chat screen tells group chats from single chats.
		assertEquals(group.getGroupID(), session.getFromId());
		assertEquals(TCChatManager.CHAT_TYPE_GROUP, session.getChatType());
	}
}

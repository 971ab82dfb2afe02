/*
 * ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：进程内的聊天服务（单例）。
 * 没有聊天服务器：用户、会话、消息、群组和系统通知都放在内存里，按用户分开保存。
 * 当前用户就是应用登录的用户（Constants.loginName / userName），用户 id 即登录名；
 * 发出一条消息时，发送者和接收者（群聊时为群里每个成员）各自的会话都更新最后一条消息和时间，
 * 接收者的会话未读数加一。时间单位为毫秒。
 */
package com.xizue.thinkchatsdk;

import android.os.Handler;
import android.os.Looper;

import com.welvatra.hx.common.Constants;
import com.xizue.thinkchatsdk.Interface.TCGroupListListener;
import com.xizue.thinkchatsdk.entity.TCGroup;
import com.xizue.thinkchatsdk.entity.TCMessage;
import com.xizue.thinkchatsdk.entity.TCNotifyVo;
import com.xizue.thinkchatsdk.entity.TCSession;
import com.xizue.thinkchatsdk.entity.TCUser;
import com.xizue.thinkchatsdk.entity.TextMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TCChatManager {

	/** 单聊 */
	public static final int CHAT_TYPE_SINGLE = 100;
	/** 群聊 */
	public static final int CHAT_TYPE_GROUP = 200;

	private static TCChatManager instance;

	/** 一个会话在某个用户那里的记录 */
	private static class SessionRec {
		String fromId;
		int chatType;
		String name;
		String head;
		int unread;
		long time;
		TCMessage last;
	}

	/** 一个用户的会话和系统通知 */
	private static class Account {
		List<SessionRec> sessions = new ArrayList<SessionRec>();
		List<TCNotifyVo> notifies = new ArrayList<TCNotifyVo>();
	}

	private Map<String, TCUser> users = new HashMap<String, TCUser>();
	private Map<String, Account> accounts = new HashMap<String, Account>();
	private Map<String, TCGroup> groups = new LinkedHashMap<String, TCGroup>();
	private Map<String, List<String>> groupMembers = new HashMap<String, List<String>>();
	/** 会话的消息：单聊以两个用户 id 为键，群聊以群 id 为键 */
	private Map<String, List<TCMessage>> conversations = new HashMap<String, List<TCMessage>>();
	private int groupSeq = 0;
	private Handler handler = new Handler(Looper.getMainLooper());

	private TCChatManager() {
	}

	public static synchronized TCChatManager getInstance() {
		if (instance == null)
			instance = new TCChatManager();
		return instance;
	}

	/** 当前用户：应用登录的用户 */
	public synchronized TCUser getLoginUser() {
		String uid = Constants.loginName == null ? "" : Constants.loginName;
		String name = Constants.userName == null || Constants.userName.length() == 0 ? uid : Constants.userName;
		TCUser user = users.get(uid);
		if (user == null || !name.equals(user.getName())) {
			user = new TCUser(uid, name, user == null ? "" : user.getHead());
			users.put(uid, user);
		}
		return user;
	}

	/** 登记（或取出已有的）用户；名称为空时用 id */
	public synchronized TCUser registerUser(String uid, String name) {
		TCUser user = users.get(uid);
		if (user == null) {
			user = new TCUser(uid, name == null || name.length() == 0 ? uid : name, "");
			users.put(uid, user);
		}
		return user;
	}

	/** 当前用户的会话列表（副本） */
	public synchronized List<TCSession> getSessionList() {
		List<TCSession> list = new ArrayList<TCSession>();
		for (SessionRec rec : account(getLoginUser().getUserID()).sessions)
			list.add(toSession(rec));
		return list;
	}

	/** 当前用户与某人或某群的会话，没有则为 null */
	public synchronized TCSession getSessionByID(String id, int chatType) {
		SessionRec rec = find(account(getLoginUser().getUserID()), id, chatType);
		return rec == null ? null : toSession(rec);
	}

	public synchronized void deleteSession(String id, int chatType) {
		Account a = account(getLoginUser().getUserID());
		SessionRec rec = find(a, id, chatType);
		if (rec != null)
			a.sessions.remove(rec);
	}

	/** 会话已读：未读数清零 */
	public synchronized void resetUnreadCount(String id, int chatType) {
		SessionRec rec = find(account(getLoginUser().getUserID()), id, chatType);
		if (rec != null)
			rec.unread = 0;
	}

	/** 发一条文字消息到会话（单聊或群聊），返回这条消息 */
	public synchronized TCMessage sendTextMessage(TCSession session, String text) {
		TCUser me = getLoginUser();
		long now = System.currentTimeMillis();
		TCMessage msg = new TCMessage();
		msg.setFromId(me.getUserID());
		msg.setFromName(me.getName());
		msg.setSendTime(now);
		msg.setTextMessageBody(new TextMessageBody(text));
		String id = session.getFromId();
		if (session.getChatType() == CHAT_TYPE_GROUP) {
			TCGroup group = groups.get(id);
			String name = group != null ? group.getGroupName() : session.getSessionName();
			String head = group != null ? group.getGroupLogoSmall() : session.getSessionHead();
			List<String> members = new ArrayList<String>();
			if (groupMembers.get(id) != null)
				members.addAll(groupMembers.get(id));
			if (!members.contains(me.getUserID()))
				members.add(me.getUserID());
			for (String member : members)
				update(member, id, CHAT_TYPE_GROUP, name, head, msg, !member.equals(me.getUserID()));
		} else {
			TCUser peer = registerUser(id, session.getSessionName());
			update(me.getUserID(), id, CHAT_TYPE_SINGLE, peer.getName(),
					session.getSessionHead() != null ? session.getSessionHead() : peer.getHead(), msg, false);
			if (!id.equals(me.getUserID()))
				update(id, me.getUserID(), CHAT_TYPE_SINGLE, me.getName(), me.getHead(), msg, true);
		}
		conversation(me.getUserID(), id, session.getChatType()).add(msg);
		return msg;
	}

	/** 当前用户与某人或某群的全部消息，按时间先后 */
	public synchronized List<TCMessage> queryMessageList(String id, int chatType) {
		return new ArrayList<TCMessage>(conversation(getLoginUser().getUserID(), id, chatType));
	}

	/** 最新的一条系统通知（副本），没有则为 null */
	public synchronized TCNotifyVo queryNewNotify() {
		List<TCNotifyVo> list = account(getLoginUser().getUserID()).notifies;
		if (list.isEmpty())
			return null;
		TCNotifyVo n = list.get(list.size() - 1);
		TCNotifyVo copy = new TCNotifyVo(n.getType(), n.getContent(), n.getUser(), n.getTime());
		copy.setRead(n.isRead());
		return copy;
	}

	/** 未读系统通知数 */
	public synchronized int queryNotifyUnreadCount() {
		int count = 0;
		for (TCNotifyVo n : account(getLoginUser().getUserID()).notifies) {
			if (!n.isRead())
				count++;
		}
		return count;
	}

	/** 全部系统通知，新的在前 */
	public synchronized List<TCNotifyVo> queryNotifyList() {
		List<TCNotifyVo> list = new ArrayList<TCNotifyVo>(account(getLoginUser().getUserID()).notifies);
		java.util.Collections.reverse(list);
		return list;
	}

	/** 系统通知全部置为已读 */
	public synchronized void resetNotifyUnreadCount() {
		for (TCNotifyVo n : account(getLoginUser().getUserID()).notifies)
			n.setRead(true);
	}

	/** 当前用户创建一个群组（成员只有创建者），并给自己发一条系统通知 */
	public synchronized TCGroup createGroup(String name) {
		TCUser me = getLoginUser();
		long now = System.currentTimeMillis();
		TCGroup group = new TCGroup("g" + (++groupSeq), name, "", me.getUserID(), now);
		groups.put(group.getGroupID(), group);
		List<String> members = new ArrayList<String>();
		members.add(me.getUserID());
		groupMembers.put(group.getGroupID(), members);
		account(me.getUserID()).notifies.add(new TCNotifyVo(TCNotifyVo.TYPE_GROUP_CREATED,
				"群组“" + name + "”创建成功", me, now));
		return group;
	}

	/** 异步取当前用户所在的群组，在主线程回调 doComplete(List) */
	public void getGroupList(final TCGroupListListener listener) {
		final List<TCGroup> list = queryGroupList(Integer.MAX_VALUE);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.doComplete(list);
			}
		});
	}

	/** 当前用户所在的群组，最多 count 个 */
	public synchronized List<TCGroup> queryGroupList(int count) {
		String uid = getLoginUser().getUserID();
		List<TCGroup> list = new ArrayList<TCGroup>();
		for (TCGroup g : groups.values()) {
			if (list.size() >= count)
				break;
			List<String> members = groupMembers.get(g.getGroupID());
			if (members != null && members.contains(uid))
				list.add(g);
		}
		return list;
	}

	private void update(String owner, String id, int chatType, String name, String head, TCMessage msg,
			boolean unread) {
		Account a = account(owner);
		SessionRec rec = find(a, id, chatType);
		if (rec == null) {
			rec = new SessionRec();
			rec.fromId = id;
			rec.chatType = chatType;
			a.sessions.add(rec);
		}
		rec.name = name;
		rec.head = head;
		rec.last = msg;
		rec.time = msg.getSendTime();
		if (unread)
			rec.unread++;
	}

	private List<TCMessage> conversation(String me, String id, int chatType) {
		String key;
		if (chatType == CHAT_TYPE_GROUP)
			key = chatType + ":" + id;
		else
			key = chatType + ":" + (me.compareTo(id) < 0 ? me + "|" + id : id + "|" + me);
		List<TCMessage> list = conversations.get(key);
		if (list == null) {
			list = new ArrayList<TCMessage>();
			conversations.put(key, list);
		}
		return list;
	}

	private Account account(String uid) {
		Account a = accounts.get(uid);
		if (a == null) {
			a = new Account();
			accounts.put(uid, a);
		}
		return a;
	}

	private static SessionRec find(Account a, String id, int chatType) {
		for (SessionRec rec : a.sessions) {
			if (rec.chatType == chatType && rec.fromId != null && rec.fromId.equals(id))
				return rec;
		}
		return null;
	}

	private static TCSession toSession(SessionRec rec) {
		TCSession s = new TCSession();
		s.setFromId(rec.fromId);
		s.setChatType(rec.chatType);
		s.setSessionName(rec.name);
		s.setSessionHead(rec.head);
		s.setUnreadCount(rec.unread);
		s.setLastMessageTime(rec.time);
		s.setTCMessage(rec.last);
		return s;
	}
}

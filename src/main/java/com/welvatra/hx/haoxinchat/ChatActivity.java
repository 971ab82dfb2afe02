/*
 * Shows the chat session list: on creation it inflates the layout, binds a SessionAdapter to the
 * shared mSessionList, registers for unread-count broadcasts and loads sessions. Loading takes the
 * SDK's session list, appends a synthetic system-notification session when a new notify exists,
 * then hands the list to a background thread that prefixes relative head paths and sorts newest
 * first. That thread posts the result to mHandler, which copies it into mSessionList on the main
 * thread and refreshes the adapter. Item taps route to a screen chosen by chat type or session
 * name, and the delete button removes a session from the SDK and the list.
 */
package com.welvatra.hx.haoxinchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.haoqee.thinkchat.ChatMainActivity;
import com.haoqee.thinkchat.NotifyActivity;
import com.haoqee.thinkchat.adapter.SessionAdapter;
import com.haoqee.thinkchat.listener.ItemButtonClickListener;
import com.welvatra.hx.HaoXinProjectActivity;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.diary.activity.ReviewDiaryListActivity;
import com.welvatra.hx.filecabinet.activity.FileListActivity;
import com.welvatra.hx.information.activity.InfoListActivity;
import com.welvatra.hx.myagent.activity.MyAgentActivity;
import com.welvatra.hx.notice.NoticeActivity;
import com.welvatra.hx.task.activity.TabHostActivity;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCMessage;
import com.xizue.thinkchatsdk.entity.TCNotifyVo;
import com.xizue.thinkchatsdk.entity.TCSession;
import com.xizue.thinkchatsdk.entity.TextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Chat type given to the synthetic system-message session so item clicks can send it to
	 * NotifyActivity instead of a chat screen.
	 */
	public final static int NOTIFY_TYPE = 10000; // 系统消息唯一类型
	/*
	 * 自定义表情的正则表达式
	 */
	public static final String EMOJIREX = "emoji_[\\d]{0,3}";
	private final static int REFRESH_ADAPTER = 1;
	private SessionAdapter mAdapter; // 用户适配器
	public ListView mListView; // listview

	public final static String UPDATE_COUNT_ACTION = "com.welvatra.sdydbg.haoxinchat.UPDATE_COUNT_ACTION"; // 更改未读数量

	public List<TCSession> mSessionList = new ArrayList<TCSession>(); // 存放列表数据
	/**
	 * Screen width in pixels, measured in onCreate before initView so the adapter receives it at
	 * construction.
	 */
	protected int mWidth = 0;
	/**
	 * The title's right button reloads the whole session list.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_rightBtn:
				initSession();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		mWidth = displaysMetrics.widthPixels;// 屏幕宽度
		initView();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView; onCreate always reaches initView, so the
		// receiver is registered by the time this runs.
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initView() {
		View mMainLayout = this.getLayoutInflater().inflate(
				R.layout.fragment_chat_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mainView.addView(mMainLayout, params);

		setTitleText("消息"); 
		mListView = (ListView) mMainLayout.findViewById(R.id.session_list);

		// The adapter keeps the mSessionList reference, which is why later refreshes clear and
		// refill that list rather than replacing it.
		mAdapter = new SessionAdapter(mContext, mSessionList, mWidth);
		mAdapter.setItemBtnClickListener(mListener);
		mListView.setAdapter(mAdapter);

		// 注册未读数量更新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_COUNT_ACTION);
		mContext.registerReceiver(mReceiver, filter);

		// The first load happens after the receiver is registered, so a broadcast can also trigger
		// a reload from this point on.
		initSession();

	}

	private void initSession() {
		// A null result from the SDK becomes an empty list so a notify session can still be added
		// and the adapter still gets refreshed.
		List<TCSession> tempList = TCChatManager.getInstance().getSessionList();
		if (tempList == null) {
			tempList = new ArrayList<TCSession>();
		}
		TCNotifyVo mNotify = TCChatManager.getInstance().queryNewNotify();
		if (mNotify != null) {
			// The four handled notify types each get content built from the sender's name plus a
			// different string resource; any other type keeps its existing content.
			if (mNotify.getType() == 10002) {
				mNotify.setContent(mNotify.getUser().getName()
						+ mContext.getString(R.string.agree_add_friend_with_you));
			} else if (mNotify.getType() == 10001) {
				mNotify.setContent(mNotify.getUser().getName()
						+ mContext.getString(R.string.apply_add_friend_with_you));
			} else if (mNotify.getType() == 10003) {
				mNotify.setContent(mNotify.getUser().getName()
						+ mContext.getString(R.string.refuse_add_friend_with_you));
			} else if (mNotify.getType() == 10004) {
				mNotify.setContent(mNotify.getUser().getName()
						+ mContext.getString(R.string.unbind_friendship));
			}
			// The synthetic session shows the notify unread count and the notify time, so sorting
			// places it among real sessions by that time.
			int count = TCChatManager.getInstance().queryNotifyUnreadCount();// 查询未读消息
			TCMessage mMessage = new TCMessage();
			TextMessageBody mBody = new TextMessageBody(mNotify.getContent());
			mMessage.setTextMessageBody(mBody);
			TCSession mSession = new TCSession();// 消息列表
			mSession.setSessionName(mContext.getString(R.string.system_info));
			mSession.setUnreadCount(count);
			mSession.setLastMessageTime(mNotify.getTime());
			mSession.setChatType(ChatActivity.NOTIFY_TYPE);
			mSession.setTCMessage(mMessage);
			tempList.add(mSession);
		}
		sort(tempList);
	}

	private void sort(final List<TCSession> tempList) {
		// Head rewriting and sorting run off the main thread; results reach the UI only through
		// mHandler.
		new Thread() {

			public void run() {
				if (tempList != null && tempList.size() != 0) {
					for (int i = 0; i < tempList.size(); i++) {
						TCSession mSession = tempList.get(i);
						if (mSession != null) {
							String phString = mSession.getSessionHead();
							// Only non-empty heads not starting with "http" are treated as
							// relative: "a.png" becomes IM_HEAD_ADDRESS + "a.png", while a full
							// URL stays as is.
							if (phString != null && !phString.equals("")
									&& !phString.startsWith("http")) {
								phString = HaoXinProjectActivity.IM_HEAD_ADDRESS
										+ phString;
								mSession.setSessionHead(phString);
							}
						}
					}
					// The comparator compares r to l, so order is by descending last message time:
					// times 100, 300, 200 sort to 300, 200, 100.
					Collections.sort(tempList, new Comparator<TCSession>() {

						@Override
						public int compare(final TCSession l,
								final TCSession r) {
							return Long.valueOf(r.getLastMessageTime())
									.compareTo(
											Long.valueOf(l.getLastMessageTime()));
						}
					});
				}
				// Sent even when the list is empty, so the main thread still refreshes and clears
				// stale rows.
				Message msg = new Message();
				msg.what = REFRESH_ADAPTER;
				msg.obj = tempList;
				mHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Runs on the thread that created it, the UI thread, so mSessionList and the adapter are only
	 * changed here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_ADAPTER:
				List<TCSession> tempList = (List<TCSession>) msg.obj;
				if (tempList != null) {
					if (mSessionList != null) {
						mSessionList.clear();
					}
					mSessionList.addAll(tempList);
				}
				updateListView();
				break;
			}
		}

	};

	private ItemButtonClickListener mListener = new ItemButtonClickListener() {

		@Override
		public void onItemBtnClick(View v, int position) {
			switch (v.getId()) {
			case R.id.ll_content:// 整个Item
				// The synthetic system session is checked first; any other session is routed by
				// its exact display name, and a session whose name matches none of those opens the
				// chat screen.
				if (mSessionList.get(position).getChatType() == NOTIFY_TYPE) {
					Intent intent = new Intent(mContext, NotifyActivity.class);
					startActivity(intent);
				} else {
					if(mSessionList.get(position).getSessionName().equals("内部邮件提醒")){
						Intent intent = new Intent();
						intent.setClass(mContext, InfoListActivity.class);
						// Each target screen receives the tapped session under the "session"
						// extra.
						intent.putExtra("session", mSessionList.get(position));
						startActivity(intent);
					}else if(mSessionList.get(position).getSessionName().equals("通知公告提醒")){
						Intent intent = new Intent();
						intent.setClass(mContext, NoticeActivity.class);
						intent.putExtra("session", mSessionList.get(position));
						startActivity(intent);
					}else if(mSessionList.get(position).getSessionName().equals("日程提醒")){
						Intent intent = new Intent();
						intent.setClass(mContext, TabHostActivity.class);
						intent.putExtra("session", mSessionList.get(position));
						startActivity(intent);
					}else if(mSessionList.get(position).getSessionName().equals("工作日志提醒")){
						Intent intent = new Intent();
						intent.setClass(mContext, ReviewDiaryListActivity.class);
						intent.putExtra("session", mSessionList.get(position));
						startActivity(intent);
					}else if(mSessionList.get(position).getSessionName().equals("待办事项提醒")){
						Intent intent = new Intent();
						intent.setClass(mContext, MyAgentActivity.class);
						intent.putExtra("session", mSessionList.get(position));
						startActivity(intent);

					}else if(mSessionList.get(position).getSessionName().equals("文件柜提醒")){
						Intent intent = new Intent();
						intent.setClass(mContext, FileListActivity.class);
						intent.putExtra("session", mSessionList.get(position));
						// Only the file cabinet screen gets the extra "shareType" value "2".
						intent.putExtra("shareType", "2");
						startActivity(intent);

					}else{// 跳转到聊天界面
						Intent intent = new Intent(mContext, ChatMainActivity.class);
						intent.putExtra("session", mSessionList.get(position));
						startActivity(intent);
					}
				}
				break;

			case R.id.deletebtn:// 删除会话
				// The SDK deletes by the session's from-id and chat type, then the same position
				// is removed locally so the view updates without a reload.
				TCChatManager.getInstance().deleteSession(
						mSessionList.get(position).getFromId(),
						mSessionList.get(position).getChatType());
				mSessionList.remove(position);
				updateListView();
				// Tells other parts of the app to recount unread messages after the deletion.
				mContext.sendBroadcast(new Intent(
						"com.xizue.thinkchat.action.UPDATE_SESSION_UNREAD_COUNT"));
				break;

			}
		}
	};

	private void updateListView() {
		// Normally the adapter already exists from initView and is just re-pointed and notified;
		// the else branch builds and attaches one if it is missing.
		if (mAdapter != null) {
			mAdapter.setData(mSessionList);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new SessionAdapter(mContext, mSessionList, mWidth);
			mAdapter.setItemBtnClickListener(mListener);
			mListView.setAdapter(mAdapter);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents without an action are ignored; only UPDATE_COUNT_ACTION triggers a full
			// reload through initSession.
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals(UPDATE_COUNT_ACTION)) {// 更新未读数量广播
				initSession();
			}
		}
	};

}

/*
 * ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：聊天界面，在代码里搭建：
 * 标题栏（会话名称）、消息列表、输入框和“发送”按钮。Intent 带 "session"（TCSession，单聊 100 / 群聊 200）；
 * 打开时该会话的未读数清零，发出的消息交给 TCChatManager，两者都广播未读数变化。
 */
package com.haoqee.thinkchat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.haoqee.thinkchat.global.FeatureFunction;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCMessage;
import com.xizue.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

public class ChatMainActivity extends Activity {

	private TCSession mSession;
	private List<TCMessage> mMessages = new ArrayList<TCMessage>();
	private MessageAdapter mAdapter;
	private ListView mListView;
	private EditText mEdit;
	private String mMyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSession = (TCSession) getIntent().getSerializableExtra("session");
		if (mSession == null) {
			finish();
			return;
		}
		mMyId = TCChatManager.getInstance().getLoginUser().getUserID();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
		root.addView(TitleBar.build(this, mSession.getSessionName()));

		mListView = new ListView(this);
		mListView.setDivider(null);
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottom = new LinearLayout(this);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setBackgroundColor(Color.WHITE);
		mEdit = new EditText(this);
		mEdit.setHint("输入消息");
		bottom.addView(mEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		bottom.addView(send);
		root.addView(bottom);
		setContentView(root);

		TCChatManager.getInstance().resetUnreadCount(mSession.getFromId(), mSession.getChatType());
		TitleBar.sendUnreadChanged(this);
		refresh();
	}

	private void sendMessage() {
		String text = mEdit.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入消息内容", Toast.LENGTH_SHORT).show();
			return;
		}
		TCChatManager.getInstance().sendTextMessage(mSession, text);
		mEdit.setText("");
		refresh();
		TitleBar.sendUnreadChanged(this);
	}

	private void refresh() {
		mMessages.clear();
		mMessages.addAll(TCChatManager.getInstance().queryMessageList(mSession.getFromId(), mSession.getChatType()));
		mAdapter.notifyDataSetChanged();
		if (!mMessages.isEmpty())
			mListView.setSelection(mMessages.size() - 1);
	}

	/** 消息行：发送者和时间一行，正文一行；自己发的靠右 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView instanceof TextView) {
				tv = (TextView) convertView;
			} else {
				tv = new TextView(ChatMainActivity.this);
				int pad = (int) (10 * getResources().getDisplayMetrics().density);
				tv.setPadding(pad, pad / 2, pad, pad / 2);
				tv.setTextSize(15);
				tv.setTextColor(Color.BLACK);
			}
			TCMessage msg = mMessages.get(position);
			boolean mine = mMyId.equals(msg.getFromId());
			String body = msg.getTextMessageBody() == null ? "" : msg.getTextMessageBody().getContent();
			tv.setText(msg.getFromName() + "  " + FeatureFunction.formatTime(msg.getSendTime()) + "\n" + body);
			tv.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			tv.setBackgroundColor(mine ? Color.rgb(0xD8, 0xEE, 0xC8) : Color.WHITE);
			return tv;
		}
	}
}

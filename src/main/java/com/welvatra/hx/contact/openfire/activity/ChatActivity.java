/*
 * Chat screen for a single peer, the one named by Constants.openName at Constants.openServiceUrl.
 * If OpenfireSession has no user activity, it redirects to the login screen and closes. Otherwise
 * it registers itself and the peer address with OpenfireSession, loads stored history from
 * MessageDb and wires the send button. Sent and received text is stored and appended to an
 * in-memory line list shown through an ArrayAdapter. The XMPP Chat is created on the first send.
 */
package com.welvatra.hx.contact.openfire.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.openfire.bean.ChatMsgEntity;
import com.welvatra.hx.contact.openfire.biz.OpenfireSession;
import com.welvatra.hx.contact.openfire.service.MessageDb;
import com.welvatra.hx.contact.openfire.util.MyDate;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯聊天：与 Constants.openName 的聊天记录、发送文本。收到的消息和文件由 OpenfireReceiver 交给本界面。
 */
public class ChatActivity extends Activity {
	private static final String TAG = "ChatActivity";
	private ListView msgListView;
	private EditText contentEt;
	private ArrayAdapter<String> adapter;
	/**
	 * This is the adapter's backing list, so every change must be followed by
	 * notifyDataSetChanged, as addLine does.
	 */
	private List<String> lines = new ArrayList<String>();
	private MessageDb messageDb;
	private Chat chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 尚未登录即时通讯：先由 SendMessageOpenfireActivity 登录并启动 OpenfireReceiver，它登录后再打开本界面
		if (OpenfireSession.getInstance().getUserActivity() == null) {
			startActivity(new Intent(this, SendMessageOpenfireActivity.class));
			finish();
			// Returning here skips setContentView and session registration, so the identity check
			// in onDestroy fails for this instance and clears nothing.
			return;
		}
		setContentView(R.layout.openfire_chat);
		OpenfireSession.getInstance().setChatActivity(this);
		// The peer's full address, the same string that is later passed to createChat.
		OpenfireSession.getInstance().setCu(Constants.openName + "@" + Constants.openServiceUrl);

		((TextView) findViewById(R.id.chatTitleTv)).setText(Constants.openRelName);
		msgListView = (ListView) findViewById(R.id.chatMsgList);
		contentEt = (EditText) findViewById(R.id.chatContentEt);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		msgListView.setAdapter(adapter);

		// 历史记录
		messageDb = new MessageDb(this);
		for (ChatMsgEntity entity : messageDb.getMsg(Constants.openName)) {
			// msgType true marks a message from the peer and false one sent by this user, matching
			// what send and receiveMsg store.
			lines.add((entity.getMsgType() ? Constants.openRelName : "我") + "：" + entity.getMessage());
		}
		adapter.notifyDataSetChanged();

		((Button) findViewById(R.id.chatSendBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(contentEt.getText().toString());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 转去登录的那个实例可能在新聊天界面打开后才销毁：只清自己
		if (OpenfireSession.getInstance().getChatActivity() == this) {
			OpenfireSession.getInstance().setChatActivity(null);
			OpenfireSession.getInstance().setCu(null);
		}
	}

	/**
	 * 发送文本
	 */
	private void send(String text) {
		if ("".equals(text.trim())) {
			return;
		}
		XMPPConnection con = OpenfireSession.getInstance().getCon();
		if (con == null || !con.isAuthenticated()) {
			Toast.makeText(this, "未登录即时通讯", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (chat == null) {
				// The chat is created once per activity instance and reused for later sends. Its
				// listener hands the body to the UI thread with runOnUiThread, because receiveMsg
				// touches views and the database.
				chat = con.getChatManager().createChat(Constants.openName + "@" + Constants.openServiceUrl, new MessageListener() {
					@Override
					public void processMessage(Chat chat, final Message message) {
						if (message.getBody() != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									receiveMsg(message.getBody());
								}
							});
						}
					}
				});
			}
			// The message is saved and shown only if sendMessage returns without throwing; on
			// failure the text stays in the input field.
			chat.sendMessage(text);
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setName(Constants.openName);
			entity.setDate(MyDate.getDateEN());
			entity.setMessage(text);
			entity.setMsgType(false);
			entity.setFile("0");
			// tb_sendUser 为聊天对象（getMsg 按它取记录），收发两向相同
			entity.setSendUser(Constants.openName);
			messageDb.saveMsg(entity);
			addLine("我：" + text);
			contentEt.setText("");
		} catch (Exception e) {
			Log.e(TAG, "发送消息异常：" + e.getMessage());
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void addLine(String line) {
		lines.add(line);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest line; a line was just added, so the index is at least 0.
		msgListView.setSelection(lines.size() - 1);
	}

	/**
	 * 收到对方的文本：显示并记入聊天记录（OpenfireReceiver 只为开着的聊天写会话摘要）
	 */
	public void receiveMsg(String message) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setName(Constants.openName);
		entity.setDate(MyDate.getDateEN());
		entity.setMessage(message);
		entity.setMsgType(true);
		entity.setFile("0");
		entity.setSendUser(Constants.openName);
		// The message is stored before it is displayed, so the line is still there when the chat
		// is reopened.
		messageDb.saveMsg(entity);
		addLine(Constants.openRelName + "：" + message);
	}

	/**
	 * 收到对方的文件（已保存）
	 */
	public void receFile(String filePath, String fileName, String fileSize, String fileType) {
		// Only a line is added and nothing is written to MessageDb, so file entries are gone when
		// the screen is reopened.
		addLine(Constants.openRelName + "：[文件] " + fileName);
	}

	/**
	 * 收到对方（iOS 端）发来的文件
	 */
	public void receiverIOSFile(String fileName, String fileSize) {
		addLine(Constants.openRelName + "：[文件] " + fileName);
	}

	/**
	 * 正在接收的文件
	 */
	public void receiveWaitFile(String path) {
		// Shows the given path rather than a file name, and like the other file callbacks it
		// stores nothing.
		addLine(Constants.openRelName + "：[接收文件] " + path);
	}
}

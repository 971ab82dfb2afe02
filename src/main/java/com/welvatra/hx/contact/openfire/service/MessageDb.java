/*
 * Stores and reads chat messages in the talk_msg table through the shared DatabaseHelper instance.
 * saveMsg inserts one row per message, and getMsg rebuilds ChatMsgEntity objects for one
 * tb_sendUser value. Both methods fetch the helper again if the field is null, so either can be
 * called first. The message direction is kept as a text flag, "1" when getMsgType() is true and
 * "0" otherwise, and getMsg maps it back.
 */
package com.welvatra.hx.contact.openfire.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.openfire.bean.ChatMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储聊天消息
 */
public class MessageDb {
	private static String TAG = "MessageDb";
	private Context context;
	private DatabaseHelper m_helper;

	public MessageDb(Context context) {
		this.context = context;
		m_helper = DatabaseHelper.getInstance(context);
	}

	public void saveMsg(ChatMsgEntity charBean) {
		// This flag goes into tb_iscome, and getMsg treats only "1" (after trim) as true, so the
		// two encodings must stay in step.
		String isCome = "0";
		if (charBean.getMsgType()) {
			isCome = "1";
		}

		if (m_helper == null) {
			m_helper = DatabaseHelper.getInstance(context);
		}
		SQLiteDatabase db = m_helper.getWritableDatabase();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append("talk_msg").append("(").append("tb_name").append(",").append("tb_date").append(",").append("tb_message").append(",").append("tb_iscome").append(",").append("tb_sendUser").append(",")
					.append("tb_isFile").append(",").append("tb_url").append(") ").append("values(?,?,?,?,?,?,?)");

			// The seven bound values follow the column list in order. Any exception is printed and
			// swallowed, so the caller gets no signal when a row is not saved.
			db.execSQL(sb.toString(), new String[] { charBean.getName(), charBean.getDate(), charBean.getMessage(), isCome, charBean.getSendUser(), charBean.isFile(), charBean.getUrl() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * userName即聊天好友
	 */
	public List<ChatMsgEntity> getMsg(String userName) {
		List<ChatMsgEntity> chatList = new ArrayList<ChatMsgEntity>();

		if (m_helper == null) {
			m_helper = DatabaseHelper.getInstance(context);
		}

		SQLiteDatabase db = m_helper.getWritableDatabase();
		String sql = "select * from talk_msg where tb_sendUser = ?";
		// Rows are matched only on tb_sendUser and come back in whatever order SQLite yields them,
		// because the query has no ORDER BY.
		Cursor cVersion = db.rawQuery(sql, new String[] { userName });
		if (cVersion == null) {
			return null;
		}
		try {
			while (cVersion.moveToNext()) {
				ChatMsgEntity ch = new ChatMsgEntity();
				String date = cVersion.getString(cVersion.getColumnIndex("tb_date"));
				String message = cVersion.getString(cVersion.getColumnIndex("tb_message"));
				String isComeStr = cVersion.getString(cVersion.getColumnIndex("tb_iscome"));
				boolean isCome = false;
				// A null tb_iscome throws here, and the catch below then drops the partial list
				// and returns null.
				if (isComeStr.trim().equals("1")) {
					isCome = true;
				} else {
					isCome = false;
				}
				String isFile = cVersion.getString(cVersion.getColumnIndex("tb_isFile"));

				ch.setDate(date);
				ch.setMessage(message);
				ch.setMsgType(isCome);
				ch.setFile(isFile);
				// The image is always reset to 0 because the table has no image column.
				ch.setImg(0);
				ch.setName(cVersion.getString(cVersion.getColumnIndex("tb_name")));
				ch.setUrl(cVersion.getString(cVersion.getColumnIndex("tb_url")));
				chatList.add(ch);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// The finally block closes the cursor on both the normal return and the null return
			// after an exception.
			cVersion.close();
		}
		return chatList;
	}
}

/*
 * Persists file-assistant records in the file_ass table and reads them back, and also reads chat
 * rows from talk_msg for one tb_sendUser value. All three methods get a writable database from the
 * DatabaseHelper singleton, fetching the helper again if the field is null. saveMsg writes every
 * field as text, storing an icon of 0 as "-1". getAllFile parses that column with Integer.valueOf,
 * so an icon saved as 0 is read back as -1. Both read methods return an empty list when nothing
 * matches and null when a row fails to convert.
 */
package com.welvatra.hx.contact.openfire.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.openfire.bean.ChatMsgEntity;
import com.welvatra.hx.fileassistant.bean.FileAssBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件助手数据库类
 * 
 */
public class OpenfireFileDb {
	private static String TAG = "OpenfireFileDb";
	private Context context;
	private DatabaseHelper m_helper;

	public OpenfireFileDb(Context context) {
		this.context = context;
		m_helper = DatabaseHelper.getInstance(context);
	}

	public void saveMsg(FileAssBean fileBean) {
		if (m_helper == null) {
			m_helper = DatabaseHelper.getInstance(context);
		}
		SQLiteDatabase db = m_helper.getWritableDatabase();

		try {
			StringBuilder sb = new StringBuilder();
			// This is the no-icon sentinel: a getFileIcon() of 0 is stored as "-1", while an icon
			// of 5 is stored as "5".
			String iconStr = "-1";
			if(fileBean.getFileIcon() != 0){
				iconStr = String.valueOf(fileBean.getFileIcon());
			}
			sb.append("insert into ").append("file_ass").append("(").append("tb_name").append(",").append("tb_date").append(",").append("tb_filesize").append(",").append("tb_filepath")
			.append(",").append("tb_type").append(",").append("tb_sendUser").append(",").append("tb_fileIcon").append(",")
			.append("tb_intentType").append(") ").append("values(?,?,?,?,?,?,?,?)");

			// The eight bound values follow the column list in order. Exceptions are printed and
			// swallowed, so a failed insert is silent.
			db.execSQL(sb.toString(), new String[] { fileBean.getFileName(),fileBean.getDate(), fileBean.getFileSize(), 
					fileBean.getFilePath(), fileBean.getType(), fileBean.getSendUser(),iconStr,fileBean.getIntentType() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有文件，按日期倒序
	 */
	public List<FileAssBean> getAllFile() {
		List<FileAssBean> chatList = new ArrayList<FileAssBean>();
		if (m_helper == null) {
			m_helper = DatabaseHelper.getInstance(context);
		}
		SQLiteDatabase db = m_helper.getWritableDatabase();
		// Rows come out newest first only as far as the stored tb_date values compare in date
		// order, because no date parsing is done here.
		String sql = "select * from file_ass order by tb_date desc";
		Cursor cVersion = db.rawQuery(sql, new String[] {});
		
		if (cVersion == null) {
			return null;
		}
		try {
			while (cVersion.moveToNext()) {
				FileAssBean ch = new FileAssBean();
				String date = cVersion.getString(cVersion.getColumnIndex("tb_date"));
				String fileName = cVersion.getString(cVersion.getColumnIndex("tb_name"));
				String filePath = cVersion.getString(cVersion.getColumnIndex("tb_filepath"));
				String fileSize = cVersion.getString(cVersion.getColumnIndex("tb_filesize"));
				String sendUser = cVersion.getString(cVersion.getColumnIndex("tb_sendUser"));
				String type = cVersion.getString(cVersion.getColumnIndex("tb_type"));
				String fileIcon = cVersion.getString(cVersion.getColumnIndex("tb_fileIcon"));
				String intentType = cVersion.getString(cVersion.getColumnIndex("tb_intentType"));

				ch.setDate(date);
				ch.setFileName(fileName);
				ch.setFilePath(filePath);
				ch.setFileSize(fileSize);
				ch.setSendUser(sendUser);
				ch.setType(type);
				// Integer.valueOf throws on a null or non-numeric tb_fileIcon. The catch then
				// returns null rather than the rows read so far.
				ch.setFileIcon(Integer.valueOf(fileIcon));
				ch.setIntentType(intentType);
				chatList.add(ch);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			cVersion.close();
		}
		return chatList;
	}

	/*
	 * userName即聊天用户
	 */
	public List<ChatMsgEntity> getMsg(String userName) {
		List<ChatMsgEntity> chatList = new ArrayList<ChatMsgEntity>();

		if (m_helper == null) {
			m_helper = DatabaseHelper.getInstance(context);
		}

		SQLiteDatabase db = m_helper.getWritableDatabase();
		// This reads the same talk_msg table as MessageDb.getMsg, but it leaves the file flag and
		// URL unset on each entity.
		String sql = "select * from talk_msg where tb_sendUser = ?";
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
				// Only "1" after trimming sets msgType true, which matches the "1"/"0" flag
				// written by MessageDb.saveMsg.
				if (isComeStr.trim().equals("1")) {
					isCome = true;
				} else {
					isCome = false;
				}
				ch.setDate(date);
				ch.setMessage(message);
				ch.setMsgType(isCome);
				ch.setImg(0);
				ch.setName(cVersion.getString(cVersion.getColumnIndex("tb_name")));
				chatList.add(ch);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// The cursor is closed on every path that passes the null check, including the null
			// return from the catch.
			cVersion.close();
		}
		return chatList;
	}
}

/*
 * Reads and writes the conversation table through the shared DatabaseHelper, opening the database
 * on each call and closing it afterwards. A save replaces rows by delete-then-insert inside one
 * transaction, so a batch is stored either in full or not at all, and errors are only logged. A
 * read returns whatever it collected, or an empty list, when a failure occurs.
 */
package com.welvatra.hx.haoxin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.haoxin.bean.HaoXinMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 好信会话列表（tb_haoxin_group）：每个对方、每种来源一行，保存最近一条消息
 */
public class HaoXinGroupDb {
	private static final String TAG = "HaoXinGroupDb";
	private DatabaseHelper m_databaseHelper;

	public HaoXinGroupDb(Context context) {
		m_databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 写入消息：同一对方、同一来源的旧行由新行替换
	 */
	public void insertChatMsg(List<HaoXinMsgBean> list) {
		SQLiteDatabase database = null;
		try {
			database = m_databaseHelper.getWritableDatabase();
			database.beginTransaction();
			for (HaoXinMsgBean bean : list) {
				// Deleting first keeps one row per object and app type; if a batch holds
				// duplicates, only the last bean remains.
				database.execSQL("delete from tb_haoxin_group where obj_name = ? and app_type = ?",
						new Object[] { bean.getMessageObjName(), bean.getMessageAppType() });
				database.execSQL("insert into tb_haoxin_group(obj_name, title, app_type, create_time) values (?,?,?,?)",
						new Object[] { bean.getMessageObjName(), bean.getMessageTitle(), bean.getMessageAppType(),
								bean.getMessageCreateTime() });
			}
			// Without this call, endTransaction would roll back every row of the batch.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "保存会话异常：" + e.getMessage());
		} finally {
			if (database != null) {
				// inTransaction is false if getWritableDatabase or beginTransaction threw, so
				// endTransaction runs only for a transaction that actually started.
				if (database.inTransaction()) {
					database.endTransaction();
				}
				database.close();
			}
		}
	}

	/**
	 * 全部会话，最近的在前
	 */
	public List<HaoXinMsgBean> queryChatMsg() {
		List<HaoXinMsgBean> list = new ArrayList<HaoXinMsgBean>();
		SQLiteDatabase database = null;
		try {
			database = m_databaseHelper.getWritableDatabase();
			// Rows are ordered by the create_time text, so the order is newest first only while
			// all times share a sortable format such as yyyy-MM-dd HH:mm:ss.
			Cursor cursor = database.rawQuery("select * from tb_haoxin_group order by create_time desc", null);
			while (cursor.moveToNext()) {
				HaoXinMsgBean bean = new HaoXinMsgBean();
				bean.setMessageObjName(cursor.getString(cursor.getColumnIndex("obj_name")));
				bean.setMessageTitle(cursor.getString(cursor.getColumnIndex("title")));
				bean.setMessageAppType(cursor.getString(cursor.getColumnIndex("app_type")));
				bean.setMessageCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
				list.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "查询会话异常：" + e.getMessage());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}
}

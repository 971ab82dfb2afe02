/*
 * Stores, lists and removes unsent records in tb_unsend through the shared DatabaseHelper. Each
 * method opens the database, runs one statement, prints and swallows any exception, and closes the
 * database in finally, so failures never reach the caller. Rows are tied to Constants.userId both
 * when written and when read.
 */
package com.welvatra.hx.application.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.application.bean.UnSendBean;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 未发送数据表 tb_unsend
 */
public class UnSendDb {
	private DatabaseHelper dbOpenHelper;

	public UnSendDb(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 保存一条未发送数据，用户取当前登录用户
	 * 
	 * @return 主键
	 */
	public String saveUnSendData(UnSendBean bean) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// A random UUID with the dashes removed gives a 32-character key. It is returned even when
		// the insert throws.
		String primaryId = UUID.randomUUID().toString().replace("-", "");
		try {
			db.execSQL("insert into tb_unsend(primary_id,msg_id,msg_title,msg_send_time,table_name,user_id,image_path,complain_type_id) values(?,?,?,?,?,?,?,?)",
					new Object[] { primaryId, bean.getMsgId(), bean.getMsgTitle(), bean.getMsgSendTime(), bean.getTableName(),
							Constants.userId, bean.getImagePath(), bean.getComplainTypeId() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return primaryId;
	}

	/**
	 * 当前用户的未发送数据，按发送时间降序
	 */
	public List<UnSendBean> queryMessgeOrderByTime() {
		List<UnSendBean> list = new ArrayList<UnSendBean>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Sorting is on the stored text, so the newest-first order holds only when times are
			// written in a sortable form such as yyyy-MM-dd HH:mm:ss.
			cursor = db.rawQuery("select * from tb_unsend where user_id = ? order by msg_send_time desc", new String[] { Constants.userId });
			while (cursor.moveToNext()) {
				UnSendBean bean = new UnSendBean();
				bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
				bean.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
				bean.setMsgTitle(cursor.getString(cursor.getColumnIndex("msg_title")));
				bean.setMsgSendTime(cursor.getString(cursor.getColumnIndex("msg_send_time")));
				bean.setTableName(cursor.getString(cursor.getColumnIndex("table_name")));
				bean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
				bean.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
				bean.setComplainTypeId(cursor.getString(cursor.getColumnIndex("complain_type_id")));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		// If an error occurs partway, the list holds only the rows read before it, possibly none.
		return list;
	}

	/**
	 * 发送成功后删除
	 */
	public void deleteUnSendData(String primaryId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			// Deleting a key that is not present affects no rows and raises no error.
			db.execSQL("delete from tb_unsend where primary_id = ?", new Object[] { primaryId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}

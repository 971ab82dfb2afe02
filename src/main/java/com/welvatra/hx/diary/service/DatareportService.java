/*
 * Stores and reads data-upload records in the tb_dataupload table through the shared
 * DatabaseHelper. saveDatareport inserts a record under a freshly generated key and returns that
 * key. Callers then pass the key to queryDataReportById to read the record back for the current
 * Constants.userId, or to updateDataReportById to mark it as sent. Each method opens the database,
 * runs one statement and closes the database in a finally block before returning.
 */
package com.welvatra.hx.diary.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.data.bean.DataUploadBean;

import java.util.UUID;

public class DatareportService {
	private static final String TAG = "DiaryService";

	/**
	 * Set once in the constructor from DatabaseHelper.getInstance; every method asks it for a
	 * database and closes that database before it returns.
	 */
	private DatabaseHelper dbOpenHelper;

	/**
	 * 数据上传的构造方法，用于创建初始化数据库连接对象
	 * 
	 * @param context
	 *            上下文环境
	 */
	public DatareportService(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 保存数据上传数据，用于和接口交互时，将数据放入库中
	 * 
	 * @param dataUploadBean
	 *            待保存的数据
	 * @return 新记录的主键
	 */
	public String saveDatareport(DataUploadBean dataUploadBean) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		// A 36-character UUID without its four hyphens gives a 32-character hex key. It is
		// returned even when the insert throws, because the exception is only printed.
		String primaryId = UUID.randomUUID().toString().replace("-", "");
		if (db != null) {
			try {
				// original_name, attachment_url and attachment_path are written as empty strings.
				// The bean's send state is stored in loc_send_state.
				db.execSQL(
								"insert into tb_dataupload (primary_id,title,address,content,original_name,attachment_url,user_id,send_time,attachment_path,loc_send_state) values(?,?,?,?,?,?,?,?,?,?)",
								new Object[] { primaryId,
										dataUploadBean.getTitle(),
										dataUploadBean.getAddress(),
										dataUploadBean.getContent(), "", "",
										dataUploadBean.getUserId(),
										dataUploadBean.getSendTime(), "",
										dataUploadBean.getSendState() });
				// Reached only when execSQL did not throw; without it, endTransaction rolls the
				// insert back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return primaryId;
	}

	/**
	 * 根据主键查询当前用户的上传数据
	 * 
	 * @param primaryId
	 *            数据的主键
	 * @return dataUploadBean
	 */
	public DataUploadBean queryDataReportById(String primaryId) {
		DataUploadBean dataUploadBean = new DataUploadBean();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		StringBuilder sql = new StringBuilder(
				"select * from tb_dataupload where user_id = ? and primary_id = ?");
		// Matches only rows saved under the static Constants.userId, so a key that belongs to
		// another user finds nothing.
		Cursor cursor = db.rawQuery(
				sql.toString(),
				new String[] { Constants.userId, primaryId });
		try {
			// moveToFirst is the loop test and the body returns, so only the first matching row is
			// read; with no match the loop body never runs.
			while (cursor.moveToFirst()) {
				dataUploadBean.setPrimaryId(cursor.getString(cursor
						.getColumnIndex("primary_id")));
				dataUploadBean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				dataUploadBean.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				dataUploadBean.setSendTime(cursor.getString(cursor
						.getColumnIndex("send_time")));
				dataUploadBean.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				dataUploadBean.setUserId(cursor.getString(cursor
						.getColumnIndex("user_id")));
				dataUploadBean.setSendState(cursor.getString(cursor.getColumnIndex("loc_send_state")));
				return dataUploadBean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		// Reached when there is no match or after an exception, so the caller gets an empty bean,
		// not null, and has to check fields such as primaryId.
		return dataUploadBean;
	}

	/**
	 * 更新dataReport 的发送状态
	 * 
	 * @param id
	 *            数据的主键
	 */
	public void updateDataReportById(String id) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db != null) {
			try {
				// Sets loc_send_state to '1' for the key without checking the user; an unknown key
				// changes no row and raises no error.
				StringBuilder sql = new StringBuilder(
						"update tb_dataupload set loc_send_state = '1' where primary_id = ?");
				db.execSQL(
						sql.toString(),
						new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}
}

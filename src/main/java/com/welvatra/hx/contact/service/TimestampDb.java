/*
 * Stores the last sync timestamps for persons and departments in tb_timestamp, one row per address
 * book keyed by primary_id. The no-book constructor uses row "1", and the other takes the row key
 * from the caller. selectTimestamp reads the row back, and updateTimestamp writes both values at
 * once. Both log failures instead of throwing.
 */
package com.welvatra.hx.contact.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.bean.TimestampBean;

/**
 * 通讯录同步时间戳（tb_timestamp，每个通讯录一行：组织机构为 "1"，个人、公共、分享通讯录各用自己的行）
 */
public class TimestampDb {
	private static final String TAG = "TimestampDb";
	/**
	 * Fixed per instance, so one TimestampDb always reads and writes the same row.
	 */
	private final String m_rowId;
	private DatabaseHelper m_databaseHelper;

	public TimestampDb(Context context) {
		this(context, "1");
	}

	/**
	 * @param book 通讯录的行（"self"、"all"、"share"）
	 */
	public TimestampDb(Context context, String book) {
		m_rowId = book;
		m_databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 读取时间戳，未保存过时两项都是空串
	 */
	public TimestampBean selectTimestamp() {
		TimestampBean bean = new TimestampBean();
		try {
			SQLiteDatabase db = m_databaseHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select ts_person, ts_department from tb_timestamp where primary_id = ?", new String[] { m_rowId });
			// A missing row leaves the bean as newly constructed, and null columns become empty
			// strings.
			if (c.moveToFirst()) {
				bean.setPersonTimestamp(c.getString(0) == null ? "" : c.getString(0));
				bean.setDepartmentTimestamp(c.getString(1) == null ? "" : c.getString(1));
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "读取时间戳异常：" + e.getMessage());
		}
		return bean;
	}

	/**
	 * 保存时间戳
	 */
	public void updateTimestamp(TimestampBean bean) {
		try {
			SQLiteDatabase db = m_databaseHelper.getWritableDatabase();
			// insert or replace creates the row on the first save and overwrites both columns
			// afterwards. A null field is therefore stored as null and read back as "".
			db.execSQL("insert or replace into tb_timestamp(primary_id, ts_person, ts_department) values (?,?,?)",
					new Object[] { m_rowId, bean.getPersonTimestamp(), bean.getDepartmentTimestamp() });
		} catch (Exception e) {
			Log.e(TAG, "保存时间戳异常：" + e.getMessage());
		}
	}
}

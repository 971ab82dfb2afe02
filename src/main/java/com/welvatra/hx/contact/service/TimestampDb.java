package com.welvatra.hx.contact.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.bean.TimestampBean;

/**
 * 通讯录同步时间戳（tb_timestamp，只有一行）
 */
public class TimestampDb {
	private static final String TAG = "TimestampDb";
	private static final String ROW_ID = "1";
	private DatabaseHelper m_databaseHelper;

	public TimestampDb(Context context) {
		m_databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 读取时间戳，未保存过时两项都是空串
	 */
	public TimestampBean selectTimestamp() {
		TimestampBean bean = new TimestampBean();
		try {
			SQLiteDatabase db = m_databaseHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select ts_person, ts_department from tb_timestamp where primary_id = ?", new String[] { ROW_ID });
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
			db.execSQL("insert or replace into tb_timestamp(primary_id, ts_person, ts_department) values (?,?,?)",
					new Object[] { ROW_ID, bean.getPersonTimestamp(), bean.getDepartmentTimestamp() });
		} catch (Exception e) {
			Log.e(TAG, "保存时间戳异常：" + e.getMessage());
		}
	}
}

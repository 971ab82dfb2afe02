/*
 * Stores fetched payslips in the local tb_payroll table and reads them back. Each method gets its
 * own database handle from DatabaseHelper and closes it before returning, so nothing stays open
 * between calls. time() gives the newest update time so the caller can ask only for later
 * payslips. savePayRoll adds rows, updateInfoById marks one as read, and both list readers go
 * through query, which always orders by month, newest first.
 */
package com.welvatra.hx.payroll.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.payroll.bean.PayRollBeanList;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地工资单（表 tb_payroll）：已取到的月份与已读标记
 */
public class PayRollDb {
	private static final String TABLE = "tb_payroll";
	private DatabaseHelper helper;

	public PayRollDb(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 本地最新的更新时间，下次只取其后的工资单；无数据时为 ""
	 */
	public String time() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String time = "";
		// max returns a single row even on an empty table, holding null. That null is why the
		// value is checked before being used.
		Cursor cursor = db.rawQuery("select max(update_time) from " + TABLE, null);
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			time = cursor.getString(0);
		}
		cursor.close();
		// The handle is closed here. A caller must not keep using a database obtained from the
		// helper across these calls.
		db.close();
		return time;
	}

	/**
	 * More than one row can match, because savePayRoll gives each insert its own key and does not
	 * check payroll_id.
	 */
	public List<PayRollBeanList> getPayRollListForId(String payRollId) {
		return query("payroll_id = ?", new String[] { payRollId });
	}

	/**
	 * 全部工资单，新的月份在前
	 */
	public List<PayRollBeanList> getPayRollList() {
		return query(null, null);
	}

	public void savePayRoll(PayRollBeanList bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A fresh random key is made on every call, so saving the same payslip twice adds a second
		// row.
		values.put("primary_id", java.util.UUID.randomUUID().toString());
		values.put("payroll_id", bean.getPayRollId());
		values.put("payroll_time", bean.getPayRollTime());
		values.put("update_time", bean.getUpdateTime());
		values.put("wages", bean.getWages());
		// 新取到的工资单为未读
		values.put("isread", "1".equals(bean.getIsread()) ? "1" : "0");
		// The return value of insert is ignored, so a failed insert is not reported to the caller.
		db.insert(TABLE, null, values);
		db.close();
	}

	/**
	 * 标为已读
	 */
	public void updateInfoById(String payRollId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isread", "1");
		// Every row with this payroll_id is updated. An unknown id changes nothing, and no error
		// is raised.
		db.update(TABLE, values, "payroll_id = ?", new String[] { payRollId });
		db.close();
	}

	private List<PayRollBeanList> query(String where, String[] args) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<PayRollBeanList> list = new ArrayList<PayRollBeanList>();
		// The order is by month text, descending. For zero-padded yyyy-MM values this puts the
		// newest month first. The columns are read back by position in this exact order.
		Cursor cursor = db.query(TABLE, new String[] { "payroll_id", "payroll_time", "update_time", "wages", "isread" },
				where, args, null, null, "payroll_time desc");
		while (cursor.moveToNext()) {
			PayRollBeanList bean = new PayRollBeanList();
			bean.setPayRollId(cursor.getString(0));
			bean.setPayRollTime(cursor.getString(1));
			bean.setUpdateTime(cursor.getString(2));
			bean.setWages(cursor.getString(3));
			bean.setIsread(cursor.getString(4));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}
}

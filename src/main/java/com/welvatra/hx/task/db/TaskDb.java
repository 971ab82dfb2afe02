/*
 * Writes a task's local state into the bool column of its cached row using bound arguments; an id
 * that matches no row leaves the table unchanged.
 */
package com.welvatra.hx.task.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.DatabaseHelper;

/**
 * 任务列表（tb_contact_task）的本地状态，bool 列：0 未完成，1 已完成，2 已拒绝
 */
public class TaskDb {
	private DatabaseHelper dbHelper;

	public TaskDb(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public void updateTaskState(String id, String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update tb_contact_task set bool = ? where id = ?", new Object[] { state, id });
	}
}

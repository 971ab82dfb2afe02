/*
 * Reads one cached task detail by id through the shared database helper, copying only the title,
 * content and state from the first matching row.
 */
package com.welvatra.hx.task.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.task.bean.TaskDetail;

/**
 * 查询缓存的任务详情（tb_contact_taskdetail）
 */
public class TaskService {
	private DatabaseHelper dbHelper;

	public TaskService(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 未缓存时只带编号，由详情页向服务器取
	 */
	public TaskDetail queryTaskDetailById(String id) {
		// The id is set before the query runs, so even with no cached row the caller gets an
		// object carrying it, with the other fields null.
		TaskDetail detail = new TaskDetail();
		detail.setId(id);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from tb_contact_taskdetail where id = ?", new String[] { id });
		if (cursor.moveToFirst()) {
			detail.setTaskTitle(cursor.getString(cursor.getColumnIndex("taskTitle")));
			detail.setTaskContent(cursor.getString(cursor.getColumnIndex("taskContent")));
			detail.setTasksState(cursor.getString(cursor.getColumnIndex("tasksState")));
		}
		cursor.close();
		return detail;
	}
}

/*
 * Shows the scheduled tasks for one day as a list, read from the tb_schedule table by matching
 * each begin time against the day string passed in the "clickDay" extra. onResume reloads the rows
 * and rebuilds the adapter every time the screen comes back, so changes made elsewhere show up.
 * Tapping a row opens DayAddActivity with that ScheduleBean. Long-pressing a row stores it in
 * longBean and shows dialog 1. Confirming that dialog cancels the row's alarm, calls updateSche
 * with its id and reloads the list. Both listeners index into tasklist_list, which each reload
 * replaces as a whole.
 */
package com.welvatra.hx.task.calendar;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.task.activity.DayAddActivity;
import com.welvatra.hx.task.adapter.TaskListAdaptor;
import com.welvatra.hx.task.bean.ScheduleBean;
import com.welvatra.hx.task.db.ScheduleDb;

import java.util.ArrayList;
import java.util.List;

public class CalendarListActivity extends BaseActivity {
	private ListView task_mainView_lv;
	private List<ScheduleBean> tasklist_list = new ArrayList<ScheduleBean>();
	private TaskListAdaptor adapter;
	private ProgressDialog pd;
	private Handler handler;
	private DatabaseHelper dbHelper = null;
	/**
	 * Holds the largest tb_update_time found in onRestart, set to an empty string when the query
	 * yields null.
	 */
	private String timeStamp = "";
	/**
	 * Row chosen by the last long press. Dialog 1 and cancelUpdateBroadcast both read it, so it
	 * must be set before the dialog is confirmed.
	 */
	private ScheduleBean longBean;
	private String clickDay;
	private List<ScheduleBean> scheduleList = new ArrayList<ScheduleBean>();
	private ScheduleDb dao = null;
	private ScheduleDb scheduleDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(getIntent().hasExtra("clickDay")){
			setTitleText(getIntent().getStringExtra("clickDay"));
		}else{
			setTitleText("当日任务");
		}
		
		View task_mainView = getLayoutInflater().inflate(R.layout.task_list, null);
		mainView.addView(task_mainView);

		scheduleDb = new ScheduleDb(CalendarListActivity.this);
		// findViewById searches the whole activity hierarchy, so this lookup works only after the
		// task_list layout is added to mainView above.
		task_mainView_lv = (ListView) findViewById(android.R.id.list);
		task_mainView_lv.setBackgroundColor(0);
		task_mainView_lv.setOnItemLongClickListener(new longitemClick());

		dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		
		Intent intent = getIntent();
		intent.getExtras();
		clickDay = intent.getStringExtra("clickDay");
		// The adapter starts on an empty list here. onResume runs after onCreate and replaces it
		// with the loaded rows.
		adapter = new TaskListAdaptor(CalendarListActivity.this, tasklist_list);
		task_mainView_lv.setAdapter(adapter);
		task_mainView_lv.setOnItemClickListener(onItemClick);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle("确定删除该信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The alarm is cancelled first, while longBean still names the row being
					// removed.
					cancelUpdateBroadcast();// 取消闹铃
					scheduleDb.updateSche(longBean.getId());
					tasklist_list = createTime(clickDay);
					adapter.setDataChanged(tasklist_list);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Long press only records the row and opens dialog 1. Returning true consumes the event,
	 * so no item click follows.
	 */
	public class longitemClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			longBean = tasklist_list.get(position);
			showDialog(1);
			return true;
		}
	}

	/**
	 * The whole bean travels as the "bean" extra, which requires ScheduleBean to be Serializable
	 * or Parcelable for putExtra to accept it.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ScheduleBean taskList = tasklist_list.get(position);

			System.out.println("onitemclickID------------------" + taskList.getId());
			Intent intent = new Intent();
			intent.putExtra("bean", taskList);
			intent.setClass(CalendarListActivity.this, DayAddActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * Rebuilds a PendingIntent with the same action and a request code equal to the row id, so
	 * AlarmManager.cancel matches the alarm set for that row. For example, id "42" gives request
	 * code 42. A non-numeric id makes Integer.valueOf throw NumberFormatException.
	 */
	public void cancelUpdateBroadcast() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("android.alarm.demo.action");
		PendingIntent sender = PendingIntent
				.getBroadcast(CalendarListActivity.this, Integer.valueOf(longBean.getId()), intent, 0);
		am.cancel(sender);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a child screen started with request code 3 returns result 3, this screen passes 3
		// on to its own caller and closes.
		if (requestCode == 3 && resultCode == 3) {
			setResult(3);
			finish();
		}
	}

	@Override
	protected void onResume() {
		tasklist_list = createTime(clickDay);
		adapter = new TaskListAdaptor(CalendarListActivity.this, tasklist_list);
		task_mainView_lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * LIKE with % on both sides matches the string anywhere in tb_begin_time, so a day string
	 * matches every begin time that contains it plus a clock part. An empty string matches every
	 * row with a non-null begin time. Rows come back newest first by text order. The cursor and
	 * database are closed before the list is returned.
	 */
	public List<ScheduleBean> createTime(String time) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from tb_schedule where tb_begin_time like ? \t ORDER BY tb_begin_time DESC",
						new String[] { "%" + time + "%" });
		List<ScheduleBean> data = new ArrayList<ScheduleBean>();
		int columnCount = cursor.getColumnCount();
		System.out.println("cursor.getColumnCount():" + columnCount);
		while (cursor.moveToNext()) {
			ScheduleBean trantion = new ScheduleBean();
			trantion.setId(cursor.getString(cursor.getColumnIndex("id")));
			System.out.println("当日任务--id--" + cursor.getString(cursor.getColumnIndex("id")));
			trantion.setBeginTime(cursor.getString(cursor.getColumnIndex("tb_begin_time")));
			trantion.setEndTime(cursor.getString(cursor.getColumnIndex("tb_end_time")));
			trantion.setRemindTime(cursor.getString(cursor.getColumnIndex("tb_remind_time")));
			trantion.setRemindType(cursor.getString(cursor.getColumnIndex("tb_remind_type")));
			trantion.setTransactionColor(cursor.getString(cursor.getColumnIndex("tb_color")));
			trantion.setTransactionContent(cursor.getString(cursor.getColumnIndex("tb_content")));
			trantion.setTransactionCycles(cursor.getString(cursor.getColumnIndex("tb_cycles")));
			trantion.setTransactionType(cursor.getString(cursor.getColumnIndex("tb_trans_type")));
			trantion.setOperateType(cursor.getString(cursor.getColumnIndex("tb_operate_type")));
			trantion.setUpdateTime(cursor.getString(cursor.getColumnIndex("tb_update_time")));
			trantion.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			trantion.setIndex(cursor.getString(cursor.getColumnIndex("tb_index")));
			trantion.setAssignerName(cursor.getString(cursor.getColumnIndex("tb_assignerName")));
			trantion.setAssignerId(cursor.getString(cursor.getColumnIndex("tb_assignerId")));
			trantion.setFeedback(cursor.getString(cursor.getColumnIndex("tb_task_feedback")));
			trantion.setFullname(cursor.getString(cursor.getColumnIndex("tb_fullname")));
			data.add(trantion);
		}
		cursor.close();
		db.close();
		return data;
	}

	@Override
	protected void onRestart() {
		System.out.println("---------------------onRestart");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// An aggregate max query returns exactly one row, so moveToFirst has a row to read even
		// when the table is empty.
		Cursor cursor = db.rawQuery("select max(tb_update_time) from tb_schedule", new String[0]);
		cursor.moveToFirst();
		if (cursor.getColumnCount() > -1) {
			timeStamp = cursor.getString(0);
			cursor.close();
			db.close();
		} else {
			timeStamp = "";
			cursor.close();
			db.close();
		}
		// max over an empty table yields NULL, which is turned into an empty string here.
		if (timeStamp == null) {
			timeStamp = "";
		}
		System.out.println("更新时间戳:" + timeStamp);
		createTime(timeStamp);
		super.onRestart();

	}
}

/*
 * Lists the signed-in user's tasks from tb_contact_task and refreshes them from the server.
 * onCreate first shows the stored rows, then asks for tasks newer than the latest stored
 * createTime. On success, saveTasks replaces or adds each returned task and showList rebuilds the
 * list. tasklist is shared by showList, onItemClick and the detail screen, which receives the
 * whole list; a result below 4 from that screen reloads it from the database.
 */
package com.welvatra.hx.task.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.task.adapter.TaskDetailAdaptor;
import com.welvatra.hx.task.bean.TaskList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务列表（日程安排的第二个选项卡）：取比本地最新的 createTime 更新的任务存入 tb_contact_task，
 * 列出本人的任务，点一条进入 TaskDetailActivity
 */
public class TaskListActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Replaced by a new list on every showList together with a new adapter, so onItemClick
	 * positions always match what is displayed.
	 */
	private ArrayList<TaskList> tasklist = new ArrayList<TaskList>();
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_list);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		showList();
		getTaskList();
	}

	/**
	 * 本地任务，bool 列为状态（0 未完成，1 已完成，2 已拒绝）
	 */
	private void showList() {
		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from tb_contact_task where userId = ? order by createTime desc",
				new String[] { Constants.userId });
		tasklist = new ArrayList<TaskList>();
		while (cursor.moveToNext()) {
			TaskList task = new TaskList();
			task.setId(cursor.getString(cursor.getColumnIndex("id")));
			task.setTaskTitle(cursor.getString(cursor.getColumnIndex("taskTitle")));
			task.setContent(cursor.getString(cursor.getColumnIndex("content")));
			task.setArrangementTime(cursor.getString(cursor.getColumnIndex("arrangementTime")));
			task.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
			task.setTaskState(cursor.getString(cursor.getColumnIndex("bool")));
			tasklist.add(task);
		}
		cursor.close();
		// A fresh adapter is set each time because tasklist is a new object, not a changed one.
		listView.setAdapter(new TaskDetailAdaptor(this, tasklist));
	}

	private void getTaskList() {
		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
		Cursor cursor = db.rawQuery("select max(createTime) from tb_contact_task where userId = ?",
				new String[] { Constants.userId });
		// With no rows the max is NULL, so timeStamp is sent as an empty string.
		String timeStamp = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
		cursor.close();
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		requestMap.put("condition", null);
		requestMap.put("timeStamp", timeStamp);
		// Inside a tab the dialog is attached to the parent activity; the last true lets the user
		// cancel it.
		pd = ProgressDialog.show(getParent() != null ? getParent() : this, "", "数据获取中", true, true);
		try {
		ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.TaskAction$getTaskList",
				requestMap, new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						// Only a JSON array is stored; any other data just dismisses the dialog
						// and changes nothing.
						if (returnObject.getData() instanceof JSONArray) {
							saveTasks((JSONArray) returnObject.getData());
							showList();
						}
					}

					@Override
					public void onError(ActionResponse returnObject) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						super.onError(returnObject);
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveTasks(JSONArray array) {
		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null) {
				continue;
			}
			TaskList task = new TaskList(json);
			// Deleting by task id and user before inserting keeps one row per task when the server
			// resends it; primary_id is new each time.
			db.execSQL("delete from tb_contact_task where id = ? and userId = ?", new Object[] { task.getId(), Constants.userId });
			// The bool column gets tasksState from the JSON, or "0" when it is absent.
			db.execSQL("insert into tb_contact_task (primary_id, userId ,id , content, assignUserName, arrangementTime, taskTitle, longitude,latitude,estimateArriveTime,createTime,bool) values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { UUID.randomUUID().toString().replace("-", ""), Constants.userId, task.getId(), task.getContent(),
							task.getAssignUserName(), task.getArrangementTime(), task.getTaskTitle(), task.getLongitude(),
							task.getLatitude(), task.getEstimateArriveTime(), task.getCreateTime(), json.optString("tasksState", "0") });
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TaskList task = tasklist.get(position);
		Intent intent = new Intent(this, TaskDetailActivity.class);
		intent.putExtra("taskID", task.getId());
		intent.putExtra("enter_flag", "1");
		intent.putExtra("task_state", task.getTaskState());
		// The whole list travels as a Serializable extra, so every TaskList in it is serialized
		// too.
		intent.putExtra("tasklist", tasklist);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理后（结果小于 4）状态已写入本地，重列
		if (requestCode == 1 && resultCode < 4) {
			showList();
		}
	}
}

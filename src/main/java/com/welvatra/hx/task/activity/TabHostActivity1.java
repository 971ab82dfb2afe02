/*
 * Shows a work schedule screen whose body is replaced by an embedded activity each time a radio
 * button is checked. The date radio embeds CalendarActivity and the list radio embeds
 * TaskListActivity, each started through the local activity manager; its decor view is placed full
 * size into tab_body. getFileList requests the user's task list from the server while showing a
 * progress dialog. On success, each returned task is inserted as a new row in tb_contact_task, and
 * the dialog closes on both success and error.
 */
package com.welvatra.hx.task.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.task.bean.TaskList;
import com.welvatra.hx.task.calendar.CalendarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * 工作安排页面
 */
public class TabHostActivity1 extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener,View.OnClickListener {

	private View view;
	private RelativeLayout tab_body;
	/**
	 * One params object, FILL_PARENT in both dimensions, is reused for every embedded view so that
	 * it fills tab_body.
	 */
	private RelativeLayout.LayoutParams params;
	RadioGroup radio_tab;
	RadioButton radio_date, radio_liebiao;
	Button title_leftBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_test_view1);
		initView();
	}

	private void initView()
	{

		radio_date = (RadioButton) findViewById(R.id.radio_date);
		radio_liebiao = (RadioButton) findViewById(R.id.radio_liebiao);
		tab_body = (RelativeLayout) findViewById(R.id.tab_body);
		// 全屏显示
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		radio_tab = (RadioGroup) findViewById(R.id.radio_tab);
		// Embedding happens only in onCheckedChanged, so nothing is placed in tab_body until a
		// radio is checked.
		radio_tab.setOnCheckedChangeListener(this);
		
		title_leftBtn = (Button) findViewById(R.id.title_leftBtn);
		title_leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				TabHostActivity1.this.finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
			// Each case starts the activity under a fixed id ("date" or "liebiao") in the local
			// activity manager. removeAllViews runs before addView, so tab_body holds one embedded
			// view at a time.
			switch (checkedId)
			{
			case R.id.radio_date:
				Intent date = new Intent(this,
						CalendarActivity.class);
				view = getLocalActivityManager().startActivity("date", date).getDecorView();
				tab_body.removeAllViews();
				tab_body.addView(view, params);
				break;
			case R.id.radio_liebiao:
				Intent liebiao = new Intent(this,
						TaskListActivity.class);
				view = getLocalActivityManager().startActivity("liebiao", liebiao).getDecorView();
				// tab_body是RelativeLayout，将view添加到其中
				tab_body.removeAllViews();
				tab_body.addView(view, params);
				break;
			}
			if (checkedId == R.id.radio_date)
			{
				Intent date =new Intent(this, CalendarActivity.class);
				view = getLocalActivityManager().startActivity("date", date).getDecorView();
				tab_body.removeAllViews();
				tab_body.addView(view, params);
			}
		
		
	}

	DatabaseHelper dbHelper = null;
	Cursor cursor = null;
	private ProgressDialog pd;
	private List<TaskList> tasklist_list = new ArrayList<TaskList>();

	/**
	 * Sends userId, a null condition and the given time as timeStamp. The context argument is not
	 * read; this activity is used for the dialog and the database.
	 */
	public void getFileList(String time, Context context)
	{
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		requestMap.put("condition", null);
		requestMap.put("timeStamp", time);
		// Indeterminate and cancelable, so the user can dismiss it before the request returns.
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
		// Opened before the request starts and captured by the callback, which writes the rows.
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			ServerAdaptor.getInstance(this).doAction(1,
					Constants.UrlHead + "client.action.TaskAction$getTaskList",
					requestMap, new ServiceSyncListener() {
						// On error, the dialog is closed and nothing is stored.
						public void onError(ActionResponse returnObject)
						{
							if (pd != null && pd.isShowing())
							{
								pd.dismiss();
							}

						}

						public void onSuccess(ActionResponse returnObject)
						{

							Object jsonData = returnObject.getData();
							// Rows are written only when data is a JSONArray; any other payload
							// just closes the dialog.
							if (returnObject.getData() != null
									&& jsonData instanceof JSONArray)
							{
								tasklist_list = TaskList
										.jsonToList((JSONArray) jsonData);
									for (int i = 0; i < tasklist_list.size(); i++)
									{
										// A random UUID with its dashes removed goes from 36 to 32
										// characters, so each insert gets a new primary_id even
										// when the same task id arrives again.
										String primary_id = UUID.randomUUID().toString().replace("-", "");

										// Twelve placeholders are bound in column order, and bool
										// is "0" for every fetched row.
										db.execSQL(
												"insert into tb_contact_task (primary_id, userId ,id , content, assignUserName, arrangementTime, taskTitle, longitude,latitude,estimateArriveTime,createTime,bool) values(?,?,?,?,?,?,?,?,?,?,?,?)",
												new Object[] { 
														primary_id,
														Constants.userId,
														tasklist_list.get(i)
																.getId(),
														tasklist_list.get(i)
																.getContent(),
														tasklist_list.get(i)
																.getAssignUserName(),
														tasklist_list.get(i)
																.getArrangementTime(),
														tasklist_list.get(i)
																.getTaskTitle(),
														tasklist_list.get(i)
																.getLongitude(),
														tasklist_list.get(i)
																.getLatitude(),
														tasklist_list
																.get(i)
																.getEstimateArriveTime(),
														tasklist_list.get(i)
																.getCreateTime(),
														"0" });
									}
							}
							
							if (pd != null && pd.isShowing())
							{
								pd.dismiss();
							}
						}
					});
		}
		catch (Exception e)
		{
			// Only exceptions thrown while issuing the request land here, and they are only
			// printed.
			e.printStackTrace();
		}
	}

}

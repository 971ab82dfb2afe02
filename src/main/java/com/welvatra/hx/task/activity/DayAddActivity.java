/*
 * Creates or edits one schedule entry: a ScheduleBean in the "bean" extra means edit, and no bean
 * means create. pickTime chains a date dialog into a time dialog, and the remind choice comes back
 * from SelectRemindTimeTypeActivity through onActivityResult. save writes the bean with
 * ScheduleDb, sets or cancels its alarm, and finishes. remindType is shared between these steps as
 * an index into REMIND_MINUTES.
 */
package com.welvatra.hx.task.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.task.bean.ScheduleBean;
import com.welvatra.hx.task.db.ScheduleDb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 新增或修改日程：内容、开始/结束时间、提醒（SelectRemindTimeTypeActivity 的编号 0-5），
 * 保存后按提醒时间设闹铃（AlarmReceiver），返回 11
 */
public class DayAddActivity extends BaseActivity implements View.OnClickListener {
	/** 提醒编号 0-5 对应的提前分钟数 */
	static final int[] REMIND_MINUTES = { 0, 5, 15, 30, 60, 24 * 60 };

	private EditText contentEt;
	private TextView beginTv;
	private TextView endTv;
	private TextView remindTv;
	private ScheduleBean bean;
	private boolean isNew;
	/**
	 * Index into both REMIND_MINUTES and the remind_types array; 0 gives no remind time.
	 */
	private int remindType = 0;
	private ScheduleDb scheduleDb;
	/**
	 * Every begin, end and remind time is written and parsed with this one format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.day_add, null);
		mainView.addView(view);
		contentEt = (EditText) view.findViewById(R.id.day_add_content);
		beginTv = (TextView) view.findViewById(R.id.day_add_begin);
		endTv = (TextView) view.findViewById(R.id.day_add_end);
		remindTv = (TextView) view.findViewById(R.id.day_add_remind);
		beginTv.setOnClickListener(this);
		endTv.setOnClickListener(this);
		remindTv.setOnClickListener(this);
		scheduleDb = new ScheduleDb(this);

		bean = (ScheduleBean) getIntent().getSerializableExtra("bean");
		isNew = bean == null;
		if (isNew) {
			setTitleText("新增日程");
			bean = new ScheduleBean();
			// 日历上选中的日子（yyyy-MM-dd），没有时为今天，时刻取当前
			String time = getIntent().getStringExtra("time");
			String now = sdf.format(new Date());
			// Takes the first 10 characters of the extra (yyyy-MM-dd) plus characters 10 onward of
			// now (the space and HH:mm:ss). A missing or shorter extra falls back to now.
			String begin = (time != null && time.length() >= 10) ? time.substring(0, 10) + now.substring(10) : now;
			beginTv.setText(begin);
			endTv.setText(begin);
		} else {
			setTitleText("修改日程");
			contentEt.setText(bean.getTransactionContent());
			beginTv.setText(bean.getBeginTime());
			endTv.setText(bean.getEndTime());
			try {
				// A stored remind type that is not a number falls back to 0.
				remindType = Integer.parseInt(bean.getRemindType());
			} catch (NumberFormatException e) {
				remindType = 0;
			}
		}
		remindTv.setText(getResources().getStringArray(R.array.remind_types)[remindType]);

		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton("保存", R.drawable.title_rightbutton_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Begin and end share one picker; request code 3 links the remind screen to
		// onActivityResult.
		switch (v.getId()) {
		case R.id.day_add_begin:
		case R.id.day_add_end:
			pickTime((TextView) v);
			break;
		case R.id.day_add_remind:
			startActivityForResult(new Intent(this, SelectRemindTimeTypeActivity.class), 3);
			break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * 先选日期再选时刻
	 */
	private void pickTime(final TextView tv) {
		final Calendar c = Calendar.getInstance();
		try {
			// If the label does not parse, the calendar keeps the current moment. Calendar months
			// are zero-based, which is also what DatePickerDialog takes and returns.
			c.setTime(sdf.parse(tv.getText().toString()));
		} catch (ParseException e) {
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month, int day) {
				c.set(year, month, day);
				new TimePickerDialog(DayAddActivity.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker tp, int hour, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, minute);
						// Seconds are zeroed, so picking 09:30 stores 09:30:00.
						c.set(Calendar.SECOND, 0);
						tv.setText(sdf.format(c.getTime()));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 6 为取消，保留原来的选择
		if (requestCode == 3 && resultCode == 3 && data != null) {
			int number = data.getIntExtra("number", 6);
			if (number >= 0 && number < REMIND_MINUTES.length) {
				remindType = number;
				remindTv.setText(getResources().getStringArray(R.array.remind_types)[remindType]);
			}
		}
	}

	/**
	 * 提醒时间 = 开始时间减去提前量；不提醒或开始时间无法解析时为 ""
	 */
	static String remindTime(String beginTime, int remindType, SimpleDateFormat sdf) {
		// Example: begin 10:00:00 with type 3 (30 minutes) gives 09:30:00, and type 5 subtracts
		// 1440 minutes, landing on the previous day. The 60000L factor makes the product long.
		if (remindType <= 0 || remindType >= REMIND_MINUTES.length) {
			return "";
		}
		try {
			Date begin = sdf.parse(beginTime);
			return sdf.format(new Date(begin.getTime() - REMIND_MINUTES[remindType] * 60000L));
		} catch (ParseException e) {
			return "";
		}
	}

	private void save() {
		String content = contentEt.getText().toString().trim();
		if ("".equals(content)) {
			Toast.makeText(this, "请输入日程内容", Toast.LENGTH_SHORT).show();
			return;
		}
		String begin = beginTv.getText().toString();
		String end = endTv.getText().toString();
		String now = sdf.format(new Date());
		if (isNew) {
			// 编号须为整数：闹铃的请求码与日历标记都按整数读它
			bean.setId(String.valueOf((int) (System.currentTimeMillis() / 1000 % 1000000000)));
			bean.setOperateType("I");
			bean.setStatus("0");
			bean.setCreateTime(now);
		} else {
			bean.setOperateType("U");
		}
		bean.setTransactionContent(content);
		bean.setBeginTime(begin);
		bean.setEndTime(end);
		bean.setRemindType(String.valueOf(remindType));
		// Recomputed from the current begin time on every save, so moving the start also moves the
		// reminder.
		bean.setRemindTime(remindTime(begin, remindType, sdf));
		bean.setUpdateTime(now);
		if (isNew) {
			scheduleDb.insertSche(bean);
		} else {
			scheduleDb.updateSche(bean);
		}
		// Runs after the database write; result 11 is returned for both insert and update.
		setAlarm();
		setResult(11);
		finish();
	}

	/**
	 * 闹铃与 CalendarListActivity 的取消用同一动作和请求码（日程编号）
	 */
	private void setAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("android.alarm.demo.action");
		intent.putExtra("memoBean", bean.getTransactionContent());
		// The PendingIntent is matched by action and request code (the id as an int).
		// FLAG_UPDATE_CURRENT therefore refreshes the extra of this entry's earlier alarm, and
		// am.set replaces its time.
		PendingIntent sender = PendingIntent.getBroadcast(this, Integer.valueOf(bean.getId()), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// An empty remind time cancels any alarm already set for this entry, for example when an
		// edit turns the reminder off.
		if ("".equals(bean.getRemindTime())) {
			am.cancel(sender);
			return;
		}
		try {
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when it fires.
			am.set(AlarmManager.RTC_WAKEUP, sdf.parse(bean.getRemindTime()).getTime(), sender);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}

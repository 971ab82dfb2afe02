/*
 * Builds a dialog that stacks a date picker over a 24-hour time picker. On confirm it writes the
 * chosen moment into the given EditText; cancel leaves the field unchanged.
 */
package com.welvatra.hx.approval.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择框：选定后把"yyyy-MM-dd HH:mm"写入输入框
 */
public class DateTimePickerDialog {

	private Activity activity;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 弹出选择框，初始为当前时间
	 */
	public void dateTimePicKDialog(final EditText inputDate, int type) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		layout.addView(datePicker);
		layout.addView(timePicker);
		new AlertDialog.Builder(activity).setTitle("请选择时间").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts from the current time and overwrites year through minute, so
						// seconds and milliseconds still come from now. They do not appear in the
						// output format.
						Calendar c = Calendar.getInstance();
						// DatePicker months are zero-based like Calendar.set, so no adjustment is
						// needed; March is passed as 2.
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						// HH is the 0–23 hour, so 9:05 pm is written as 21:05.
						inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}

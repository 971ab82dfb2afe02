/*
 * Builds a dialog with a date picker stacked over a 24-hour time picker, both seeded from the text
 * view's current value. On confirm, it writes the chosen moment back in the yyyy-MM-dd HH:mm:ss
 * pattern. The calendar the button listener captures is the one seeded before showing, so it is
 * overwritten in place.
 */
package com.welvatra.hx.task.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：从文本框现有的时间开始选，确定后以 "yyyy-MM-dd HH:mm:ss" 写回文本框
 */
public class DateTimePickerDialog {
	private Activity activity;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 弹出对话框，选定的时间写入 textView；type 调用方均传 0（日期和时间）
	 */
	public void dateTimePicKDialog(final TextView textView, int type) {
		final Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(textView.getText().toString()));
		} catch (ParseException e) {
			// 文本框不是时间时从当前时间开始
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		// DatePicker uses zero-based months like Calendar, so the month passes through unchanged;
		// no change listener is needed because the values are read only on confirm.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		// The cancel button has no listener, so it only closes the dialog and leaves the text
		// untouched.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("选择时间").setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds are forced to 0, so a start value of 08:30:45 comes back as
						// 08:30:00.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						textView.setText(format.format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}
}

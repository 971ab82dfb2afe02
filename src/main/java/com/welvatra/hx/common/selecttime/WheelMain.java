/*
 * Drives five NumberPicker wheels for year, month, day, hour and minute that are found in a
 * passed-in view. The constructor binds the wheels and records which parts are shown.
 * initDateTimePicker must then be called to set ranges and values, and getTime formats the
 * selection. Year and month changes re-limit the day wheel to that month's length.
 */
package com.welvatra.hx.common.selecttime;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

import com.chinamobile.salary.R;

/**
 * 年月日时分的滚轮选择（R.layout.timepicker 中的 NumberPicker）
 */
public class WheelMain {
	/**
	 * These are static, so setSTART_YEAR and setEND_YEAR affect every instance, but only in
	 * initDateTimePicker calls made after the change.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	public int screenheight;

	private NumberPicker wvYear, wvMonth, wvDay, wvHour, wvMin;
	private boolean hasSelectTime, hasSelectDay, hasSelectMonth;

	/**
	 * @param hasSelectTime 是否选时分
	 * @param hasSelectDay 是否选日
	 * @param hasSelectMonth 是否选月
	 */
	public WheelMain(View view, boolean hasSelectTime, boolean hasSelectDay, boolean hasSelectMonth) {
		this.hasSelectTime = hasSelectTime;
		this.hasSelectDay = hasSelectDay;
		this.hasSelectMonth = hasSelectMonth;
		wvYear = (NumberPicker) view.findViewById(R.id.year);
		wvMonth = (NumberPicker) view.findViewById(R.id.month);
		wvDay = (NumberPicker) view.findViewById(R.id.day);
		wvHour = (NumberPicker) view.findViewById(R.id.hour);
		wvMin = (NumberPicker) view.findViewById(R.id.min);
	}

	public static void setSTART_YEAR(int year) {
		START_YEAR = year;
	}

	public static void setEND_YEAR(int year) {
		END_YEAR = year;
	}

	/**
	 * month 从 0 起（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m, int s) {
		init(wvYear, START_YEAR, END_YEAR, year, true);
		// The wheel shows months 1–12, so the 0-based Calendar month is shifted: 2 (March) becomes
		// 3.
		init(wvMonth, 1, 12, month + 1, hasSelectMonth);
		init(wvDay, 1, 31, day, hasSelectDay);
		init(wvHour, 0, 23, h, hasSelectTime);
		init(wvMin, 0, 59, m, hasSelectTime);
		NumberPicker.OnValueChangeListener dayLimiter = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayMax();
			}
		};
		wvYear.setOnValueChangedListener(dayLimiter);
		wvMonth.setOnValueChangedListener(dayLimiter);
		// This also runs once here because NumberPicker.setValue does not fire the change
		// listener; for example, February 2015 cuts the day wheel's maximum from 31 to 28.
		updateDayMax();
	}

	private void updateDayMax() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the current time first, and day 1 is used so that a selected day such as
		// 31 cannot roll the calendar into the next month before the maximum is read.
		c.set(wvYear.getValue(), wvMonth.getValue() - 1, 1);
		wvDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private void init(NumberPicker picker, int min, int max, int value, boolean shown) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * 选中的时间：如 "2015-03"（只选年月）、"2015-03-08"、"2015-03-08 09:05"；type 非 0 时不带时分
	 */
	public String getTime(int type) {
		StringBuilder sb = new StringBuilder().append(wvYear.getValue());
		if (hasSelectMonth) {
			sb.append("-").append(two(wvMonth.getValue()));
		}
		if (hasSelectDay) {
			sb.append("-").append(two(wvDay.getValue()));
		}
		if (hasSelectTime && type == 0) {
			sb.append(" ").append(two(wvHour.getValue())).append(":").append(two(wvMin.getValue()));
		}
		return sb.toString();
	}

	private String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}

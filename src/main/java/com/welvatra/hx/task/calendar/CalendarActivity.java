/*
 * Shows one month as a grid of weekday headers and day cells, and marks the days that have stored
 * schedule entries. The month field always points at day one of the shown month. The prev and next
 * buttons move it, and showMonth rebuilds the cells and marks from the schedule database, which
 * also happens on every resume. Tapping a real day stores it in the static addTime and createTime
 * and opens the day list with it.
 */
package com.welvatra.hx.task.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.task.db.ScheduleDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日程日历（日程安排的第一个选项卡）：一月一页，有日程的日子加标记，点一天列出当日日程
 */
public class CalendarActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 最后选中的日子（yyyy-MM-dd），新增日程时带给 DayAddActivity */
	public static String addTime;
	/**
	 * Set together with addTime, in onCreate and on every day tap, always to the same yyyy-MM-dd
	 * string.
	 */
	public static String createTime;

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private Calendar month;
	private TextView monthTv;
	private DayAdapter adapter;
	private ScheduleDb scheduleDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		scheduleDb = new ScheduleDb(this);
		month = Calendar.getInstance();
		// Pinning day one lets DAY_OF_WEEK give the weekday the month starts on. It also stops
		// month steps from clamping, as stepping from a 31st into a shorter month would.
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Defaults to today in the same yyyy-MM-dd shape a day tap produces, so the value is
		// usable before any tap.
		addTime = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		createTime = addTime;
		monthTv = (TextView) findViewById(R.id.calendar_month);
		((Button) findViewById(R.id.calendar_prev)).setOnClickListener(this);
		((Button) findViewById(R.id.calendar_next)).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.calendar_grid);
		adapter = new DayAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从新增、删除返回后重新标记
		showMonth();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.calendar_prev) {
			month.add(Calendar.MONTH, -1);
		} else if (v.getId() == R.id.calendar_next) {
			month.add(Calendar.MONTH, 1);
		}
		showMonth();
	}

	private void showMonth() {
		int year = month.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added for both the label and the tag query.
		int m = month.get(Calendar.MONTH) + 1;
		monthTv.setText(year + "年" + m + "月");
		Set<Integer> tagged = new HashSet<Integer>();
		List<ScheduleDateTag> tags = scheduleDb.getTagDate(year, m);
		if (tags != null) {
			for (ScheduleDateTag tag : tags) {
				tagged.add(tag.getDay());
			}
		}
		// DAY_OF_WEEK is 1 for Sunday, matching WEEK's order; a month that starts on Wednesday (4)
		// gets three blank cells of value 0 ahead of day 1.
		List<Integer> days = new ArrayList<Integer>();
		// 首日前按星期补空格（0）
		for (int i = 1; i < month.get(Calendar.DAY_OF_WEEK); i++) {
			days.add(0);
		}
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			days.add(d);
		}
		adapter.setDays(days, tagged);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int day = adapter.getDay(position);
		// Header cells and leading blanks both report day 0 and are ignored here.
		if (day <= 0) {
			return;
		}
		// Zero-padding keeps the string in the yyyy-MM-dd shape used for the default; for example,
		// month 3, day 5 ends in -03-05.
		String clickDay = String.format("%04d-%02d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
		addTime = clickDay;
		createTime = clickDay;
		Intent intent = new Intent(this, CalendarListActivity.class);
		intent.putExtra("clickDay", clickDay);
		startActivity(intent);
	}

	/**
	 * 前 7 格为星期，其后为日子
	 */
	class DayAdapter extends BaseAdapter {
		private List<Integer> days = new ArrayList<Integer>();
		private Set<Integer> tagged = new HashSet<Integer>();

		void setDays(List<Integer> days, Set<Integer> tagged) {
			this.days = days;
			this.tagged = tagged;
			notifyDataSetChanged();
		}

		int getDay(int position) {
			// Positions below seven are headers; later positions index days after subtracting
			// seven, so position 7 is the first entry of days.
			return position < WEEK.length ? 0 : days.get(position - WEEK.length);
		}

		@Override
		public int getCount() {
			return WEEK.length + days.size();
		}

		@Override
		public Object getItem(int position) {
			return getDay(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(CalendarActivity.this);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 16, 0, 16);
			// A recycled cell may still carry an earlier mark, so the background is reset before a
			// tagged day sets it again.
			tv.setBackgroundColor(Color.TRANSPARENT);
			if (position < WEEK.length) {
				tv.setText(WEEK[position]);
			} else {
				int day = getDay(position);
				tv.setText(day > 0 ? String.valueOf(day) : "");
				// 有日程的日子
				if (tagged.contains(day)) {
					tv.setBackgroundColor(0xff7cc71b);
				}
			}
			return tv;
		}
	}
}

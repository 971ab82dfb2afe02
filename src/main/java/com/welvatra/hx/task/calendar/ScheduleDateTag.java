/*
 * Immutable record of a schedule tag's tag, year, month, day and schedule id; only the day can be
 * read, and it is used to mark calendar cells.
 */
package com.welvatra.hx.task.calendar;

/**
 * 日历上有日程的一天（标记、年、月、日、日程编号）
 */
public class ScheduleDateTag {
	private int tag;
	private int year;
	private int month;
	private int day;
	private int scheduleId;

	public ScheduleDateTag(int tag, int year, int month, int day, int scheduleId) {
		this.tag = tag;
		this.year = year;
		this.month = month;
		this.day = day;
		this.scheduleId = scheduleId;
	}

	public int getDay() {
		return day;
	}
}

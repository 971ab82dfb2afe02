/*
 * Exercises the schedule feature under Robolectric with no server: switching tabs, the calendar
 * grid marking a day that has a schedule, adding a schedule with a reminder, the alarm that posts
 * a notification, cancelling by long press, and editing the reminder. addSchedule walks the add
 * screen and the remind picker and hands each result back by hand, so the tests that call it share
 * its click order. Alarms and notifications are checked through Robolectric shadows, and the
 * status of the schedule row is read straight from the database.
 */
package com.welvatra.hx.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.task.activity.DayAddActivity;
import com.welvatra.hx.task.activity.SelectRemindTimeTypeActivity;
import com.welvatra.hx.task.activity.TabHostActivity;
import com.welvatra.hx.task.bean.ScheduleBean;
import com.welvatra.hx.task.calendar.CalendarActivity;
import com.welvatra.hx.task.calendar.CalendarListActivity;
import com.welvatra.hx.task.db.ScheduleDb;

/**
 * 日程：日历与列表、新增带提醒并在当日列出、长按取消、提醒到时发通知、提醒时间规则
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Before
	public void setUp() {
		// Each test runs as the logged-in user; no server is started here.
		TestSupport.loginAs("2", "zhangsan");
	}

	private AlarmManager alarmManager() {
		// Alarm assertions read the shadow of this system service, which records every alarm set
		// or cancelled.
		return (AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE);
	}

	/** 从日程安排点“新增”，填写内容、开始时间，选提醒编号 remind，保存；返回新增页 */
	private DayAddActivity addSchedule(TabHostActivity host, String content, String begin, int remind) {
		// The title right button opens the add screen for a result, and its time extra must equal
		// CalendarActivity.addTime.
		host.findViewById(R.id.title_rightBtn).performClick();
		Intent addIntent = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(CalendarActivity.addTime, addIntent.getStringExtra("time"));
		DayAddActivity add = Robolectric.buildActivity(DayAddActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.day_add_content)).setText(content);
		((TextView) add.findViewById(R.id.day_add_begin)).setText(begin);
		((TextView) add.findViewById(R.id.day_add_end)).setText(begin);
		// The end is set equal to the begin; the remind button then opens the picker for a result.
		add.findViewById(R.id.day_add_remind).performClick();
		Intent pickIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectRemindTimeTypeActivity pick = Robolectric.buildActivity(SelectRemindTimeTypeActivity.class, pickIntent).setup().get();
		// remind indexes this array, so 0 picks no_minutes and 2 picks fifteen_minutes; an index
		// above 5 throws.
		int[] buttons = { R.id.no_minutes, R.id.five_minutes, R.id.fifteen_minutes, R.id.half_of_hour, R.id.one_hour, R.id.one_day };
		pick.findViewById(buttons[remind]).performClick();
		// Feeding the picker's result back is what gives add the chosen reminder before it saves.
		shadowOf(add).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		add.findViewById(R.id.title_rightBtn).performClick();
		assertTrue(add.isFinishing());
		// Saving finishes add with result code 11, which is then passed to the host by hand.
		assertEquals(11, shadowOf(add).getResultCode());
		// 返回日程安排（未点过日历/列表时也不出错）
		shadowOf(host).receiveResult(addIntent, 11, null);
		return add;
	}

	// 日程安排的日历/列表单选切换选项卡；日历标出有日程的日子，点它列出当日日程
	@Test
	public void tabHostSwitchesAndCalendarOpensDay() {
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TabHost tabHost = (TabHost) host.findViewById(android.R.id.tabhost);
		// Tab 0 is the calendar view and tab 1 the list; each radio click must move the current
		// tab.
		assertEquals(0, tabHost.getCurrentTab());
		host.findViewById(R.id.schedule_list).performClick();
		assertEquals(1, tabHost.getCurrentTab());
		host.findViewById(R.id.schedule_view).performClick();
		assertEquals(0, tabHost.getCurrentTab());

		// A schedule for today at 15:00 is inserted directly into the database, so the calendar
		// has a day to mark.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		ScheduleBean bean = new ScheduleBean();
		bean.setId("77");
		bean.setTransactionContent("拜访客户");
		bean.setBeginTime(today + " 15:00:00");
		bean.setStatus("0");
		new ScheduleDb(TestSupport.context()).insertSche(bean);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
		// The day of month comes from characters 8 onward of yyyy-MM-dd; for example "07" parses
		// to 7.
		int day = Integer.parseInt(today.substring(8));
		int position = -1;
		// The search skips positions 0 to 6 and keeps the last match; position stays -1 if no cell
		// holds the day.
		for (int i = 7; i < grid.getAdapter().getCount(); i++) {
			if (Integer.valueOf(day).equals(grid.getAdapter().getItem(i))) {
				position = i;
			}
		}
		TextView cell = (TextView) grid.getAdapter().getView(position, null, grid);
		// A day that has a schedule gets a ColorDrawable background with exactly this color.
		assertEquals(0xff7cc71b, ((ColorDrawable) cell.getBackground()).getColor());
		grid.performItemClick(cell, position, position);
		Intent dayIntent = shadowOf(calendar).getNextStartedActivity();
		// Clicking the cell starts the day list with clickDay set to today's date string.
		assertEquals(today, dayIntent.getStringExtra("clickDay"));
		CalendarListActivity list = Robolectric.buildActivity(CalendarListActivity.class, dayIntent).setup().get();
		// Only the one inserted schedule is listed for that day.
		assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	// 新增带 15 分钟提醒的日程 → 当日列表列出，闹铃到时通知；长按取消 → 闹铃撤销、记为 1
	@Test
	public void addedScheduleListedOnItsDayRemindsAndCancels() throws Exception {
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		// Index 2 picks fifteen_minutes, so a 10:00 start gives a 09:45 remind time on the same
		// day, checked on both the bean and the alarm.
		addSchedule(host, "部门周会", "2026-12-20 10:00:00", 2);

		// The day list is opened directly with clickDay, without going through the calendar.
		Intent dayIntent = new Intent(TestSupport.context(), CalendarListActivity.class).putExtra("clickDay", "2026-12-20");
		CalendarListActivity day = Robolectric.buildActivity(CalendarListActivity.class, dayIntent).setup().get();
		ListView list = (ListView) day.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		ScheduleBean bean = (ScheduleBean) list.getAdapter().getItem(0);
		assertEquals("部门周会", bean.getTransactionContent());
		assertEquals("2026-12-20 09:45:00", bean.getRemindTime());

		// 提醒到时：闹铃的广播交给 AlarmReceiver → 通知
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
		// The expected trigger time is parsed in the default time zone, so the alarm must be set
		// from the same local remind time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-20 09:45:00").getTime(), alarm.triggerAtTime);
		alarm.operation.send();
		// Sending the PendingIntent only queues the broadcast; idling the main looper lets the
		// receiver run and post the notification.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 9999 and must carry the schedule content as its
		// text.
		Notification notification = shadowOf(nm).getNotification(9999);
		assertNotNull(notification);
		assertEquals("部门周会", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// 长按 → 确定删除
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The long press shows a confirm dialog, and its positive button cancels the schedule.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After idling, no alarm may remain scheduled.
		assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());
		// The status is read from tb_schedule through DatabaseHelper, not through the list, and
		// must be 1 after cancelling.
		Cursor c = DatabaseHelper.getInstance(TestSupport.context()).getReadableDatabase()
				.rawQuery("select status from tb_schedule where id = ?", new String[] { bean.getId() });
		assertTrue(c.moveToFirst());
		assertEquals("1", c.getString(0));
		c.close();
	}

	// 提醒规则：不提醒不设闹铃；修改日程改提醒为 1 天，闹铃改到前一天
	@Test
	public void reminderTimeFollowsChoice() throws Exception {
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		// Index 0 picks no_minutes, so no alarm is set and the bean's remind time is the empty
		// string.
		addSchedule(host, "交报表", "2026-12-21 08:30:00", 0);
		assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());

		Intent dayIntent = new Intent(TestSupport.context(), CalendarListActivity.class).putExtra("clickDay", "2026-12-21");
		CalendarListActivity day = Robolectric.buildActivity(CalendarListActivity.class, dayIntent).setup().get();
		ListView list = (ListView) day.findViewById(android.R.id.list);
		ScheduleBean bean = (ScheduleBean) list.getAdapter().getItem(0);
		assertEquals("", bean.getRemindTime());
		// Clicking the row opens the add screen in edit mode, prefilled with the saved content.
		list.performItemClick(null, 0, 0);
		Intent editIntent = shadowOf(day).getNextStartedActivity();
		DayAddActivity edit = Robolectric.buildActivity(DayAddActivity.class, editIntent).setup().get();
		assertEquals("交报表", ((EditText) edit.findViewById(R.id.day_add_content)).getText().toString());
		edit.findViewById(R.id.day_add_remind).performClick();
		Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The picker screen is skipped: its result is faked with code 3 and number 5, the position
		// one_day holds in addSchedule's button array.
		shadowOf(edit).receiveResult(pickIntent, 3, new Intent().putExtra("number", 5));
		edit.findViewById(R.id.title_rightBtn).performClick();

		// A new list instance re-reads storage; it still shows one row, so the edit replaced the
		// schedule, and 08:30 on the entry day becomes 08:30 on the day before.
		day = Robolectric.buildActivity(CalendarListActivity.class, dayIntent).setup().get();
		list = (ListView) day.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2026-12-20 08:30:00", ((ScheduleBean) list.getAdapter().getItem(0)).getRemindTime());
		// The rescheduled alarm must fire at that earlier remind time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-20 08:30:00").getTime(),
				shadowOf(alarmManager()).getNextScheduledAlarm().triggerAtTime);
	}
}

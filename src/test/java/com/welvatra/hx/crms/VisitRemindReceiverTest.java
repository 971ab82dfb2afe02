/*
 * Tests that adding a visit plan schedules an alarm at the chosen start time, and that firing it
 * shows a toast and posts notification 10. setUp logs in and syncs customers but leaves list and
 * add to each test. A test builds list itself, and submitPlan sets add, so tearDown expects every
 * test to do both.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.visit.activity.AddVisitActivity;
import com.welvatra.hx.crms.visit.activity.VisitPlanListActivity;
import com.welvatra.stub.StubServer;

/**
 * 拜访提醒：新增拜访计划后注册闹钟（起始日期选定的时间）；闹钟送来的广播（action VisitRemaind）弹出提示并留下通知
 */
@RunWith(RobolectricTestRunner.class)
public class VisitRemindReceiverTest {
	private StubServer server;
	private ActivityController<VisitPlanListActivity> list;
	/**
	 * Holds only the latest add screen; submitPlan overwrites it, so a test that submits twice
	 * must destroy the earlier one first.
	 */
	private ActivityController<AddVisitActivity> add;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// 登录时取得拜访目的
		login();
		syncCustomers();
	}

	@After
	public void tearDown() {
		add.pause().stop().destroy();
		list.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void newPlanSetsReminderThatNotifies() throws Exception {
		// 拜访计划“新增”：选客户、目的、起止时间后提交
		list = Robolectric.buildActivity(VisitPlanListActivity.class,
				new Intent(context(), VisitPlanListActivity.class).putExtra("modelTitle", "拜访计划")).setup();
		submitPlan(15);

		// 提醒闹钟定在选定的起始时间（9:30）
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		// The alarm is polled for, not assumed to exist right after the submit click.
		idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		// clear zeroes every field, seconds and milliseconds included, so the expected time is
		// exact to the minute: month 0 (January), hour 9, minute 30, in the default time zone.
		at.clear();
		at.set(2030, 0, 15, 9, 30);
		assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());

		// 闹钟到时
		alarms.fireAlarm(alarm);
		// Idling the main looper delivers the broadcast from fireAlarm before the toast and
		// notification are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("拜访计划提醒！", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10);
		assertNotNull(n);
		assertEquals("拜访计划提醒", n.tickerText.toString());
	}

	/** 拜访计划“新增”：选客户、目的，起止为 2030 年 1 月 day 日，提交 */
	private void submitPlan(int day) throws Exception {
		list.get().findViewById(R.id.title_rightBtn).performClick();
		// Opens the add screen from the intent the list started and replaces add with its
		// controller.
		add = Robolectric.buildActivity(AddVisitActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
		AddVisitActivity a = add.get();
		a.findViewById(R.id.buttonVisitCustomer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		a.findViewById(R.id.buttonVisitTarget).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Start and end share the day with hours 9 and 11, so plans from separate calls differ
		// only by day.
		pickDateTime(a, R.id.imageVisitStartDate, 2030, 0, day, 9);
		pickDateTime(a, R.id.imageVisitEndDate, 2030, 0, day, 11);
		a.findViewById(R.id.title_rightBtn).performClick();
	}

	// 接连新增两个计划：两个提醒都在
	@Test
	public void eachPlanKeepsItsReminder() throws Exception {
		list = Robolectric.buildActivity(VisitPlanListActivity.class,
				new Intent(context(), VisitPlanListActivity.class).putExtra("modelTitle", "拜访计划")).setup();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		submitPlan(15);
		// Waiting for one alarm and then for two shows the second plan adds its own alarm. If it
		// replaced the first, the count would stay at 1 and the second wait would not be met.
		idleUntil(() -> alarms.getScheduledAlarms().size() == 1);
		// Closes the first add screen before submitPlan overwrites add, leaving tearDown to close
		// only the second.
		add.pause().stop().destroy();
		submitPlan(16);
		idleUntil(() -> alarms.getScheduledAlarms().size() == 2);
		assertEquals(2, alarms.getScheduledAlarms().size());
	}
}

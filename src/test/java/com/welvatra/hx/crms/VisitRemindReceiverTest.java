package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvatra.hx.crms.visit.broadcast.VisitRemindReceiver;

/**
 * K11 拜访提醒：闹钟送来的广播（action VisitRemaind）弹出提示并留下通知
 */
@RunWith(RobolectricTestRunner.class)
public class VisitRemindReceiverTest {

	@Test
	public void reminderNotifies() {
		Intent alarm = new Intent(context(), VisitRemindReceiver.class).setAction("VisitRemaind");
		context().sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("拜访计划提醒！", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10);
		assertNotNull(n);
		assertEquals("拜访计划提醒", n.tickerText.toString());
	}
}

/*
 * Receives the alarm broadcast whose action is "android.alarm.demo.action", takes the text from
 * its "memoBean" string extra and shows that text both as a long toast and as a status-bar
 * notification. onReceive stores the context and notification manager in fields before calling
 * showNotification, which reads them, so that order must hold. The notification sounds, vibrates
 * and repeats its sound until the user acts on it, and tapping it opens HaoXinProjectActivity and
 * removes it.
 */
package com.welvatra.hx.task.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.HaoXinProjectActivity;
import com.welvatra.hx.task.bean.ScheduleBean;

public class AlarmReceiver extends BroadcastReceiver
{
	private NotificationManager _nm;
	private Context            context;
	private String strContent;
	private ScheduleBean taskBean = new ScheduleBean();
	
	String content = "";
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try 
		{
			Log.e("-------------------------", "onReceive被启动了");
			this.context = context;
			_nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
			if ("android.alarm.demo.action".equals(intent.getAction())) 
			{
				// Without the extra, content keeps whatever this instance last held, which starts
				// as the empty string.
				if(intent.hasExtra("memoBean"))
				{
					content = intent.getStringExtra("memoBean");
				}
				showNotification(content);
				Toast.makeText(context, content, Toast.LENGTH_LONG).show();	
			}		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void showNotification(String msg)
	{
		Notification notification = new Notification(R.drawable.ic_launcher, msg, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(context, HaoXinProjectActivity.class);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every alarm and
		// updates it in place.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.contentIntent = contentIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, "移动办公");
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, msg);
		//通知声音
		notification.defaults = Notification.DEFAULT_SOUND;
		//声音和震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		//通知总是重复,直到用户注意该通知或用户取消该通知
		notification.flags |= Notification.FLAG_INSISTENT;
		
		// The pattern alternates off and on times in milliseconds: wait 0, vibrate 100, pause 200,
		// vibrate 300.
		long[] vibrates = new long[4];
		vibrates[0] = 0;
		vibrates[1] = 100;
		vibrates[2] = 200;
		vibrates[3] = 300;
		notification.vibrate = vibrates;
		
		
		// The fixed id 9999 means each new alarm replaces the previous notification instead of
		// adding another.
		_nm.notify(9999, notification);
	}

}

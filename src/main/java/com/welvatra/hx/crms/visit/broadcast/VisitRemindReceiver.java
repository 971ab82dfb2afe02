/*
 * Handles a visit-reminder broadcast by showing a short toast and posting an ongoing status-bar
 * notification. onReceive stores the NotificationManager in a field, and showNotification then
 * uses that field, so showNotification needs onReceive to have run first on the same instance.
 */
package com.welvatra.hx.crms.visit.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.salary.R;

/**
 * 接受拜访提醒的广播信息
 */
public class VisitRemindReceiver extends BroadcastReceiver {

	private static final String TAG = "VisitRemindReceiver";
	/**
	 * Set only in onReceive; showNotification reads it without a null check.
	 */
	public NotificationManager notificationManager;
	public PendingIntent contentIntent;
	public Notification notification;

	@Override
	public void onReceive(Context context, Intent intent) {
		//提示拜访计划
		notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		Log.i(TAG, "接收到拜访记录提示信息，提醒用户。。。。。。。。。。。。");
		Context myContext = context.getApplicationContext();
		CharSequence text2 = "拜访计划提醒！";
		//显示时长  0为short，短时间	其他数字为long，长时间	
		int duration = 0; 

		Toast toast = Toast.makeText(myContext,text2,duration);
		toast.show();
		
		// The content text is an empty string, so the expanded notification shows only the title.
		showNotification(R.drawable.icon_notification_success_bar, "拜访计划提醒", "拜访计划提醒！！！！", "",context);
	}

	public void showNotification(int drawable,String tickerText,String contentTile,String contentText,Context context) {
		//创建一个PendingIntent对象
		Intent notificationIntent = new Intent(context, context.getClass()); 
		// The tap intent targets the runtime class of the passed context, so what it opens depends
		// on the caller. Request code and flags are both 0.
		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);
		//参数（图标，文本，系统时间）
		notification=new Notification(drawable,tickerText,System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT; //标记为正在进行的通知
		notification.setLatestEventInfo(context, contentTile, contentText, contentIntent);

		// 通知 id 为 10，新的提醒替换旧的
		notificationManager.notify(10, notification); 
	}
}

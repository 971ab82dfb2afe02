/* ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：替身界面共用的标题栏（返回按钮 + 标题），在代码里搭建。 */
package com.haoqee.thinkchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class TitleBar {

	/** SDK 的会话未读数变化广播 */
	static final String ACTION_UPDATE_SESSION_UNREAD_COUNT = "com.xizue.thinkchat.action.UPDATE_SESSION_UNREAD_COUNT";
	/** 应用会话列表（haoxinchat.ChatActivity）的刷新广播 */
	static final String ACTION_UPDATE_COUNT = "com.welvatra.sdydbg.haoxinchat.UPDATE_COUNT_ACTION";

	static LinearLayout build(final Activity activity, String title) {
		float density = activity.getResources().getDisplayMetrics().density;
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.rgb(0x2F, 0x7F, 0xD0));
		int pad = (int) (6 * density);
		bar.setPadding(pad, pad, pad, pad);

		Button back = new Button(activity);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		bar.addView(back);

		TextView text = new TextView(activity);
		text.setText(title);
		text.setTextSize(18);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		// 右边留出与返回按钮同宽的空白，让标题居中
		View spacer = new View(activity);
		bar.addView(spacer, new LinearLayout.LayoutParams((int) (64 * density), 1));
		return bar;
	}

	/** 会话或通知的未读数变了：通知 SDK 的监听者和应用的会话列表 */
	static void sendUnreadChanged(Activity activity) {
		activity.sendBroadcast(new Intent(ACTION_UPDATE_SESSION_UNREAD_COUNT));
		activity.sendBroadcast(new Intent(ACTION_UPDATE_COUNT));
	}
}

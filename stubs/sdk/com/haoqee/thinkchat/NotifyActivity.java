/*
 * ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：系统消息界面，在代码里搭建：
 * 标题栏和 TCChatManager 的系统通知列表（新的在前）；打开即把通知全部置为已读并广播未读数变化。
 */
package com.haoqee.thinkchat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.haoqee.thinkchat.global.FeatureFunction;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCNotifyVo;

import java.util.List;

public class NotifyActivity extends Activity {

	private List<TCNotifyVo> mNotifies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotifies = TCChatManager.getInstance().queryNotifyList();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(TitleBar.build(this, "系统消息"));

		ListView list = new ListView(this);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mNotifies.size();
			}

			@Override
			public Object getItem(int position) {
				return mNotifies.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv;
				if (convertView instanceof TextView) {
					tv = (TextView) convertView;
				} else {
					tv = new TextView(NotifyActivity.this);
					int pad = (int) (12 * getResources().getDisplayMetrics().density);
					tv.setPadding(pad, pad, pad, pad);
					tv.setTextSize(15);
					tv.setTextColor(Color.BLACK);
				}
				TCNotifyVo n = mNotifies.get(position);
				tv.setText(n.getContent() + "\n" + FeatureFunction.formatTime(n.getTime()));
				return tv;
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView empty = new TextView(this);
		empty.setText("暂无系统消息");
		empty.setTextColor(Color.GRAY);
		empty.setPadding(24, 24, 24, 24);
		empty.setVisibility(mNotifies.isEmpty() ? View.VISIBLE : View.GONE);
		root.addView(empty, 1);
		setContentView(root);

		TCChatManager.getInstance().resetNotifyUnreadCount();
		TitleBar.sendUnreadChanged(this);
	}
}

/*
 * ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：创建群组界面，在代码里搭建：
 * 群组名称输入框和“创建”按钮。创建者即唯一成员；建好后广播群组列表刷新（GroupChatActivity 的
 * REFRESH_CONTACT_GROUP_ACTION）和未读数变化（创建者收到一条系统通知），然后关闭。
 */
package com.haoqee.thinkchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xizue.thinkchatsdk.TCChatManager;

public class CreateGroupActivity extends Activity {

	/** 群组列表刷新广播 */
	static final String REFRESH_CONTACT_GROUP_ACTION = "com.xizue.thinchat.fragment.REFRESH_CONTACT_GROUP_ACTION";

	private EditText mNameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(TitleBar.build(this, "创建群组"));

		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pad, pad, pad, pad);
		mNameEdit = new EditText(this);
		mNameEdit.setHint("群组名称");
		mNameEdit.setSingleLine(true);
		body.addView(mNameEdit);
		Button create = new Button(this);
		create.setText("创建");
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGroup();
			}
		});
		body.addView(create);
		root.addView(body);
		setContentView(root);
	}

	private void createGroup() {
		String name = mNameEdit.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入群组名称", Toast.LENGTH_SHORT).show();
			return;
		}
		TCChatManager.getInstance().createGroup(name);
		sendBroadcast(new Intent(REFRESH_CONTACT_GROUP_ACTION));
		TitleBar.sendUnreadChanged(this);
		Toast.makeText(this, "创建成功", Toast.LENGTH_SHORT).show();
		finish();
	}
}

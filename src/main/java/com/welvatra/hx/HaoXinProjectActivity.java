/*
 * Hosts the main screen's bottom tabs, embedding each tab's activity in one content layout through
 * the ActivityGroup's local activity manager. onCreate sends the user to login when no user id is
 * set. Otherwise it checks the first visible tab, which fires onCheckedChanged and loads that
 * tab's activity. The back key is passed to the embedded activity, so each tab decides what back
 * does.
 */
package com.welvatra.hx;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.chinamobile.salary.R;
import com.welvatra.hx.application.activity.ApplicationGroupActivity;
import com.welvatra.hx.application.activity.ApplicationGroupActivity2;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.hx.haoxinchat.ChatActivity;
import com.welvatra.hx.login.activity.TeLoginActivity;

/**
 * 主界面：底部标签（会话、通讯录、应用、更多），各标签的界面由 LocalActivityManager 嵌入。
 * 没有会话时（如由通知打开）转到登录。
 */
public class HaoXinProjectActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	// 即时通讯头像地址前缀
	public static String IM_HEAD_ADDRESS = "";

	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This check runs before setContentView, so without a user id no layout is built and the
		// activity finishes right after starting login.
		if (TextUtils.isEmpty(Constants.userId)) {
			startActivity(new Intent(this, TeLoginActivity.class));
			finish();
			return;
		}
		// The IM avatar prefix is copied from the current server address each time this screen is
		// created.
		IM_HEAD_ADDRESS = Constants.IP_NOW;
		// Must come before setContentView, because the platform throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);
		contentLayout = (LinearLayout) findViewById(R.id.tabContent);
		RadioGroup tabRg = (RadioGroup) findViewById(R.id.mainTabRg);
		// The listener is attached before the loop below, so the programmatic check also loads the
		// first tab.
		tabRg.setOnCheckedChangeListener(this);
		for (int i = 0; i < tabRg.getChildCount(); i++) {
			if (tabRg.getChildAt(i).getVisibility() == View.VISIBLE) {
				tabRg.check(tabRg.getChildAt(i).getId());
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Intent intent = tabIntent(checkedId);
		// A checked id with no tab mapping leaves the current content unchanged.
		if (intent == null) {
			return;
		}
		// The checked id is the local activity key, so each tab's embedded activity is registered
		// under its own id.
		View view = getLocalActivityManager().startActivity(String.valueOf(checkedId), intent).getDecorView();
		// The old tab's view is removed before the new decor view is added, so only one tab is
		// shown at a time.
		contentLayout.removeAllViews();
		contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	// 返回键交给当前标签的界面（应用、更多页：再按一次退出程序）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		// Only the back key goes to the embedded activity. When no tab has loaded yet the current
		// activity is null, and the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && current != null) {
			return current.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 各标签的界面
	private Intent tabIntent(int checkedId) {
		switch (checkedId) {
		case R.id.tab_chat:
			return new Intent(this, ChatActivity.class);
		case R.id.tab_contact:
			return new Intent(this, ContactListActivity.class);
		case R.id.tab_application:
			return new Intent(this, ApplicationGroupActivity.class);
		case R.id.tab_more:
			return new Intent(this, ApplicationGroupActivity2.class);
		default:
			return null;
		}
	}
}

/*
 * Robolectric checks of the main tabbed screen: an empty Constants.userId makes it start the login
 * screen and finish itself, while a set user id lets a tab click embed that tab's screen in the
 * LocalActivityManager.
 */
package com.welvatra.hx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.hx.login.activity.TeLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class HaoXinProjectActivityTest {

	// 没有会话（如由通知打开）→ 转到登录
	@Test
	public void withoutSessionGoesToLogin() {
		// The empty id is what the screen sees as having no session, so it is set before the
		// activity is built.
		Constants.userId = "";
		HaoXinProjectActivity activity = Robolectric.buildActivity(HaoXinProjectActivity.class).setup().get();
		assertEquals(TeLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// 通讯录标签嵌入 ContactListActivity
	@Test
	public void contactTabEmbedsContactList() {
		Constants.userId = "2";
		HaoXinProjectActivity activity = Robolectric.buildActivity(HaoXinProjectActivity.class).setup().get();
		activity.findViewById(R.id.tab_contact).performClick();
		// The embedded activity is looked up under the tab's view id turned into a string, which
		// this test expects to be the key the tab click used.
		Object tab = activity.getLocalActivityManager().getActivity(String.valueOf(R.id.tab_contact));
		assertTrue(tab instanceof ContactListActivity);
	}
}

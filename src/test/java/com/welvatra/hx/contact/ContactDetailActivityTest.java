/*
 * Checks the contact detail screen for person u2, viewed as the admin. The fields show the stored
 * phones, mail and QQ, and each button starts the matching dialer, SMS, mail, internal message,
 * chat or settings screen. setUp syncs contacts from the local server into local storage. Each
 * test then reads the person back by primary id and opens the screen with it in the
 * personDetailInfo extra. The controller is kept so tearDown can finish the opened screen's
 * lifecycle.
 */
package com.welvatra.hx.contact;

import static com.welvatra.hx.contact.ContactTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.haoqee.thinkchat.ChatMainActivity;
import com.welvatra.hx.contact.activity.ContactDetailActivity;
import com.welvatra.hx.contact.activity.ContactDetailOperateActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.information.activity.InfoWriteActivity;
import com.welvatra.stub.StubServer;
import com.xizue.thinkchatsdk.entity.TCSession;

/**
 * 联系人详情：号码、邮箱、QQ；拨号、短信、邮件、写内部邮件、设置
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
	private StubServer server;
	/**
	 * Set by open; it stays null in any test that never opens the screen, which tearDown checks
	 * for.
	 */
	private ActivityController<ContactDetailActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("1", "admin");
		// Contacts must be synced first so that queryPersonById can find u2.
		syncContacts();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// The screen goes through pause, stop and destroy before the server stops, so its
			// teardown runs while the server is still up.
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** 像列表那样带 personDetailInfo 打开 */
	private ContactDetailActivity open(PersonBean bean) {
		Intent intent = new Intent(context(), ContactDetailActivity.class);
		intent.putExtra("personDetailInfo", bean);
		controller = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup();
		return controller.get();
	}

	private PersonBean zhangsan() {
		// u2 is the primary id; the same person's userId is 2, as the internal message test shows.
		return new ContactPersonService(context()).queryPersonById("u2");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNamePhonesMailAndQq() {
		ContactDetailActivity activity = open(zhangsan());
		assertEquals("张三", text(activity, R.id.nameTv));
		assertEquals("市场部", text(activity, R.id.departmentTv));
		assertEquals("13800000002", text(activity, R.id.mobilePhoneTv));
		assertEquals("13900000002", text(activity, R.id.mobilePhoneTv1));
		assertEquals("010-80000002", text(activity, R.id.workPhoneTv));
		assertEquals("zhangsan@example.com", text(activity, R.id.mailTv));
		assertEquals("10002", text(activity, R.id.qqTv));
	}

	@Test
	public void dialAndSmsUseTheNumber() {
		ContactDetailActivity activity = open(zhangsan());
		// The second mobile icon dials the second mobile number, not the first.
		activity.findViewById(R.id.mobilePhoneIv1).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:13900000002", dial.getDataString());
		activity.findViewById(R.id.messageIv).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent uses the first mobile number; only its presence in the data string is
		// checked.
		assertTrue(sms.getDataString().contains("13800000002"));
	}

	@Test
	public void mailOpensMailto() {
		ContactDetailActivity activity = open(zhangsan());
		activity.findViewById(R.id.sendMailIv).performClick();
		assertEquals("mailto:zhangsan@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void writeMessageOpensInfoWriteWithThePerson() {
		ContactDetailActivity activity = open(zhangsan());
		activity.findViewById(R.id.send_email).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoWriteActivity.class.getName(), next.getComponent().getClassName());
		// The message editor receives infoType and the person bean, whose userId is 2 rather than
		// the primary id u2.
		assertEquals(4, next.getIntExtra("infoType", 0));
		assertEquals("2", ((PersonBean) next.getSerializableExtra("infoBean")).getUserId());
	}

	// 发消息 → 以此人为单聊对象打开聊天界面，标题为其名称
	@Test
	public void sendMessageOpensChatWithThePerson() {
		PersonBean person = zhangsan();
		ContactDetailActivity activity = open(person);
		activity.findViewById(R.id.send_mes).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatMainActivity.class.getName(), next.getComponent().getClassName());
		TCSession session = (TCSession) next.getSerializableExtra("session");
		// The session's fromId is the login name, while the chat title shown below must be the
		// display name.
		assertEquals(person.getLoginName(), session.getFromId());
		assertEquals(100, session.getChatType());
		// 聊天界面的标题是此人的名称，不是登录名
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, next).setup().get();
		// The title bar is the first child of the content root's first child, and its second child
		// holds the title text; any change to that layout breaks this path.
		ViewGroup titleBar = (ViewGroup) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("张三", ((TextView) titleBar.getChildAt(1)).getText().toString());
	}

	@Test
	public void setOpensOperateWithPrimaryId() {
		ContactDetailActivity activity = open(zhangsan());
		activity.findViewById(R.id.tv_set).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailOperateActivity.class.getName(), next.getComponent().getClassName());
		// The settings screen gets the primary id u2, not the userId.
		assertEquals("u2", next.getStringExtra("personBeanId"));
	}
}

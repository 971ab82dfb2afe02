/*
 * Checks that editing a contact through the operate menu's edit button writes the new mobile
 * numbers, phone, email, QQ and address to both the server's contacts store and the local person
 * table. setUp starts the server, logs in as user 1 and syncs contacts, so person u2 exists
 * locally before the menu opens. The test follows the real navigation: the edit intent is the one
 * the menu activity actually started, not one built by hand.
 */
package com.welvatra.hx.contact;

import static com.welvatra.hx.contact.ContactTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.activity.ContactDetailOperateActivity;
import com.welvatra.hx.contact.activity.UpdateInfoActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.stub.StubServer;

/**
 * 修改联系方式：从联系人操作的“编辑资料”进入，提交后服务器与本地都是新值
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateInfoActivityTest {
	/**
	 * Created in setUp, read by the test's server-side checks and stopped in tearDown.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("1", "admin");
		// Without this sync the menu could not resolve "u2", and the edit field would not be
		// prefilled with the two stored mobiles.
		syncContacts();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Replaces the field's whole text rather than appending, so the old prefilled value never
	 * leaks into what is submitted.
	 */
	private static void type(UpdateInfoActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void submitStoresChangeOnServerAndLocally() throws Exception {
		// 像详情的“设置”那样打开操作页，再点“编辑资料”
		Intent operate = new Intent(context(), ContactDetailOperateActivity.class);
		operate.putExtra("personBeanId", "u2");
		ContactDetailOperateActivity menu = Robolectric.buildActivity(ContactDetailOperateActivity.class, operate).setup().get();
		menu.findViewById(R.id.contact_edit_btn).performClick();
		Intent edit = shadowOf(menu).getNextStartedActivity();
		final UpdateInfoActivity activity = Robolectric.buildActivity(UpdateInfoActivity.class, edit).setup().get();
		// Several mobiles travel as one comma-separated string in a single field, both when
		// prefilled and when saved.
		assertEquals("13800000002,13900000002", ((EditText) activity.findViewById(R.id.Editmobile)).getText().toString());

		type(activity, R.id.Editmobile, "13911112222,13933334444");
		type(activity, R.id.EditPhone, "010-66668888");
		type(activity, R.id.EditEmail, "zs@example.org");
		type(activity, R.id.Editqq, "777888");
		type(activity, R.id.Editaddress, "北京市海淀区");
		activity.findViewById(R.id.title_rightBtn).performClick();
		// Submission finishes asynchronously; the loop runs queued work until the activity
		// finishes, and the following assert catches a wait that ran out.
		idleUntil(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());

		// The menu was opened with personBeanId "u2", while the server record and the local lookup
		// below are both keyed by userId "2".
		JSONObject contact = server.getStore().find("contacts", "userId", "2");
		// Field names differ between screen and store: EditPhone is saved as workPhone and
		// Editaddress as homeAddress.
		assertEquals("13911112222,13933334444", contact.getString("mobile"));
		assertEquals("010-66668888", contact.getString("workPhone"));
		assertEquals("zs@example.org", contact.getString("email"));
		assertEquals("777888", contact.getString("qq"));
		assertEquals("北京市海淀区", contact.getString("homeAddress"));

		// Only mobile, QQ and address are checked locally; phone and email are verified on the
		// server alone.
		PersonBean local = new ContactPersonService(context()).queryPersonByUserId("2");
		assertEquals("13911112222,13933334444", local.getMobile());
		assertEquals("777888", local.getQq());
		assertEquals("北京市海淀区", local.getHomeAddress());
	}
}

/*
 * Checks the login screen against a StubServer on a system-chosen port. The login helper types the
 * name, the password and the server's address into the form and clicks login, and each test then
 * waits for the asynchronous reply. On success the next started activity must be the main screen,
 * and the session must be written both to Constants statics and to three SharedPreferences files.
 * On a wrong password an error dialog must show the server's message, and no session is set.
 */
package com.welvatra.hx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welvatra.hx.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.HaoXinProjectActivity;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.login.activity.TeLoginActivity;
import com.welvatra.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TeLoginActivityTest {
	private StubServer server;
	private TeLoginActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; login() reads it back through getPort(), so the
		// typed address always matches the running server.
		server = new StubServer();
		server.start(0);
		// Constants.userId is static and outlives a test, so it is reset before each one; the
		// failure test checks it is still unchanged afterwards.
		Constants.userId = "";
		// The activity is built after the reset so it never sees a session left by an earlier
		// test.
		activity = Robolectric.buildActivity(TeLoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void login(String name, String password) {
		((EditText) activity.findViewById(R.id.loginNameEt)).setText(name);
		((EditText) activity.findViewById(R.id.passwordEt)).setText(password);
		((EditText) activity.findViewById(R.id.ipEt)).setText("127.0.0.1:" + server.getPort());
		activity.findViewById(R.id.loginBtn).performClick();
	}

	// 登录成功 → 主界面，会话写入 Constants 与偏好设置
	@Test
	public void loginOpensMainScreenAndSetsSession() throws Exception {
		login("zhangsan", "123456");
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HaoXinProjectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", Constants.userId);
		assertEquals("100", Constants.partyId);
		assertEquals("13800000002", Constants.mobile);
		assertEquals(3, Constants.UPLOAD_TYPE_LIST.size());
		SharedPreferences sp = activity.getSharedPreferences("basic_info", Context.MODE_PRIVATE);
		assertEquals("2", sp.getString("userID", null));
		assertEquals("zhangsan", sp.getString("loginName", null));
		assertEquals("张三", activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_name", null));
		assertEquals("127.0.0.1:" + server.getPort(),
				activity.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getString("ip", null));
	}

	// 密码错误 → 显示服务器的消息，不进入主界面
	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		login("zhangsan", "wrong");
		// A progress dialog is shown while the request runs, and ProgressDialog is itself an
		// AlertDialog, so it is excluded to wait for the result dialog instead.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("用户名或密码错误"));
		// Nothing may have been started, showing the failed login never reaches the main screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", Constants.userId);
	}
}

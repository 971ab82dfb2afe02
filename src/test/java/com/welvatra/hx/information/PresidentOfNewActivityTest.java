/*
 * Drives the letter-to-the-general-manager screen end to end. Each test starts a StubServer and
 * sets a session for user 2, fills the title and content fields and presses the title-bar right
 * button. It then checks that the activity finished and that exactly one row reached the server's
 * managerMsgs table, holding the typed values and the session's user id. The server is stopped
 * after every test.
 */
package com.welvatra.hx.information;

import static com.welvatra.hx.information.InfoTestSupport.idleUntil;
import static com.welvatra.hx.information.InfoTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.chinamobile.salary.R;
import com.welvatra.hx.president.PresidentOfNewActivity;
import com.welvatra.stub.StubServer;

/**
 * 意见箱：写给总经理 → 服务器收到
 */
@RunWith(RobolectricTestRunner.class)
public class PresidentOfNewActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = InfoTestSupport.startServer();
		// The session has to exist before the activity is built, because the saved row's userId is
		// expected to be "2", which only this login supplies.
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 填写标题与内容，发送 → 服务器保存，界面关闭
	@Test
	public void letterToGeneralManagerIsSent() throws Exception {
		final PresidentOfNewActivity activity = Robolectric.buildActivity(PresidentOfNewActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.infoTitleEt)).setText("食堂建议");
		((EditText) activity.findViewById(R.id.infoContentEt)).setText("希望增加晚餐");
		activity.findViewById(R.id.title_rightBtn).performClick();
		// Sending completes asynchronously, so the looper is pumped until the activity finishes;
		// the assertion below checks the condition again in case the wait returned without it.
		idleUntil(() -> activity.isFinishing());

		assertTrue(activity.isFinishing());
		// Exactly one row is expected, so a duplicate send would fail the size check.
		List<JSONObject> letters = server.getStore().table("managerMsgs");
		assertEquals(1, letters.size());
		assertEquals("食堂建议", letters.get(0).getString("title"));
		assertEquals("希望增加晚餐", letters.get(0).getString("content"));
		assertEquals("2", letters.get(0).getString("userId"));
	}
}

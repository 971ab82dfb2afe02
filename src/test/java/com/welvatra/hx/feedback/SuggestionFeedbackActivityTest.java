/*
 * Checks the suggestion screen from end to end against a stub server started fresh for each test.
 * The test types a suggestion, taps the title-bar right button and waits for the screen to finish.
 * It then reads the server's feedback table. setUp must log in before the activity is built.
 * tearDown stops the server, so the next test starts with an empty store.
 */
package com.welvatra.hx.feedback;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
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
import com.welvatra.hx.TestSupport;
import com.welvatra.stub.StubServer;

/**
 * 意见反馈：提交 → 服务器保存
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionFeedbackActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void feedbackIsStoredByServer() throws Exception {
		final SuggestionFeedbackActivity activity = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup()
				.get();
		((EditText) activity.findViewById(R.id.suggestion_edit)).setText("登录页希望记住密码");
		activity.findViewById(R.id.title_rightBtn).performClick();
		// Submission completes asynchronously, so the looper is idled until the activity finishes.
		// Asserting right after the click would run before the request is answered.
		idleUntil(() -> activity.isFinishing());

		assertTrue(activity.isFinishing());
		List<JSONObject> stored = server.getStore().table("feedback");
		// Exactly one row means one tap sends one request. The content must arrive unchanged,
		// Chinese text included.
		assertEquals(1, stored.size());
		assertEquals("登录页希望记住密码", stored.get(0).getString("content"));
	}
}

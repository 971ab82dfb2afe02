/*
 * Tests the online exam: listing papers, answering questions, submitting and showing the score.
 * setUp logs in as user 2 and replaces the static question list in Constants. openPaper opens the
 * paper list and clicks the first paper. It then waits until that static list holds the paper's
 * two questions and returns the intent the list started. The answer, result and wrong-answer
 * screens are built from intents, but they read questions and the exam id from Constants static
 * fields. Because those fields outlive a test, each test resets them before running.
 */
package com.welvatra.hx.onlinetest;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.onlinetest.activity.OnlineTestDetailActivity;
import com.welvatra.hx.onlinetest.activity.OnlineTestDetailCTJActivity;
import com.welvatra.hx.onlinetest.activity.OnlineTestListActivity;
import com.welvatra.hx.onlinetest.activity.TextResultActivity;
import com.welvatra.hx.onlinetest.bean.OnlineTestDetailBean;
import com.welvatra.stub.StubServer;

/**
 * 在线考试：应用菜单打开试卷列表，答题，交卷得分
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTestTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		loginAs("2", "zhangsan");
		// The static list outlives each test, so it is replaced here; otherwise openPaper's check
		// for exactly two questions would count questions left by an earlier test.
		Constants.onlineTestDetailBeans = new ArrayList<OnlineTestDetailBean>();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 试卷列出，点开取题 → 答题页 */
	private Intent openPaper() throws Exception {
		Intent start = new Intent(TestSupport.context(), OnlineTestListActivity.class);
		start.putExtra("titleName", "在线考试");
		final OnlineTestListActivity list = Robolectric.buildActivity(OnlineTestListActivity.class, start).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.refreshListView);
		// The refresh list wraps its adapter in a HeaderViewListAdapter. A wrapped count of 1
		// means one paper, and because the header takes position 0, the click below uses position
		// 1.
		idleUntil(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 1);
		lv.performItemClick(null, 1, 1);
		// The click fills the static question list, so two entries mark that the paper's questions
		// have loaded.
		idleUntil(() -> Constants.onlineTestDetailBeans.size() == 2);
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void paperListLoadsQuestions() throws Exception {
		Intent intent = openPaper();
		assertEquals(OnlineTestDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Opening the paper also stores its id in the static Constants.examId.
		assertEquals("101", Constants.examId);
		assertTrue(Constants.onlineTestDetailBeans.get(0).getContent().contains("变更车道"));
	}

	/** 逐题作答，交卷 → 成绩页显示服务器按答案算出的分数；错题集可打开 */
	@Test
	public void answersSubmittedAndScoreShown() throws Exception {
		OnlineTestDetailActivity detail = Robolectric.buildActivity(OnlineTestDetailActivity.class, openPaper()).setup()
				.get();
		assertEquals("交通安全知识", ((TextView) detail.findViewById(R.id.TitleText)).getText().toString());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// 第 1 题答“错”（正确），翻到第 2 题
		((RadioButton) pager.getChildAt(0).findViewById(R.id.wrong_rb)).setChecked(true);
		// Checking an answer on the first page moves the pager on to item 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", ((TextView) detail.findViewById(R.id.testnum_tv)).getText().toString());
		// 第 2 题答“错”（应为“对”）
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Pager children need not follow page order, so the second question is found by its title
		// prefix 2、.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.title);
			if (title.getText().toString().startsWith("2、")) {
				((RadioButton) pager.getChildAt(i).findViewById(R.id.wrong_rb)).setChecked(true);
			}
		}
		detail.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> detail.isFinishing());

		List<JSONObject> results = server.getStore().table("examResults");
		assertEquals(1, results.size());
		// The server scored one of two answers correct, giving 50 points.
		assertEquals("50", results.get(0).getString("totalPoints"));
		Intent resultIntent = shadowOf(detail).getNextStartedActivity();
		TextResultActivity result = Robolectric.buildActivity(TextResultActivity.class, resultIntent).setup().get();
		TextView score = (TextView) result.findViewById(R.id.score_tv);
		assertEquals("50分", score.getText().toString());
		// A score of 50 is shown in red with 不及格.
		assertEquals(Color.RED, score.getCurrentTextColor());
		assertEquals("不及格", ((TextView) result.findViewById(R.id.app_tv)).getText().toString());

		result.findViewById(R.id.lookctj_btn).performClick();
		Intent ctj = shadowOf(result).getNextStartedActivity();
		assertEquals(OnlineTestDetailCTJActivity.class.getName(), ctj.getComponent().getClassName());
		OnlineTestDetailCTJActivity review = Robolectric.buildActivity(OnlineTestDetailCTJActivity.class, ctj).setup().get();
		assertEquals("1/10", ((TextView) review.findViewById(R.id.testnum_tv)).getText().toString());
	}

	/** 答题页与错题集转屏重建：各页按所存的位置重建，仍显示第 1、2 题 */
	@Test
	public void pagesRecreatedOnRotation() throws Exception {
		ActivityController<OnlineTestDetailActivity> answer = Robolectric.buildActivity(OnlineTestDetailActivity.class,
				openPaper()).setup();
		// Recreating the activity stands in for a screen rotation, so the pages must be rebuilt
		// from their saved positions.
		answer.recreate();
		ViewPager answerPager = (ViewPager) answer.get().findViewById(R.id.pager);
		assertTrue(((TextView) answerPager.getChildAt(0).findViewById(R.id.title)).getText().toString().startsWith("1、"));

		// The review screen gets an intent with no extras, so it builds its pages from the static
		// question list alone.
		ActivityController<OnlineTestDetailCTJActivity> controller = Robolectric.buildActivity(
				OnlineTestDetailCTJActivity.class, new Intent(TestSupport.context(), OnlineTestDetailCTJActivity.class))
				.setup();
		controller.recreate();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The first two characters of each title are the question number and its separator,
			// such as 1、.
			titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString().substring(0, 2));
		}
		assertTrue(titles.toString(), titles.contains("1、") && titles.contains("2、"));
	}

	/** 有题未答：不交卷 */
	@Test
	public void unansweredQuestionBlocksSubmit() throws Exception {
		OnlineTestDetailActivity detail = Robolectric.buildActivity(OnlineTestDetailActivity.class, openPaper()).setup()
				.get();
		detail.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> false);

		// The toast names the first unanswered question.
		assertEquals("第1题未选择", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		// Nothing was submitted, so the server stored no exam result.
		assertTrue(server.getStore().table("examResults").isEmpty());
	}
}

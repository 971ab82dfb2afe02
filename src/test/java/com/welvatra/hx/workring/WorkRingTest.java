/*
 * Runs the work-ring screens under Robolectric against a StubServer. setUp logs in, opens
 * WorkRingActivity with a titleName extra and waits until the feed shows a topic, and tearDown
 * stops the server after each test. Each test clicks a view in an adapter-built row, takes the
 * Intent recorded by shadowOf(...).getNextStartedActivity(), builds that activity itself, and uses
 * idleUntil to wait for the asynchronous round trip. Results are checked both on beans and views
 * and in the server's store through find(collection, field, value).
 */
package com.welvatra.hx.workring;

import static com.welvatra.hx.TestSupport.context;
import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.workring.activity.DiscussActivity;
import com.welvatra.hx.workring.activity.WorkPersonActivity;
import com.welvatra.hx.workring.activity.WorkRingActivity;
import com.welvatra.hx.workring.bean.JokeBeanContent;
import com.welvatra.hx.workring.pic.MainActivity;
import com.welvatra.stub.StubServer;

/**
 * 工作圈：话题列表、赞与收藏、评论与回复、看大图并保存、一个人的话题
 */
@RunWith(RobolectricTestRunner.class)
public class WorkRingTest {
	private StubServer server;
	private WorkRingActivity ring;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		loginAs("2", "zhangsan");
		// 像应用菜单（ApplicationGroupActivity2）那样打开
		Intent intent = new Intent(context(), WorkRingActivity.class).putExtra("titleName", "工作圈");
		ring = Robolectric.buildActivity(WorkRingActivity.class, intent).setup().get();
		list = (ListView) ring.findViewById(R.id.refreshListView);
		// Every test depends on this wait, because joke() and rowView() address positions that
		// exist only once the first response has filled the adapter.
		idleUntil(() -> items(list) > 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 列表中的话题数（不含表头、表尾） */
	private static int items(ListView list) {
		// The adapter count includes header and footer views; for example, one header, two topics
		// and one footer give 4 - 1 - 1 = 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private JokeBeanContent joke(int position) {
		// The + 1 skips exactly one header at adapter position 0. With a second header, joke() and
		// rowView() would be one row off while items() still counted right.
		return (JokeBeanContent) list.getItemAtPosition(position + 1);
	}

	/** 第 position 条话题的行 */
	private View rowView(int position) {
		// Passing null as the reused view asks for a fresh row bound to the current bean, so tests
		// fetch the row again before each click.
		return list.getAdapter().getView(position + 1, null, list);
	}

	// 话题按发布时间降序，带图片的显示缩略图
	@Test
	public void feedListed() {
		assertEquals("工作圈", ((TextView) ring.findViewById(R.id.TitleText)).getText().toString());
		assertEquals(2, items(list));
		assertEquals("新系统上线了", joke(0).getContent());
		assertEquals("今天团建，大家玩得很开心", joke(1).getContent());
		assertEquals(View.VISIBLE, rowView(1).findViewById(R.id.ivContent).getVisibility());
		// Other tests build on these starting counts: one praise before the logged-in user adds a
		// second, and two latest comments before a third is posted.
		assertEquals("1", ((TextView) rowView(1).findViewById(R.id.tvZan)).getText().toString());
		assertEquals("2", ((TextView) rowView(1).findViewById(R.id.tvDiscuss)).getText().toString());
	}

	// 赞与收藏各点两次，回到原样（服务器与列表一致）
	@Test
	public void praiseAndCollectToggleBack() throws Exception {
		// The click handlers update this bean in place, so the waits below poll its fields.
		final JokeBeanContent joke = joke(1);
		rowView(1).findViewById(R.id.rlZan).performClick();
		idleUntil(() -> "1".equals(joke.getIsZan()));
		assertEquals("2", joke.getPraiseNumber());
		// The store grows from one praising user to two, which shows that the request reached the
		// server and did not only change the local count.
		assertEquals(2, server.getStore().find("jokes", "id", "j201").getJSONArray("praiseUsers").length());
		rowView(1).findViewById(R.id.rlZan).performClick();
		idleUntil(() -> "0".equals(joke.getIsZan()));
		assertEquals("1", joke.getPraiseNumber());
		assertEquals(1, server.getStore().find("jokes", "id", "j201").getJSONArray("praiseUsers").length());

		rowView(1).findViewById(R.id.rlLike).performClick();
		idleUntil(() -> "1".equals(joke.getIsLike()));
		assertEquals("1", joke.getCollectNumber());
		rowView(1).findViewById(R.id.rlLike).performClick();
		idleUntil(() -> "0".equals(joke.getIsLike()));
		assertEquals("0", joke.getCollectNumber());
		assertEquals(0, server.getStore().find("jokes", "id", "j201").getJSONArray("collectUsers").length());
	}

	/**
	 * Builds a DiscussActivity from the recorded Intent, whether it targets a topic or a single
	 * comment, and waits until the latest-comment list has loaded.
	 */
	private DiscussActivity openDiscuss(Intent intent) throws Exception {
		final DiscussActivity discuss = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
		final ListView latest = (ListView) discuss.findViewById(R.id.measuredListViewNew);
		idleUntil(() -> latest.getAdapter().getCount() > 0);
		return discuss;
	}

	// 评论页列出最热与最新评论；发表评论后评论数加一，最新评论多一条
	@Test
	public void commentsListedAndPosted() throws Exception {
		rowView(1).findViewById(R.id.rlDiscuss).performClick();
		// Robolectric only records the Intent and does not start the activity, so the test checks
		// the target and builds it itself.
		Intent intent = shadowOf(ring).getNextStartedActivity();
		assertEquals(DiscussActivity.class.getName(), intent.getComponent().getClassName());
		final DiscussActivity discuss = openDiscuss(intent);
		assertEquals(1, ((ListView) discuss.findViewById(R.id.measuredListViewTopHot)).getAdapter().getCount());
		final ListView latest = (ListView) discuss.findViewById(R.id.measuredListViewNew);
		assertEquals(2, latest.getAdapter().getCount());

		((EditText) discuss.findViewById(R.id.discussEdit)).setText("我也想去");
		discuss.findViewById(R.id.discussSend).performClick();
		// The 2 existing latest comments plus the posted one make 3, and the counter must also
		// read "3".
		idleUntil(() -> latest.getAdapter().getCount() == 3);
		assertEquals("3", ((TextView) discuss.findViewById(R.id.tvDiscuss)).getText().toString());
		JSONObject saved = server.getStore().find("jokeComments", "content", "我也想去");
		assertEquals("j201", saved.getString("jokesid"));
		assertEquals("张三", saved.getString("nickName"));
	}

	// 点一条评论 → 回复它（isComment 为 "1" 时带 commentid），记下被回复的人
	@Test
	public void replyToComment() throws Exception {
		rowView(1).findViewById(R.id.rlDiscuss).performClick();
		DiscussActivity discuss = openDiscuss(shadowOf(ring).getNextStartedActivity());
		ListView latest = (ListView) discuss.findViewById(R.id.measuredListViewNew);
		// 最新评论按时间降序，第二条是王五的
		latest.getAdapter().getView(1, null, latest).performClick();
		Intent intent = shadowOf(discuss).getNextStartedActivity();
		// Clicking a comment opens another DiscussActivity whose Intent carries that comment's id.
		assertEquals("c301", intent.getStringExtra("commentid"));
		discuss = openDiscuss(intent);
		((EditText) discuss.findViewById(R.id.discussEdit)).setText("谢谢");
		discuss.findViewById(R.id.discussSend).performClick();
		idleUntil(() -> server.getStore().find("jokeComments", "content", "谢谢") != null);
		// nName holds the nickname of the author of the comment being replied to.
		assertEquals("王五", server.getStore().find("jokeComments", "content", "谢谢").getString("nName"));

		// 空评论不发送
		discuss.findViewById(R.id.discussSend).performClick();
		// This relies on a successful send clearing the input, because the second click sets no
		// text and must be refused with this toast.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	// 点图片 → 大图画廊，保存当前图片
	@Test
	public void imagePagerSavesImage() throws Exception {
		rowView(1).findViewById(R.id.ivContent).performClick();
		Intent intent = shadowOf(ring).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity pic = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		pic.findViewById(R.id.savepic_img).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		File dir = new File(Environment.getExternalStorageDirectory(), "clcw/SaveImg");
		// listFiles() gives null if the folder was never created, which would end the test with an
		// exception, not a failed assertion.
		assertTrue(dir.listFiles().length > 0);
		pic.findViewById(R.id.savepic_img).performClick();
		// A second save of the same image gets a different toast. Whether a file is written again
		// is not checked.
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
	}

	// 点头像 → 此人的话题
	@Test
	public void personPostsOnly() throws Exception {
		rowView(1).findViewById(R.id.ivUserIcon).performClick();
		Intent intent = shadowOf(ring).getNextStartedActivity();
		assertEquals(WorkPersonActivity.class.getName(), intent.getComponent().getClassName());
		// The author of row 1 is user "3", not the logged-in user "2".
		assertEquals("3", intent.getStringExtra("userId"));
		final WorkPersonActivity person = Robolectric.buildActivity(WorkPersonActivity.class, intent).setup().get();
		final ListView personList = (ListView) person.findViewById(R.id.refreshListView);
		idleUntil(() -> items(personList) > 0);
		assertEquals(1, items(personList));
		assertEquals("3", ((JokeBeanContent) personList.getItemAtPosition(1)).getUserid());
	}
}

/*
 * Tests the carbon-copy flow screens. setUp starts the stub server as user 2 (zhangsan). Each test
 * builds MyAgentCYActivity, waits for its list, clicks the first entry and builds
 * MyAgentCYDetailActivity from the started intent. The detail loads asynchronously, so each test
 * waits for the record list to fill before reading the form, the record rows or the attachment
 * grid. The second test edits run 502 on the server before the list opens, so the detail receives
 * the extra editor field when it loads.
 */
package com.welvatra.hx.myagent;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.myagent.activity.MyAgentCYActivity;
import com.welvatra.hx.myagent.activity.MyAgentCYDetailActivity;
import com.welvatra.hx.myagent.bean.MyAgentCYBean;
import com.welvatra.stub.StubServer;

/**
 * 抄阅流程：抄送给我的流程，明细的表单、流程记录、附件下载
 */
@RunWith(RobolectricTestRunner.class)
public class MyAgentCYActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Gives each test its own server and store, which tearDown stops afterwards.
		server = AgentTestSupport.start("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 列出抄送给我的流程；明细显示表单与流程记录；点附件 → 取地址、下载、打开
	@Test
	public void copiedFlowShowsRecordAndDownloadsAttachment() throws Exception {
		final MyAgentCYActivity activity = Robolectric.buildActivity(MyAgentCYActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.populrize_listview);
		// The list holds one row beyond the copied flows, so a count above 1 means data has
		// arrived, and position 1 is the first flow.
		idleUntil(() -> list.getAdapter().getCount() > 1);
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertEquals("王五的请假申请", ((MyAgentCYBean) list.getItemAtPosition(1)).getSubject());

		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyAgentCYDetailActivity.class.getName(), intent.getComponent().getClassName());
		final MyAgentCYDetailActivity detail = Robolectric.buildActivity(MyAgentCYDetailActivity.class, intent).setup().get();
		final ListView records = (ListView) detail.findViewById(R.id.populrize_listview);
		// The record list fills once the detail data has loaded, so it is the signal to start
		// reading the form.
		idleUntil(() -> records.getAdapter().getCount() > 0);

		List<String> texts = AgentTestSupport.texts(detail.findViewById(R.id.linear));
		assertTrue(texts.contains("请假事由:"));
		assertTrue(texts.contains("外出培训"));
		assertEquals(2, records.getAdapter().getCount());
		assertTrue(AgentTestSupport.texts(records.getAdapter().getView(1, null, records)).contains("同意"));

		// 附件
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear1).getVisibility());
		GridView grid = (GridView) detail.findViewById(R.id.imageChooseGrid);
		assertEquals(1, grid.getAdapter().getCount());
		// Marks external storage as mounted so the attachment download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File file = new File(Constants.SAVE_IMAGE_PATH, "培训通知.txt");
		// Removes any earlier copy, so the content check at the end proves that this click
		// downloaded the file.
		file.delete();
		grid.performItemClick(null, 0, 0);
		// peekNextStartedActivity leaves the intent queued, so the next line can still take it.
		idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent must point at the file just saved under Constants.SAVE_IMAGE_PATH.
		assertEquals(file.getAbsolutePath(), view.getData().getPath());
		assertEquals("五月八日起外出培训三天。", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	// 编辑器（commoneditor）字段的值是 JSON 数组：明细逐项显示名称、起点与终点
	@Test
	public void editorFieldShowsItsEntries() throws Exception {
		// Runs before the list opens, so run 502 already has the route field when the detail
		// requests it.
		AgentTestSupport.addRouteField(server, "502");
		final MyAgentCYActivity activity = Robolectric.buildActivity(MyAgentCYActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.populrize_listview);
		idleUntil(() -> list.getAdapter().getCount() > 1);
		list.performItemClick(null, 1, 1);
		final MyAgentCYDetailActivity detail = Robolectric.buildActivity(MyAgentCYDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		final ListView records = (ListView) detail.findViewById(R.id.populrize_listview);
		idleUntil(() -> records.getAdapter().getCount() > 0);
		AgentTestSupport.assertRouteShown(detail.findViewById(R.id.linear));
	}
}

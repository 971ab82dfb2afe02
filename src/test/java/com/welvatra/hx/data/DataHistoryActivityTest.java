/*
 * Tests the upload history screen for user 2 against a fresh stub server. Its list mixes
 * pull-to-refresh header and footer views with DataUploadBean rows. rows subtracts those views and
 * row offsets by the header count, so tests deal only in report positions. The default tab shows
 * unprocessed reports. Clicking the view looked up with R.style.MMThem_DataSheet switches to the
 * processed tab.
 */
package com.welvatra.hx.data;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.data.activity.DataHistoryActivity;
import com.welvatra.hx.data.activity.DataUploadActivity;
import com.welvatra.hx.data.activity.DataUploadDetailActivity;
import com.welvatra.hx.data.bean.DataUploadBean;
import com.welvatra.stub.StubServer;

/**
 * 上传历史：按处理状态列出本人的上报，打开详情
 */
@RunWith(RobolectricTestRunner.class)
public class DataHistoryActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		DataTestSupport.loginZhangsan();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static DataHistoryActivity open() {
		return Robolectric.buildActivity(DataHistoryActivity.class, new Intent(TestSupport.context(), DataHistoryActivity.class))
				.setup().get();
	}

	/** 列表行数（不含刷新头、尾） */
	private static int rows(ListView list) {
		// Example: one header, one footer and two reports give getCount 4 and a result of 2.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static DataUploadBean row(ListView list, int i) {
		// i counts reports only; with one header, i = 0 reads list position 1.
		return (DataUploadBean) list.getItemAtPosition(i + list.getHeaderViewsCount());
	}

	// 本机先发一条上报；首次打开取回本人的上报，本机发的只列一次；未处理、已处理两栏；点开已处理的一条看到处理意见
	@Test
	public void reportsListedByStateAndOpened() throws Exception {
		final DataUploadActivity upload = Robolectric.buildActivity(DataUploadActivity.class,
				new Intent(TestSupport.context(), DataUploadActivity.class)).setup().get();
		((EditText) upload.findViewById(R.id.dataTitleText)).setText("门店客流");
		((EditText) upload.findViewById(R.id.dataContentText)).setText("本周客流增加两成");
		upload.findViewById(R.id.title_rightBtn).performClick();
		// The upload must finish before history opens, so its first fetch meets a report that
		// exists both locally and on the server. The later count of 2 proves it is listed once.
		idleUntil(() -> upload.isFinishing());

		DataHistoryActivity history = open();
		final ListView list = (ListView) history.findViewById(R.id.refreshListView);
		// Polls until fetched reports appear; the exact count is asserted afterwards.
		idleUntil(() -> rows(list) > 1);
		assertEquals(2, rows(list));
		assertEquals("门店客流", row(list, 0).getTitle());
		assertEquals("竞争对手新品", row(list, 1).getTitle());

		// The row count changes with no wait, so the processed tab filters reports already loaded.
		history.findViewById(R.style.MMThem_DataSheet).performClick();
		assertEquals(1, rows(list));
		assertEquals("市场调研情况", row(list, 0).getTitle());

		// Position 1 is the first processed report when the list has a single header, matching
		// row().
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(DataUploadDetailActivity.class.getName(), intent.getComponent().getClassName());
		DataUploadDetailActivity detail = Robolectric.buildActivity(DataUploadDetailActivity.class, intent).setup().get();
		EditText title = (EditText) detail.findViewById(R.id.dataTitleText);
		assertEquals("市场调研情况", title.getText().toString());
		// A processed report opens read-only, with its suggestion section visible.
		assertFalse(title.isEnabled());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dataSusgestionView).getVisibility());
		assertEquals("已转市场部跟进", ((EditText) detail.findViewById(R.id.dataSusgestionText)).getText().toString());
	}

	// 规则：下拉刷新只取上次之后的变动；服务器处理过的上报移到已处理栏
	@Test
	public void refreshMovesProcessedReport() throws Exception {
		DataHistoryActivity history = open();
		final ListView list = (ListView) history.findViewById(R.id.refreshListView);
		idleUntil(() -> rows(list) > 0);

		// The stored report becomes processed, with a suggestion, an update operation type and a
		// later send time, so the next refresh returns it as a change.
		JSONObject report = server.getStore().find("dataReports", "dataReportId", "902");
		report.put("processType", "1");
		report.put("suggestion", "已上报公司");
		report.put("operationType", "U");
		report.put("sendTime", "2026-12-10 08:00:00");
		// The first adapter view, which includes header views, is clicked to start the refresh.
		list.getAdapter().getView(0, null, list).performClick();
		// The moved report leaves the unprocessed tab empty; the processed tab then lists two,
		// with the moved one first carrying its new suggestion.
		idleUntil(() -> rows(list) == 0);
		assertEquals(0, rows(list));

		history.findViewById(R.style.MMThem_DataSheet).performClick();
		assertEquals(2, rows(list));
		assertEquals("竞争对手新品", row(list, 0).getTitle());
		assertEquals("已上报公司", row(list, 0).getSuggestion());
	}
}

/*
 * Robolectric tests of the visit record flow, with one sign-out visit prepared in setUp. setUp
 * starts the server, logs in as user "2", marks server visit 701 as signed out, and syncs, so that
 * visit is stored locally before any activity is built. The first test goes from the list to
 * DetailActivity, where it saves a summary, then checks the list is empty, opens the history and
 * its detail screen. Each screen is built from the Intent the screen before it started. The second
 * test changes server data after setUp's sync and calls VisitList.updateRecords to fetch it again.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.visit.activity.DetailActivity;
import com.welvatra.hx.crms.visit.activity.HistoryVisitActivity;
import com.welvatra.hx.crms.visit.activity.VisitList;
import com.welvatra.hx.crms.visit.activity.VisitPlanDetailActivity;
import com.welvatra.stub.StubServer;

/**
 * 拜访记录：已签退的拜访写总结后完成；历史记录列出完成的拜访，点开看详情
 */
@RunWith(RobolectricTestRunner.class)
public class VisitListTest {
	private StubServer server;
	/**
	 * One slot per screen the first test builds. Unused slots stay null and tearDown skips them,
	 * so the second test, which fills only slot 0, still tears down cleanly. A fifth screen would
	 * need a larger array.
	 */
	private ActivityController<?>[] opened = new ActivityController<?>[4];

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
		// 服务器上已签退的拜访，同步带回
		server.getStore().find("customVisits", "id", "701").put("visitStatus", "1").put("signOutTime", "2026-12-20 11:00")
				.put("signOutAddress", "山东省青岛市市南区东海西路");
		syncCustomers();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			if (c != null) {
				// setup() leaves each activity resumed, so it is walked back through pause and
				// stop before destroy.
				c.pause().stop().destroy();
			}
		}
		server.stop();
	}

	@Test
	public void summaryCompletesVisitAndHistoryShowsIt() throws Exception {
		// 应用首页“拜访记录”
		ActivityController<VisitList> listC = Robolectric.buildActivity(VisitList.class,
				new Intent(context(), VisitList.class)).setup();
		opened[0] = listC;
		ListView listView = (ListView) listC.get().findViewById(R.id.visit_lv);
		// One row, because visit 701 from setUp is the only visit in the list.
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("已执行", text(row(listView, 0), R.id.textViewVisitPlanState));
		// The click does not launch anything under Robolectric. The started Intent is only
		// recorded on the shadow, so the test reads it and builds the detail activity itself.
		listView.performItemClick(row(listView, 0), 0, 0);
		Intent next = shadowOf(listC.get()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<DetailActivity> detailC = Robolectric.buildActivity(DetailActivity.class, next).setup();
		opened[1] = detailC;
		DetailActivity d = detailC.get();
		// The sign-out time written to the server in setUp appears here, which shows the sync
		// carried signOutTime through to the detail screen.
		assertEquals("2026-12-20 11:00", text(d.getWindow().getDecorView(), R.id.textViewVisitDownSignOutTime));
		((EditText) d.findViewById(R.id.editTextVisitDownSummary)).setText("对方同意试用");
		// title_rightBtn saves the summary. The success toast and isFinishing together confirm the
		// save path was taken, not a validation failure.
		d.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		// pause().resume() makes VisitList reload. The visit is now completed, so the row count
		// drops from 1 to 0.
		listC.pause().resume();
		assertEquals(0, ((ListView) listC.get().findViewById(R.id.visit_lv)).getAdapter().getCount());

		// 应用首页“历史记录”
		ActivityController<HistoryVisitActivity> historyC = Robolectric.buildActivity(HistoryVisitActivity.class,
				new Intent(context(), HistoryVisitActivity.class)).setup();
		opened[2] = historyC;
		ListView history = (ListView) historyC.get().findViewById(R.id.listViewVisitHistory);
		// The visit that just left the visit list is the one history row.
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("青岛医药商行", text(row(history, 0), R.id.textViewVisitHistoryCustom));
		assertEquals("已完成", text(row(history, 0), R.id.textViewVisitHistoryState));
		history.performItemClick(row(history, 0), 0, 0);
		Intent show = shadowOf(historyC.get()).getNextStartedActivity();
		assertEquals(VisitPlanDetailActivity.class.getName(), show.getComponent().getClassName());
		ActivityController<VisitPlanDetailActivity> showC = Robolectric.buildActivity(VisitPlanDetailActivity.class, show).setup();
		opened[3] = showC;
		// The summary typed on DetailActivity shows up on the history detail screen, which links
		// the two screens through stored data.
		assertEquals("对方同意试用", text(showC.get().getWindow().getDecorView(), R.id.textViewVisitDetailSummary));
	}

	@Test
	public void syncSavesServerCustomersAndTheirVisits() throws Exception {
		// 服务器上转到张三名下的客户，带一条已签退的拜访
		server.getStore().find("customers", "id", "503").put("userId", "2");
		server.getStore().table("customVisits").add(new JSONObject().put("id", "702").put("customId", "503")
				.put("visitPurposeTypeId", "1").put("beginTime", "2026-12-21 09:00").put("endTime", "2026-12-21 10:00")
				.put("content", "检查设备").put("visitStatus", "1").put("createUserId", "3")
				.put("createTime", "2026-12-03 12:00:00"));
		ActivityController<VisitList> listC = Robolectric.buildActivity(VisitList.class,
				new Intent(context(), VisitList.class)).setup();
		opened[0] = listC;
		final VisitList l = listC.get();
		// updateRecords is called directly to resync. pd is the progress dialog it shows, so the
		// wait ends once pd is hidden and the sync has finished.
		l.updateRecords();
		idleUntil(() -> !l.pd.isShowing());
		// Confirms the newly assigned customer was saved locally during that sync.
		assertNotNull(customer("南京卫生服务中心"));
		listC.pause().resume();
		ListView listView = (ListView) l.findViewById(R.id.visit_lv);
		// Two rows: visit 701 from setUp plus visit 702 just fetched.
		assertEquals(2, listView.getAdapter().getCount());
		String content = null;
		// Row order is not asserted, so the loop finds 702's row by its start time. If no row
		// matches, content stays null and the next assert fails.
		for (int i = 0; i < 2; i++) {
			if ("2026-12-21 09:00".equals(text(row(listView, i), R.id.textViewVisitPlanStartTime))) {
				content = text(row(listView, i), R.id.textViewVisitPlanContent);
			}
		}
		assertEquals("检查设备", content);
	}
}

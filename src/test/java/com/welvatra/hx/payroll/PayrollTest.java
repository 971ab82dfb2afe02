/*
 * Runs the payroll screens under Robolectric against a stub server. setUp logs in as user 2 and
 * resets the shared Constants fields. Each test builds its activities straight from Intents and
 * waits with idleUntil until the asynchronous loads reach the views. openList is the common entry:
 * it opens the salary list with type "2" and waits until exactly two months are shown, and every
 * test depends on that count. Navigation is checked by taking the next started Intent from the
 * shadow and building the target activity from that same Intent, which chains list, detail,
 * compare and pie chart.
 */
package com.welvatra.hx.payroll;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.payroll.activity.ExpenseAccountActivity;
import com.welvatra.hx.payroll.activity.PayrollActivity;
import com.welvatra.hx.payroll.activity.PayrollListActivity;
import com.welvatra.hx.payroll.activity.PayrolldbActivity;
import com.welvatra.hx.payroll.bean.PayRollBeanList;
import com.welvatra.hx.payroll.db.PayRollDb;
import com.welvatra.hx.payroll.piechart.PieChartActivity;
import com.welvatra.stub.StubServer;

/**
 * 工资单：ApplicationGroupActivity2 打开工资单列表（type "2"）与报销单（titleName）
 */
@RunWith(RobolectricTestRunner.class)
public class PayrollTest {
	/**
	 * Stub backend started for each test; tests edit its store directly to change what the app
	 * will fetch next.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		loginAs("2", "zhangsan");
		// Constants holds static fields that outlive a single test, so these are reset here rather
		// than relying on values another test left behind.
		Constants.mobile = "13800000002";
		Constants.partyId = "100";
		Constants.payRollRefresh = false;
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so the server is stopped in every case.
		server.stop();
	}

	/**
	 * The cast assumes the list wraps its adapter in a HeaderViewListAdapter, as ListView does
	 * once header or footer views are added. Unwrapping gives the count and items of the data rows
	 * only, so header rows never affect the expected count of 2.
	 */
	private static ListAdapter rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private PayrollListActivity openList() throws Exception {
		Intent intent = new Intent(TestSupport.context(), PayrollListActivity.class);
		intent.putExtra("type", "2");
		// setup() drives the activity through create, start and resume; the months arrive later,
		// so the list is polled until both rows are present.
		PayrollListActivity list = Robolectric.buildActivity(PayrollListActivity.class, intent).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.payrollist_listview);
		idleUntil(() -> rows(lv).getCount() == 2);
		return list;
	}

	/** 取到的月份存入本地并列出（新的在前）；点开标为已读 */
	@Test
	public void salaryMonthsListedStoredAndMarkedRead() throws Exception {
		PayrollListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.payrollist_listview);
		assertEquals("2025-02", ((PayRollBeanList) rows(lv).getItem(0)).getPayRollTime());
		PayRollDb db = new PayRollDb(list);
		// Before any click the stored record for id "2" is still unread ("0").
		assertEquals("0", db.getPayRollListForId("2").get(0).getIsread());
		// The stored update time; the refresh test relies on it as the point after which months
		// are fetched again.
		assertEquals("2025-03-05 10:00:00", db.time());

		// With one header view ahead of the data rows, list position 1 maps to wrapped item 0, the
		// newest month, whose id the started Intent carries as "2".
		lv.performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PayrollActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2025-02", intent.getStringExtra("time"));
		assertEquals("2", intent.getStringExtra("id"));
		// Only the clicked month flips to "1"; record "1" stays "0", so the read mark is kept per
		// id.
		assertEquals("1", db.getPayRollListForId("2").get(0).getIsread());
		assertEquals("0", db.getPayRollListForId("1").get(0).getIsread());
	}

	/** 再次刷新：只取更新时间之后的，本地不重复 */
	@Test
	public void refreshFetchesOnlyNewerMonths() throws Exception {
		PayrollListActivity list = openList();
		// The older month's wage is changed on the server after it was stored; if the refresh
		// fetched that month again, the local copy would become 9999.
		server.getStore().find("salaries", "payRollId", "1").put("newwages", "9999");
		// The refresh handler is called directly instead of through a pull gesture.
		list.OnRefresh();
		// The predicate never holds, so the wait lasts as long as idleUntil allows; no view change
		// marks the end of the refresh, so this only gives it time to run.
		idleUntil(() -> false);
		List<PayRollBeanList> stored = new PayRollDb(list).getPayRollList();
		// Still two rows, so nothing was duplicated, and the row at index 1 keeps 5200, not 9999,
		// showing that month was not fetched again.
		assertEquals(2, stored.size());
		assertEquals("5200", stored.get(1).getWages());
	}

	/** 一个月的明细分组显示；对比另一个月；饼图 */
	@Test
	public void monthDetailCompareAndPieChart() throws Exception {
		PayrollListActivity list = openList();
		Intent intent = new Intent(list, PayrollActivity.class);
		intent.putExtra("time", "2025-02");
		intent.putExtra("id", "2");
		// The detail screen is built with the same time and id extras a list click sends.
		final PayrollActivity detail = Robolectric.buildActivity(PayrollActivity.class, intent).setup().get();
		final LinearLayout rowsLayout = (LinearLayout) detail.findViewById(R.id.llDetial);
		idleUntil(() -> rowsLayout.getChildCount() > 0);
		assertEquals("本月工资：5600", ((TextView) detail.findViewById(R.id.nowmonthTv)).getText().toString());
		// 应发：基本工资、绩效工资、部门；扣款：社保
		assertEquals(6, rowsLayout.getChildCount());
		assertEquals("应发", ((TextView) rowsLayout.getChildAt(0)).getText().toString());
		assertEquals("基本工资", ((TextView) rowsLayout.getChildAt(1).findViewById(R.id.payrollNameTv)).getText().toString());
		assertEquals("4000", ((TextView) rowsLayout.getChildAt(1).findViewById(R.id.payrollValueTv)).getText().toString());
		assertEquals("市场部", ((TextView) rowsLayout.getChildAt(3).findViewById(R.id.payrollValueTv)).getText().toString());
		assertEquals("社保", ((TextView) rowsLayout.getChildAt(5).findViewById(R.id.payrollNameTv)).getText().toString());

		// The title's right button opens a dialog with year and month pickers for the month to
		// compare.
		detail.findViewById(R.id.title_rightBtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.year)).setValue(2025);
		((NumberPicker) dialog.findViewById(R.id.month)).setValue(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted to the main looper, so the looper is drained before
		// the started Intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent compare = shadowOf(detail).getNextStartedActivity();
		// The picked year and month (month 1) reach the compare screen as a formatted "date"
		// extra.
		assertEquals("2025-01", compare.getStringExtra("date"));
		final PayrolldbActivity db = Robolectric.buildActivity(PayrolldbActivity.class, compare).setup().get();
		final TextView diff = (TextView) db.findViewById(R.id.allwagesTv);
		idleUntil(() -> diff.getText().length() > 0);
		assertEquals("2025-01 工资：5200", ((TextView) db.findViewById(R.id.lastmonthTv)).getText().toString());
		// The difference is 5600 - 5200 = 400, printed with two decimals.
		assertEquals("相差：400.00", diff.getText().toString());

		// The pie chart button is on the list activity from openList, which is still alive.
		list.findViewById(R.id.title_rightImagepieChart).performClick();
		Intent pie = shadowOf(list).getNextStartedActivity();
		assertEquals(PieChartActivity.class.getName(), pie.getComponent().getClassName());
		PieChartActivity chart = Robolectric.buildActivity(PieChartActivity.class, pie).setup().get();
		// The label has no known view id, so the whole window tree is searched for an exact text
		// match.
		assertTrue(hasText(chart.getWindow().getDecorView(), "2025-02：5600"));
	}

	/** 报销单列出本人的报销 */
	@Test
	public void expenseAccountListsClaims() throws Exception {
		Intent intent = new Intent(TestSupport.context(), ExpenseAccountActivity.class);
		intent.putExtra("titleName", "报销单");
		ExpenseAccountActivity expense = Robolectric.buildActivity(ExpenseAccountActivity.class, intent).setup().get();
		final ListView lv = (ListView) expense.findViewById(R.id.populrize_listview);
		idleUntil(() -> rows(lv).getCount() == 2);
		assertEquals("报销单", ((TextView) expense.findViewById(R.id.TitleText)).getText().toString());
		assertTrue(rows(lv).getItem(0).toString().contains("培训住宿费"));
	}

	/**
	 * Depth-first walk that stops at the first TextView whose full text equals text; partial
	 * matches do not count.
	 */
	private static boolean hasText(android.view.View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

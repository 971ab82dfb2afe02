/*
 * Robolectric tests that drive the points-operations screens against a local test server. They
 * cover a tab host activity with four tabs, plus the record, rules, notice and exchange pages it
 * leads to. setUp logs in, sets the mobile number the server looks up, empties the shared
 * achievement-type list, builds the main activity and waits until two types arrive. Each test then
 * switches tabs, waits for list rows and checks both the screen and the rows the server stored.
 * The helpers deal with tab children being hosted in a LocalActivityManager and with list adapters
 * that may be wrapped for headers.
 */
package com.welvatra.hx.FGOperating;

import static com.welvatra.hx.TestSupport.idleUntil;
import static com.welvatra.hx.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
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

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.FGOperating.activity.ExChangeActivity;
import com.welvatra.hx.FGOperating.activity.FGNoticeActivity;
import com.welvatra.hx.FGOperating.activity.FgNoticeIntroActivity;
import com.welvatra.hx.FGOperating.activity.PointExchangeRulesActivity;
import com.welvatra.hx.FGOperating.activity.PointsForRecordActivity;
import com.welvatra.hx.FGOperating.activity.UploadRecordActivity;
import com.welvatra.hx.FGOperating.bean.FgNoticeBean;
import com.welvatra.hx.FGOperating.bean.IntegralBean;
import com.welvatra.hx.FGOperating.bean.PointsForBean;
import com.welvatra.hx.FGOperating.bean.PointsForRecoredBean;
import com.welvatra.hx.FGOperating.bean.UploadRecoredBean;
import com.welvatra.hx.common.Constants;
import com.welvatra.stub.StubServer;

/**
 * 积分运营：应用菜单打开 MainActivity，四个页签
 */
@RunWith(RobolectricTestRunner.class)
public class FgOperatingTest {
	private StubServer server;
	/**
	 * reportedAchievementIsListedInRecords replaces this with a second instance whose tab is
	 * switched before start and resume.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		loginAs("2", "zhangsan");
		// The server looks up profile and exchange rows by this number, as the fgProfiles lookups
		// below show.
		Constants.mobile = "13800000002";
		// Emptied before the activity is built, so the wait below only passes once this activity's
		// request has refilled the list.
		Constants.integralBeans = new ArrayList<IntegralBean>();
		main = Robolectric.buildActivity(MainActivity.class, new Intent(TestSupport.context(), MainActivity.class))
				.setup().get();
		// Two is the number of achievement types the server answers with; later tests rely on the
		// first one's title.
		idleUntil(() -> Constants.integralBeans.size() == 2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Checking a radio button makes the host swap in the child activity registered under the given
	 * id. The child is then fetched from the LocalActivityManager; for example, radio_3 gives
	 * "application".
	 */
	private Activity tab(int radioId, String id) {
		((RadioButton) main.findViewById(radioId)).setChecked(true);
		return main.getLocalActivityManager().getActivity(id);
	}

	/** 页签里的页面打开的页面（由 ActivityGroup 代为启动） */
	private Intent started(Activity child) {
		// A launch from a tab child can be recorded on the child or on the host that starts it on
		// the child's behalf. The child is therefore asked first and the main activity second, and
		// the result is null only if neither started anything.
		Intent intent = shadowOf(child).getNextStartedActivity();
		return intent != null ? intent : shadowOf(main).getNextStartedActivity();
	}

	private static ListAdapter rows(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		// Lists with header or footer views get a HeaderViewListAdapter, whose count includes
		// those views. Unwrapping it makes getCount and getItem refer to data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static void waitRows(final Activity activity, final int listId, final int count) throws Exception {
		// Pumps work until the data row count matches, then asserts it. A wait that ends early
		// still fails, with the expected and actual counts.
		idleUntil(() -> rows(activity, listId).getCount() == count);
		assertEquals(count, rows(activity, listId).getCount());
	}

	/** 成果类型载入，第一个页签为智能推广 */
	@Test
	public void mainLoadsAchievementTypesAndFirstTab() throws Exception {
		assertEquals("宽带新装", Constants.integralBeans.get(0).getIntegralTitle());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_radio_group).getVisibility());
		assertTrue(main.getLocalActivityManager().getActivity("haoxin") != null);
	}

	/** 短信模板 → 短信编辑 */
	@Test
	public void templateRowOpensSmsComposer() throws Exception {
		Activity popularize = main.getLocalActivityManager().getActivity("haoxin");
		waitRows(popularize, R.id.populrize_listview, 2);
		ListView list = (ListView) popularize.findViewById(R.id.populrize_listview);
		// Position 2 is a ListView position, which counts any header rows; it is not an index into
		// the unwrapped adapter.
		list.performItemClick(null, 2, 2);
		Intent sms = started(popularize);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// An empty smsto: URI leaves the recipient for the user to pick; only the body is
		// prefilled from the template.
		assertEquals("smsto:", sms.getData().toString());
		assertEquals("【推广】宽带新装送光猫，详询营业厅。", sms.getStringExtra("sms_body"));
	}

	/** 成果类型到达前就点成果上报：类型到达后下拉框列出它们；上报成果 → 上报记录列出 */
	@Test
	public void reportedAchievementIsListedInRecords() throws Exception {
		// 再次进入积分运营（新进程里类型尚未取回），创建后即点成果上报
		Constants.integralBeans = new ArrayList<IntegralBean>();
		// Only create() is called here, so the tab switch below happens before start and resume,
		// while the types request is still outstanding.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(TestSupport.context(), MainActivity.class)).create();
		main = controller.get();
		Activity result = tab(R.id.radio_2, "contact");
		controller.start().resume().visible();
		final Spinner spinner = (Spinner) result.findViewById(R.id.result_spinner);
		idleUntil(() -> Constants.integralBeans.size() == 2);
		// The spinner must be refilled when the types arrive after the page was built, not only
		// when it was created.
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("宽带新装", spinner.getAdapter().getItem(0));
		((EditText) result.findViewById(R.id.num_et)).setText("2");
		result.findViewById(R.id.add_btn).performClick();
		// The plus button adds one to the typed quantity, so 2 becomes 3.
		assertEquals("3", ((EditText) result.findViewById(R.id.num_et)).getText().toString());
		result.findViewById(R.id.submit_btn).performClick();
		final List<JSONObject> reports = server.getStore().table("fgReports");
		idleUntil(() -> reports.size() == 1);
		// The stored title joins the type name with the quantity, as "<type> ×3".
		assertEquals("宽带新装 ×3", reports.get(0).getString("integralTitle"));

		UploadRecordActivity records = Robolectric.buildActivity(UploadRecordActivity.class).setup().get();
		waitRows(records, R.id.ponitsfor_listview, 1);
		UploadRecoredBean row = (UploadRecoredBean) rows(records, R.id.ponitsfor_listview).getItem(0);
		assertEquals("宽带新装 ×3", row.getIntegralTitle());
	}

	/** 兑换积分：总计随数量变化，扣积分，兑换记录列出 */
	@Test
	public void exchangeDeductsPointsAndIsListed() throws Exception {
		Activity points = tab(R.id.radio_3, "application");
		waitRows(points, R.id.ponitsfor_listview, 2);
		ListView list = (ListView) points.findViewById(R.id.ponitsfor_listview);
		// getView builds the row outside the list, so its exchange button can be clicked without a
		// layout pass.
		View row = rows(points, R.id.ponitsfor_listview).getView(0, null, list);
		row.findViewById(R.id.exchange_btn).performClick();
		Intent intent = started(points);
		// The intent captured from the row click is used to build the exchange page, as the tab
		// host would have done.
		ExChangeActivity exchange = Robolectric.buildActivity(ExChangeActivity.class, intent).setup().get();
		exchange.findViewById(R.id.add_btn).performClick();
		exchange.findViewById(R.id.add_btn).performClick();
		// Two clicks raise the quantity from 1 to 3. At 200 points each that totals 3 × 200 = 600
		// points, and 3 vouchers.
		assertEquals("600分", ((TextView) exchange.findViewById(R.id.exchange_allpoints_tv)).getText().toString());
		assertEquals("3张", ((TextView) exchange.findViewById(R.id.exchange_allgjq_tv)).getText().toString());
		exchange.findViewById(R.id.title_rightBtn).performClick();
		// The page finishing is the sign that the exchange was accepted.
		idleUntil(() -> exchange.isFinishing());

		JSONObject profile = server.getStore().find("fgProfiles", "mobile", "13800000002");
		// Balances drop by the cost: 1000 − 600 = 400 points, and 5 − 3 = 2 vouchers.
		assertEquals("400", profile.getString("totalIntegral"));
		assertEquals("2", profile.getString("totalVouchers"));
		PointsForRecordActivity records = Robolectric.buildActivity(PointsForRecordActivity.class).setup().get();
		waitRows(records, R.id.ponitsfor_listview, 1);
		PointsForRecoredBean record = (PointsForRecoredBean) rows(records, R.id.ponitsfor_listview).getItem(0);
		assertEquals("移动电源 ×3", record.getIntegralExchangeTitle());
		assertEquals("600", record.getIntegralCost());
	}

	/** 礼品带图片地址：行里显示服务器上的这张图片 */
	@Test
	public void rewardRowShowsItsImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A small valid PNG is enough for the image loader to decode.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.getStore().putFile("upload/reward/1.png", png.toByteArray());
		server.getStore().find("fgRewards", "integralExchangeId", "1").put("image",
				"http://127.0.0.1:" + server.getPort() + "/upload/reward/1.png");
		Activity points = tab(R.id.radio_3, "application");
		waitRows(points, R.id.ponitsfor_listview, 2);
		ListView list = (ListView) points.findViewById(R.id.ponitsfor_listview);
		final ImageView image = (ImageView) rows(points, R.id.ponitsfor_listview).getView(0, null, list)
				.findViewById(R.id.pointsfor_img);
		// The loader sets the image asynchronously. A RoundedDrawable shows the download was
		// decoded and displayed through the rounded displayer, rather than a placeholder.
		idleUntil(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		assertTrue(image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	/** 还没兑换过：兑换记录为空列表 */
	@Test
	public void emptyExchangeRecordsListNothing() throws Exception {
		PointsForRecordActivity records = Robolectric.buildActivity(PointsForRecordActivity.class).setup().get();
		// An empty list gives no count change to wait for, so the test lets 1.5 seconds of
		// background work run before checking that no rows appeared.
		final long end = System.currentTimeMillis() + 1500;
		idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(0, rows(records, R.id.ponitsfor_listview).getCount());
	}

	/** 积分不足：不兑换，页面留着 */
	@Test
	public void exchangeOverBalanceIsRefused() throws Exception {
		Activity points = tab(R.id.radio_3, "application");
		waitRows(points, R.id.ponitsfor_listview, 2);
		Intent intent = new Intent(TestSupport.context(), ExChangeActivity.class);
		// Row 1 is passed straight in as the "bean" extra, without going through the row's button.
		intent.putExtra("bean", (PointsForBean) rows(points, R.id.ponitsfor_listview).getItem(1));
		ExChangeActivity exchange = Robolectric.buildActivity(ExChangeActivity.class, intent).setup().get();
		((EditText) exchange.findViewById(R.id.num_et)).setText("11");
		exchange.findViewById(R.id.title_rightBtn).performClick();
		// A condition that never holds lets any pending request run for the whole wait before the
		// checks below.
		idleUntil(() -> false);

		assertFalse(exchange.isFinishing());
		assertEquals("1000", server.getStore().find("fgProfiles", "mobile", "13800000002").getString("totalIntegral"));
		assertTrue(server.getStore().table("fgExchanges").isEmpty());
	}

	/** 我的 → 积分规则说明；通知公告 → 公告详情 */
	@Test
	public void mineShowsProfileRulesAndNotices() throws Exception {
		final Activity mine = tab(R.id.radio_4, "set");
		// The profile loads asynchronously. Waiting for the points field to read 1000 ensures it
		// has loaded before the other fields are read.
		idleUntil(() -> "1000".equals(((TextView) mine.findViewById(R.id.mypoints_tv)).getText().toString()));
		assertEquals("张三", ((TextView) mine.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("5", ((TextView) mine.findViewById(R.id.mygjq_tv)).getText().toString());
		assertEquals("13800000002", ((TextView) mine.findViewById(R.id.tvUserTel)).getText().toString());

		PointExchangeRulesActivity rules = Robolectric.buildActivity(PointExchangeRulesActivity.class).setup().get();
		waitRows(rules, R.id.populrize_listview, 2);

		FGNoticeActivity notices = Robolectric.buildActivity(FGNoticeActivity.class).setup().get();
		waitRows(notices, android.R.id.list, 2);
		FgNoticeBean first = (FgNoticeBean) rows(notices, android.R.id.list).getItem(0);
		assertEquals("积分规则调整", first.getTitle());
		ListView list = (ListView) notices.findViewById(android.R.id.list);
		// The item click carries the notice id as a string extra, which is checked next.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(notices).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("noticeId"));
		final FgNoticeIntroActivity intro = Robolectric.buildActivity(FgNoticeIntroActivity.class, intent).setup().get();
		// The body view with id 100 only exists once the notice text has loaded, so the wait is on
		// that view appearing.
		idleUntil(() -> intro.findViewById(100) != null);
		assertEquals("4G套餐升级每户积分由8分调为10分。", ((TextView) intro.findViewById(100)).getText().toString());
	}
}

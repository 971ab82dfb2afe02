/*
 * Tests the application-menu and "more" tabs of the main screen. Each test builds a fresh
 * HaoXinProjectActivity with a logged-in session against the stub server, clicks a tab, and reads
 * the embedded activity out of its LocalActivityManager. Navigation is checked through the
 * application shadow's queue of started intents, which next() takes one at a time. So every click
 * must start exactly one activity, or the later expectations fall out of step.
 */
package com.welvatra.hx.application;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.HaoXinProjectActivity;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.FGOperating.MainActivity;
import com.welvatra.hx.application.activity.ApplicationGroupActivity;
import com.welvatra.hx.application.activity.ApplicationGroupActivity2;
import com.welvatra.hx.application.activity.UnSendDataActivity;
import com.welvatra.hx.approval.activity.PalmApprovalActivity;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.activity.ContactGroupActivity;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.hx.contact.activity.ContactsActivity;
import com.welvatra.hx.contact.activity.GroupActivity;
import com.welvatra.hx.crms.customer.activity.CustomerGroupActivity;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.hx.crms.visit.activity.HistoryVisitActivity;
import com.welvatra.hx.crms.visit.activity.VisitExecuteActivity;
import com.welvatra.hx.crms.visit.activity.VisitList;
import com.welvatra.hx.crms.visit.activity.VisitPlanListActivity;
import com.welvatra.hx.data.activity.DataHistoryActivity;
import com.welvatra.hx.data.activity.DataUploadActivity;
import com.welvatra.hx.diary.activity.ReviewDiaryListActivity;
import com.welvatra.hx.diary.activity.ShareDiaryListActivity;
import com.welvatra.hx.diary.activity.WorkDiaryListActivity;
import com.welvatra.hx.feedback.SuggestionFeedbackActivity;
import com.welvatra.hx.filecabinet.activity.FileListActivity;
import com.welvatra.hx.fileassistant.activity.FileAssistantActivity;
import com.welvatra.hx.gpswork.activity.GpsAttendanceListActivity;
import com.welvatra.hx.haoxin.activity.HaoXinGroupActivity;
import com.welvatra.hx.information.activity.InfoListActivity;
import com.welvatra.hx.login.activity.TeLoginActivity;
import com.welvatra.hx.myagent.activity.MyAgentActivity;
import com.welvatra.hx.myagent.activity.MyAgentCYActivity;
import com.welvatra.hx.myagent.activity.MyAgentSQActivity;
import com.welvatra.hx.newdr.activity.NewDrActivity;
import com.welvatra.hx.newdr.activity.NewDrHistoryActivity;
import com.welvatra.hx.notice.NoticeActivity;
import com.welvatra.hx.onlinetest.activity.OnlineTestListActivity;
import com.welvatra.hx.outinfomation.activity.EmailSetActivity;
import com.welvatra.hx.payroll.activity.ExpenseAccountActivity;
import com.welvatra.hx.payroll.activity.PayrollListActivity;
import com.welvatra.hx.plugin.activity.PlugWebViewActivity;
import com.welvatra.hx.plugin.bean.PlugBean;
import com.welvatra.hx.postcome.activity.ComeActivity;
import com.welvatra.hx.postcome.activity.PostActivity;
import com.welvatra.hx.president.PresidentOfNewActivity;
import com.welvatra.hx.report.activity.ReportPalmApprovalActivity;
import com.welvatra.hx.task.activity.TabHostActivity;
import com.welvatra.hx.workplan.activity.PlanTypeListActivity;
import com.welvatra.hx.workplan.activity.WorkPlanListActivity;
import com.welvatra.hx.workring.activity.WorkRingActivity;
import com.welvatra.stub.StubServer;

/**
 * 应用（ApplicationGroupActivity）与更多（ApplicationGroupActivity2）：主界面的两个标签
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationGroupActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Every test gets its own stub server, user "2" session and is4G flag before any screen is
		// built, since all screens are created inside the tests.
		server = TestSupport.startServer();
		TestSupport.loginAs("2", "zhangsan");
		Constants.is4G = "Y";
	}

	@After
	public void tearDown() {
		// Stops the server even when the test fails, so the next test's startServer begins from a
		// fresh instance.
		server.stop();
	}

	/** 登录后的主界面，点开一个标签，返回其嵌入的界面 */
	private static Activity openTab(int tabId) {
		// setup runs the full create-start-resume path so the tab views exist before the click.
		// The embedded activity is looked up by the tab id as a string, and is null if the click
		// embedded nothing.
		HaoXinProjectActivity main = Robolectric.buildActivity(HaoXinProjectActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		return main.getLocalActivityManager().getActivity(String.valueOf(tabId));
	}

	/**
	 * Takes the oldest unread started intent from the application shadow, or null when none is
	 * left. Reading from the application rather than one activity means starts made by the
	 * embedded tab activity are seen too.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// 应用菜单的每一行打开其界面
	@Test
	public void everyMenuRowOpensItsScreen() {
		ApplicationGroupActivity menu = (ApplicationGroupActivity) openTab(R.id.tab_application);
		// Each row pairs a clickable view id in the application menu with the activity class its
		// click must start.
		Object[][] rows = { { R.id.application_group_information_layout, InfoListActivity.class },
				{ R.id.application_group_announcement_layout, NoticeActivity.class },
				{ R.id.application_group_file_layout, FileListActivity.class },
				{ R.id.application_group_outinformation_layout, EmailSetActivity.class },
				{ R.id.post_message, PostActivity.class }, { R.id.incoming_message, ComeActivity.class },
				{ R.id.application_group_judgment_layout, ContactGroupActivity.class },
				{ R.id.application_group_sign_layout, GpsAttendanceListActivity.class },
				{ R.id.application_group_daily_layout, WorkDiaryListActivity.class },
				{ R.id.application_group_dailydp_layout, ReviewDiaryListActivity.class },
				{ R.id.application_group_sharedaily_layout, ShareDiaryListActivity.class },
				{ R.id.application_group_dataUpload_layout, DataUploadActivity.class },
				{ R.id.application_group_dataHistory_layout, DataHistoryActivity.class },
				{ R.id.application_group_task_layout, TabHostActivity.class },
				{ R.id.workReLayout, PlanTypeListActivity.class }, { R.id.gzqReLayout, WorkRingActivity.class },
				{ R.id.wddbReLayout, MyAgentActivity.class }, { R.id.cylcRelayout, MyAgentSQActivity.class },
				{ R.id.sqlcRelayout, MyAgentCYActivity.class }, { R.id.zzspReLayout, PalmApprovalActivity.class },
				{ R.id.newDrReLayout, NewDrActivity.class }, { R.id.newDrRecordsReLayout, NewDrHistoryActivity.class },
				{ R.id.khbfReLayout, CustomerGroupActivity.class },
				{ R.id.application_group_crm_layout, CustomerListActivity.class },
				{ R.id.application_group_bfjh_layout, VisitPlanListActivity.class },
				{ R.id.application_group_bfzx_layout, VisitExecuteActivity.class },
				{ R.id.application_group_bfjl_layout, VisitList.class },
				{ R.id.application_group_lsjl_layout, HistoryVisitActivity.class },
				{ R.id.zxksReLayout, OnlineTestListActivity.class }, { R.id.yyptReLayout, MainActivity.class } };
		// If a click starts nothing, next() returns null and getComponent throws, so the test
		// fails at that row.
		for (Object[] row : rows) {
			menu.findViewById((Integer) row[0]).performClick();
			// Intents are compared by component class name, so extras passed to the screen are not
			// checked here.
			assertEquals(((Class<?>) row[1]).getName(), next().getComponent().getClassName());
		}
	}

	// “更多”页每一格打开其界面（意见箱、意见反馈、未发送数据都从这里进）
	@Test
	public void everyMoreCellOpensItsScreen() {
		// The "more" tab is read as ApplicationGroupActivity2; the cast fails if the tab embeds
		// another screen.
		ApplicationGroupActivity2 more = (ApplicationGroupActivity2) openTab(R.id.tab_more);
		GridView grid = (GridView) more.findViewById(R.id.ydGridView);
		// The expected screens are listed in adapter order: cell i must open screens[i].
		Class<?>[] screens = { NoticeActivity.class, WorkRingActivity.class, FileListActivity.class,
				ContactListActivity.class, ExpenseAccountActivity.class, PayrollListActivity.class,
				ReportPalmApprovalActivity.class, UnSendDataActivity.class, SuggestionFeedbackActivity.class,
				PresidentOfNewActivity.class, FileAssistantActivity.class, ContactsActivity.class,
				CustomerGroupActivity.class, PlanTypeListActivity.class, OnlineTestListActivity.class,
				CustomerListActivity.class, VisitPlanListActivity.class, VisitExecuteActivity.class, VisitList.class,
				HistoryVisitActivity.class, WorkPlanListActivity.class, GroupActivity.class, HaoXinGroupActivity.class };
		// Checking the cell count first makes an added or removed cell fail plainly, instead of
		// shifting every later comparison.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// The click passes a null view and uses the index for both position and id, so the
			// grid's item listener must not rely on the view argument.
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	// 主界面的应用页上两秒内连按两次返回（系统交给主界面）→ 提示再按一次退出 → 登录界面带 AppExit → 程序关闭
	@Test
	public void backTwiceExits() {
		// The host is built directly because back presses are dispatched to it rather than to the
		// embedded tab.
		HaoXinProjectActivity main = Robolectric.buildActivity(HaoXinProjectActivity.class).setup().get();
		main.findViewById(R.id.tab_application).performClick();
		// A back press is sent as a down event followed by an up event, the same pair the system
		// would deliver.
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(down);
		main.dispatchKeyEvent(up);
		// The first press only shows the toast: the host does not finish and no activity is
		// started, so next() is null.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertNull(next());

		// The second press follows right away, inside the two-second window, so this time the
		// login screen is started.
		main.dispatchKeyEvent(down);
		main.dispatchKeyEvent(up);
		// The exit request travels on this intent to the login screen instead of the host
		// finishing by itself.
		Intent exit = next();
		assertEquals(TeLoginActivity.class.getName(), exit.getComponent().getClassName());
		// Building the login screen from that intent and seeing it finish at once shows the intent
		// carries the exit request the login screen acts on.
		assertTrue(Robolectric.buildActivity(TeLoginActivity.class, exit).setup().get().isFinishing());
	}

	// 点导入的插件 → 取模板数据写入插件目录的 data.js → PlugWebViewActivity 显示
	@Test
	public void pluginRowFetchesTemplateAndShowsIt() throws Exception {
		// A row written directly into tb_plug_forms is what the menu lists as an imported plugin.
		// Its template_name "salesReport" links it to the directory created below.
		DatabaseHelper.getInstance(TestSupport.context()).getWritableDatabase().execSQL(
				"insert into tb_plug_forms(primary_id, id, template_name, client_menu_name) values(?, ?, ?, ?)",
				new Object[] { "p1", "1", "salesReport", "销售日报" });
		// The plugin directory is created under SAVE_IMAGE_PATH before the click, and data.js is
		// read back from it afterwards.
		File dir = new File(Constants.SAVE_IMAGE_PATH + "salesReport");
		dir.mkdirs();
		ApplicationGroupActivity menu = (ApplicationGroupActivity) openTab(R.id.tab_application);
		ListView plugins = (ListView) menu.findViewById(R.id.lv_list);
		// Exactly one row shows the menu lists the inserted plugin and nothing else.
		assertEquals(1, plugins.getAdapter().getCount());

		plugins.performItemClick(null, 0, 0);
		// The click fetches template data in the background. peekNextStartedActivity only looks,
		// leaving the intent queued for next() to take.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent shown = next();
		assertEquals(PlugWebViewActivity.class.getName(), shown.getComponent().getClassName());
		// The PlugBean passed as the "bean" extra must carry the same template name as the
		// inserted row.
		assertEquals("salesReport", ((PlugBean) shown.getSerializableExtra("bean")).getTemplateName());
		String data = new String(Files.readAllBytes(new File(dir, "data.js").toPath()), "UTF-8");
		// The written data.js must hold the template data the stub server returned for the plugin.
		assertTrue(data.contains("华东"));
	}
}

/*
 * Tests work plans under Robolectric against a stub server. The plan type screen hosts one
 * embedded activity per tab, found by its local activity id. Each embedded activity's list shows
 * either three plan types or the plans of the chosen type, and helpers tell the two apart by the
 * list's unwrapped adapter class. The build screen is driven by faking each picker's result. A
 * small ContentProvider and registered input streams supply a file path and contents when
 * attachments are picked. Tests read or clear the server's store to check what was saved or to
 * empty a type.
 */
package com.welvatra.hx.workplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.hx.workplan.activity.BuildPlanActivity;
import com.welvatra.hx.workplan.activity.PlanTypeListActivity;
import com.welvatra.hx.workplan.activity.WorkPlanDetailActivity;
import com.welvatra.hx.workplan.activity.WorkPlanListActivity;
import com.welvatra.hx.workplan.adapter.PlanTypeAdapter;
import com.welvatra.hx.workplan.adapter.WorkPlanAdapter;
import com.welvatra.hx.workplan.bean.WorkPlanBean;
import com.welvatra.stub.StubServer;

/**
 * 工作计划：按分类列出个人/部门计划、计划详情、新建计划
 */
@RunWith(RobolectricTestRunner.class)
public class WorkPlanTest {
	/**
	 * Its plans table is read to check saved plans and cleared to make refreshes return nothing.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loginAs("2", "zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ListView planList(Activity embedded) {
		// The embedded activities and WorkPlanListActivity all use this same list id.
		return (ListView) embedded.findViewById(R.id.workplanlist);
	}

	/** 列表的数据适配器（RefreshListView 有一个表头） */
	private static ListAdapter data(ListView list) {
		// Unwrapping HeaderViewListAdapter makes counts and items exclude the header; an adapter
		// without a header is returned unchanged.
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** 点分类（第 index 个）→ 等该类计划列出 */
	private static void openType(final Activity embedded, int index) throws Exception {
		// Three types must be listed before a click is made.
		TestSupport.idleUntil(() -> data(planList(embedded)).getCount() == 3);
		ListView list = planList(embedded);
		// index + 1 because position 0 is the header row, so index 1 clicks the second type.
		list.performItemClick(null, index + 1, 0);
		// The switch to WorkPlanAdapter is the sign that the plans of that type have loaded.
		TestSupport.idleUntil(() -> data(planList(embedded)) instanceof WorkPlanAdapter);
	}

	/** 点没有计划的分类（日计划）→ 提示暂无，仍是分类列表 */
	private static void openEmptyType(final Activity embedded) throws Exception {
		TestSupport.idleUntil(() -> data(planList(embedded)).getCount() == 3);
		// The toast count is taken before the click, so the wait detects only a new toast.
		final int shown = ShadowToast.shownToastCount();
		// Position 1 is the first type after the header, and it has no plans.
		planList(embedded).performItemClick(null, 1, 0);
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("暂无日计划", ShadowToast.getTextOfLatestToast());
		// With nothing to show, the list keeps the type adapter.
		assertTrue(data(planList(embedded)) instanceof PlanTypeAdapter);
	}

	// 个人计划按分类列出；切到部门计划，列出本部门的；没有计划的分类提示暂无
	@Test
	public void personalAndDepartmentPlansByType() throws Exception {
		PlanTypeListActivity activity = Robolectric.buildActivity(PlanTypeListActivity.class).setup().get();
		// contact_organize is the id of the personal tab's embedded activity; contact_attention is
		// the department tab's.
		Activity personal = activity.getLocalActivityManager().getActivity("contact_organize");
		// Runs first, while the type list is still shown, because openType then replaces it with
		// plans.
		openEmptyType(personal);
		openType(personal, 1);
		ListAdapter plans = data(planList(personal));
		assertEquals(1, plans.getCount());
		assertEquals("第50周工作计划", ((TextView) plans.getView(0, null, planList(personal)).findViewById(R.id.plan_name_tx)).getText().toString());

		// Switching tabs creates or shows the department embedded activity before it is looked up.
		activity.findViewById(R.id.departmentPlan).performClick();
		Activity department = activity.getLocalActivityManager().getActivity("contact_attention");
		openEmptyType(department);
		openType(department, 2);
		plans = data(planList(department));
		assertEquals(1, plans.getCount());
		assertEquals("市场部12月计划", ((TextView) plans.getView(0, null, planList(department)).findViewById(R.id.plan_name_tx)).getText().toString());

		// 返回键回到分类列表，计划页不关闭
		department.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both key down and key up are sent; back returns the list to the types and finishes
		// neither activity.
		department.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(data(planList(department)) instanceof PlanTypeAdapter);
		assertFalse(department.isFinishing());
		assertFalse(activity.isFinishing());
	}

	// 点计划 → 详情：各字段与附件
	@Test
	public void planDetailShowsFieldsAndAttachments() throws Exception {
		PlanTypeListActivity activity = Robolectric.buildActivity(PlanTypeListActivity.class).setup().get();
		Activity personal = activity.getLocalActivityManager().getActivity("contact_organize");
		openType(personal, 1);
		// Position 1 is the first plan after the header.
		planList(personal).performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The detail may be started through the parent or through the embedded activity, so both
		// shadows are checked.
		if (intent == null) {
			intent = shadowOf(personal).getNextStartedActivity();
		}
		final WorkPlanDetailActivity detail = Robolectric.buildActivity(WorkPlanDetailActivity.class, intent).setup().get();
		// The detail fetches its content, and an empty plan name means it has not arrived yet.
		TestSupport.idleUntil(() -> !"".equals(((TextView) detail.findViewById(R.id.plan_name_tv)).getText().toString()));
		assertEquals("第50周工作计划", text(detail, R.id.plan_name_tv));
		assertEquals("周计划", text(detail, R.id.plan_type_tv));
		assertEquals("市场部", text(detail, R.id.fbfw_tx));
		assertEquals("李四", text(detail, R.id.cyr_tx));
		assertEquals("张三", text(detail, R.id.fzr_tx));
		assertEquals("完成三家客户回访，提交周报", text(detail, R.id.plan_content_tv));
		// The plan has one attachment, shown in the image grid.
		assertEquals(1, ((GridView) detail.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());
	}

	// 计划页下拉刷新时该类计划已在别处删除：提示暂无，原列表仍可点开
	@Test
	public void refreshWithNoPlansLeftKeepsListOpenable() throws Exception {
		PlanTypeListActivity activity = Robolectric.buildActivity(PlanTypeListActivity.class).setup().get();
		Activity personal = activity.getLocalActivityManager().getActivity("contact_organize");
		openType(personal, 1);
		activity.findViewById(R.id.departmentPlan).performClick();
		Activity department = activity.getLocalActivityManager().getActivity("contact_attention");
		openType(department, 2);
		// With the table empty, every refresh comes back with no plans.
		server.getStore().table("plans").clear();
		for (Activity embedded : new Activity[] { personal, department }) {
			final int shown = ShadowToast.shownToastCount();
			((RefreshListView.IOnRefreshListener) embedded).OnRefresh();
			TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown);
			// After the empty refresh's toast, the plan rows loaded earlier are still clickable
			// and still open the detail.
			planList(embedded).performItemClick(null, 1, 0);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(embedded).getNextStartedActivity();
			}
			assertEquals(WorkPlanDetailActivity.class.getName(), intent.getComponent().getClassName());
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a picker result carrying a PersonBean under sendPerson; ids are comma-terminated
	 * strings, as in the picks table.
	 */
	private static Intent person(String userIds, String groupIds, String name) {
		PersonBean bean = new PersonBean();
		bean.setUserId(userIds);
		bean.setGroupId(groupIds);
		bean.setName(name);
		return new Intent().putExtra("sendPerson", bean);
	}

	/** 点参与人打开选人树：办公室 → 市场部 → 勾选李四，确定，结果交回 build */
	private static void pickParticipant(BuildPlanActivity build) {
		build.findViewById(R.id.cyr_add_button).performClick();
		Intent treeIntent = shadowOf(build).getNextStartedActivityForResult().intent;
		ContactPersonTreeActicity tree = Robolectric.buildActivity(ContactPersonTreeActicity.class, treeIntent).setup().get();
		ListView listView = (ListView) tree.findViewById(R.id.contactTreeListView);
		// The view from getView is passed as the clicked view, so each click uses a row built for
		// the list's current contents.
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		int lisi = 0;
		// Scans forward for the person; if the name is missing, the loop runs past the end and
		// throws.
		while (!"李四".equals(((PersonBean) listView.getAdapter().getItem(lisi)).getName())) {
			lisi++;
		}
		listView.getAdapter().getView(lisi, null, listView).findViewById(R.id.cb_selected_person).performClick();
		tree.findViewById(R.id.title_rightBtn).performClick();
		// The tree's result code and Intent are handed to build as the participant pick.
		shadowOf(build).receiveResult(treeIntent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
	}

	// 通讯录更新后，我的计划 → 新建：名称、类型、人员、日期、内容 → 提交后保存并列出；缺参与人时不提交
	@Test
	public void buildPlanSavedAndListed() throws Exception {
		// Contacts are synced first so the person tree has data.
		TestSupport.syncContacts();
		final WorkPlanListActivity list = Robolectric.buildActivity(WorkPlanListActivity.class).setup().get();
		// The user starts with one plan.
		TestSupport.idleUntil(() -> data(planList(list)).getCount() == 1);
		list.findViewById(R.id.title_rightBtn).performClick();
		Intent buildIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		BuildPlanActivity build = Robolectric.buildActivity(BuildPlanActivity.class, buildIntent).setup().get();
		((EditText) build.findViewById(R.id.plan_name_et)).setText("第51周工作计划");
		((Spinner) build.findViewById(R.id.plan_type_spinner)).setSelection(1);
		// Idling lets the spinner's selection reach build; selection 1 is saved as typeId 2.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int[] buttons = { R.id.fb_add_button, R.id.fzr_add_button, R.id.psleader_add_button };
		// Each row gives user ids, group ids and a name for the button at the same index, and each
		// result is fed back with code 1.
		String[][] picks = { { "", "11,", "市场部" }, { "2,", "", "张三" }, { "1,", "", "管理员" } };
		for (int i = 0; i < buttons.length; i++) {
			build.findViewById(buttons[i]).performClick();
			shadowOf(build).receiveResult(shadowOf(build).getNextStartedActivityForResult().intent, 1,
					person(picks[i][0], picks[i][1], picks[i][2]));
		}
		((TextView) build.findViewById(R.id.plan_starttime_tx)).setText("2026-12-14");
		((TextView) build.findViewById(R.id.plan_endtime_tx)).setText("2026-12-20");
		((EditText) build.findViewById(R.id.plan_content_et)).setText("年终总结");
		build.findViewById(R.id.title_rightBtn).performClick();
		assertEquals("请选择参与人", ShadowToast.getTextOfLatestToast());
		// Without a participant, submit shows a toast and the store still holds its three plans.
		assertEquals(3, server.getStore().table("plans").size());

		pickParticipant(build);
		build.findViewById(R.id.title_rightBtn).performClick();
		TestSupport.idleUntil(() -> build.isFinishing());
		List<JSONObject> mine = server.getStore().findAll("plans", "planName", "第51周工作计划");
		assertEquals(1, mine.size());
		// typeId follows the spinner selection, creatorId the logged-in user, and workCandidate
		// the participant chosen in the tree.
		assertEquals("2", mine.get(0).optString("typeId"));
		assertEquals("2", mine.get(0).optString("creatorId"));
		assertEquals("3", mine.get(0).optString("workCandidate"));

		// Passing build's result back makes the list reload, now with two plans.
		shadowOf(list).receiveResult(buildIntent, shadowOf(build).getResultCode(), null);
		TestSupport.idleUntil(() -> data(planList(list)).getCount() == 2);
		assertEquals(2, data(planList(list)).getCount());
	}

	/** 添加附件 → 第 option 项（1 选择图片，2 其他文件），选取结果为 uri */
	private static void pickAttachment(BuildPlanActivity build, int option, Uri uri) {
		build.findViewById(R.id.dataAddAttachmentBtn).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.attachmentOperateList);
		// The option is passed as both position and id of the menu row.
		menu.performItemClick(null, option, option);
		Intent pick = shadowOf(build).getNextStartedActivityForResult().intent;
		// The pick returns RESULT_OK with the uri as its data.
		shadowOf(build).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** 文件管理器：内容地址只给出缓存目录下该文件的路径（_data） */
	public static class FileManagerProvider extends ContentProvider {
		private File file(Uri uri) {
			// getLastPathSegment decodes the segment, so an encoded %25 turns back into a literal
			// % in the file name.
			return new File(getContext().getCacheDir(), uri.getLastPathSegment());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Returns a single _data row whatever projection, selection or sort order is asked
			// for.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { file(uri).getAbsolutePath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// No other operation is supported; these methods return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// 新建计划的附件：文件管理器给出的文档路径照原样使用（文件名带 %），预览它而无应用可打开时提示；图库只给出没有文件路径的地址时不加入，页面不崩溃
	@Test
	public void attachmentsPickedByPathOrWithoutOne() throws Exception {
		final WorkPlanListActivity list = Robolectric.buildActivity(WorkPlanListActivity.class).setup().get();
		TestSupport.idleUntil(() -> data(planList(list)).getCount() == 1);
		list.findViewById(R.id.title_rightBtn).performClick();
		BuildPlanActivity build = Robolectric.buildActivity(BuildPlanActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		GridView grid = (GridView) build.findViewById(R.id.imagegroud);

		// The % in the name checks that the path is used as given and not decoded a second time.
		File doc = new File(TestSupport.context().getCacheDir(), "完成率100%.doc");
		FileOutputStream out = new FileOutputStream(doc);
		out.write("本周完成三家客户回访".getBytes("UTF-8"));
		out.close();
		// Registers the provider under the authority filemanager, so resolver queries on docUri
		// reach it.
		Robolectric.setupContentProvider(FileManagerProvider.class, "filemanager");
		// Uri.encode turns % into %25, which the provider decodes back to the file's real name.
		Uri docUri = Uri.parse("content://filemanager/" + Uri.encode(doc.getName()));
		// The registered stream lets the document be opened through the resolver.
		shadowOf(build.getContentResolver()).registerInputStream(docUri, new FileInputStream(doc));
		pickAttachment(build, 2, docUri);
		// The document gives a usable path, so the grid gains one item.
		assertEquals(1, grid.getAdapter().getCount());

		// This media-documents address gives no file path, so nothing is added and build stays
		// open.
		pickAttachment(build, 1, Uri.parse("content://com.android.providers.media.documents/document/image%3A12"));
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(build.isFinishing());

		// 预览这个本地附件而没有能打开它的应用：提示缺少工具软件，页面不崩溃
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Clicking the attachment opens the operate menu, whose first item previews the file.
		grid.performItemClick(null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.attachmentOperateList)).performItemClick(null, 0, 0);
		// With no handler available, build shows this alert message instead of crashing.
		assertEquals("文件打开失败，缺少工具软件，请先安装指定办公软件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

/*
 * Drives attendance through its screens against the stub server: the shift list, the per-shift
 * check-in screen with location and photo, the refusal paths, and the history screen with its
 * local cache. Every test starts from a logged-in user, with external storage reported as mounted
 * for the photo steps. GpsWorkTestSupport supplies the navigation and camera steps. Assertions
 * read both the server's duties table and local stores (GpsWorkService, UnSendDb), since a
 * check-in is recorded in both places.
 */
package com.welvatra.hx.gpswork;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowEnvironment;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.application.bean.UnSendBean;
import com.welvatra.hx.application.service.UnSendDb;
import com.welvatra.hx.data.DataTestSupport;
import com.welvatra.hx.gpswork.activity.GpsAttendanceListActivity;
import com.welvatra.hx.gpswork.activity.GpsWorkAttendanceActivity;
import com.welvatra.hx.gpswork.activity.GpsWorkHistoryActivity;
import com.welvatra.hx.gpswork.pojo.GpsAttendanceBean;
import com.welvatra.hx.gpswork.pojo.GpsWorkBean;
import com.welvatra.hx.gpswork.service.GpsWorkService;
import com.welvatra.stub.StubServer;

/**
 * 签到：班次列表、定位拍照签到、考勤历史
 */
@RunWith(RobolectricTestRunner.class)
public class GpsWorkAttendanceActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		DataTestSupport.loginZhangsan();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 列出本单位的考勤班次；点一个班次打开手机考勤，显示其签到、签退时段
	@Test
	public void shiftsListedAndOpened() throws Exception {
		GpsAttendanceListActivity shifts = GpsWorkTestSupport.openShifts();
		ListView list = (ListView) shifts.findViewById(R.id.history_lv1);
		// The stub returns two shifts. The name is checked on the bean for row 0 and on the
		// rendered view for row 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("白班", ((GpsAttendanceBean) list.getAdapter().getItem(0)).getSectionName());
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.history_item_time_tv1);
		assertEquals("夜班", name.getText().toString());

		// Position 0 is the day shift. Its sign-in and sign-out windows fill the two labels.
		GpsWorkAttendanceActivity attendance = GpsWorkTestSupport.openAttendance(shifts, 0);
		assertEquals("签到时间：07:30~09:00", ((TextView) attendance.findViewById(R.id.onWorkView)).getText().toString());
		assertEquals("签退时间：18:00~21:00", ((TextView) attendance.findViewById(R.id.offWorkView)).getText().toString());
	}

	// 定位；不拍照签退（登录所得设置 photograph "0"）→ 登记到服务器，不带照片；拍照、签到 → 照片与登记（经纬度、地址）
	// 存到服务器，只登记一次；本地记为已发送
	@Test
	public void signInWithPhotoIsSaved() throws Exception {
		// Sets a fixed location fix. The address is reverse-geocoded from it and awaited through
		// the position label.
		DataTestSupport.locateAt(36.6617, 117.0197);
		final GpsWorkAttendanceActivity attendance = GpsWorkTestSupport.openAttendance(GpsWorkTestSupport.openShifts(), 0);
		final TextView position = (TextView) attendance.findViewById(R.id.tv_position1);
		idleUntil(() -> position.getText().toString().contains("济南"));
		assertEquals("位置:济南市历下区泺源大街", position.getText().toString());

		attendance.findViewById(R.id.offWorkBtn).performClick();
		// A local record appears once a request has been handled, so the growing size of
		// gpsLocationRecord() is the wait signal for each tap.
		final GpsWorkService local = new GpsWorkService(attendance);
		idleUntil(() -> local.gpsLocationRecord().size() > 0);
		// Index 2: the store already holds two duties for user 2, the same two that the refusal
		// tests count. This sign-out is therefore the third entry, with inOffFlag 2 and an empty
		// fileId.
		JSONObject signOut = server.getStore().findAll("duties", "userId", "2").get(2);
		assertEquals("2", signOut.getString("inOffFlag"));
		assertEquals("", signOut.getString("fileId"));

		GpsWorkTestSupport.takePhoto(attendance);
		attendance.findViewById(R.id.goWorkBtn).performClick();
		idleUntil(() -> local.gpsLocationRecord().size() > 1);

		List<JSONObject> duties = server.getStore().findAll("duties", "userId", "2");
		// Four entries are the two seeded duties, the sign-out and one sign-in. So the photo
		// upload did not create a second duty.
		assertEquals(4, duties.size());
		JSONObject duty = duties.get(3);
		assertEquals("1", duty.getString("inOffFlag"));
		assertEquals("白班", duty.getString("sectionName"));
		// Coordinates are checked by prefix, since the stored strings may carry more digits.
		assertTrue(duty.getString("latitude").startsWith("36.66"));
		assertTrue(duty.getString("longitude").startsWith("117.01"));
		assertEquals("山东省济南市历下区泺源大街", duty.getString("address"));
		// The duty's fileId links it to the uploaded photo in the files table.
		JSONObject photo = server.getStore().find("files", "fileId", duty.getString("fileId"));
		assertEquals("gps_path", photo.getString("pathKey"));

		GpsWorkBean record = local.gpsLocationRecord().get(1);
		// Local record 1 is the sign-in, and sendState 1 marks it as sent. The latitude is cut to
		// three decimals, not rounded: 36.6617 becomes 36.661.
		assertEquals("1", record.getSendState());
		assertEquals("36.661", record.getLatitude());
	}

	// 规则：签到须先拍照；服务器拒收（code 1）→ 本地存为未发送并进入上传助手
	@Test
	public void signInNeedsPhotoAndRefusedOneIsQueued() throws Exception {
		// Section 99 is a shift the stub doesn't know, used to make the server refuse. The screen
		// is built directly from an intent, without the shift list.
		GpsAttendanceBean unknown = new GpsAttendanceBean();
		unknown.setSectionId("99");
		unknown.setSectionName("临时班");
		final GpsWorkAttendanceActivity attendance = Robolectric.buildActivity(GpsWorkAttendanceActivity.class,
				new Intent(TestSupport.context(), GpsWorkAttendanceActivity.class).putExtra("gpsAttendanceBean", unknown))
				.setup().get();
		attendance.findViewById(R.id.goWorkBtn).performClick();
		// Without a photo, the tap only shows this toast. It is checked synchronously because no
		// request is made.
		assertEquals("请先拍照再签到", ShadowToast.getTextOfLatestToast());

		GpsWorkTestSupport.takePhoto(attendance);
		attendance.findViewById(R.id.goWorkBtn).performClick();
		final UnSendDb unSendDb = new UnSendDb(attendance);
		// The refused record is queued for the upload helper, and the test waits for that queue
		// entry.
		idleUntil(() -> unSendDb.queryMessgeOrderByTime().size() > 0);

		List<UnSendBean> queued = unSendDb.queryMessgeOrderByTime();
		assertEquals(1, queued.size());
		// The queue entry names the local table and row id. The record is loaded with that id to
		// confirm sendState 0.
		assertEquals("tb_gps_location", queued.get(0).getTableName());
		assertEquals("zhangsan的签到记录", queued.get(0).getMsgTitle());
		GpsWorkBean record = new GpsWorkService(attendance).queryGpsRecordById(queued.get(0).getMsgId());
		assertEquals("0", record.getSendState());
		// There are still only the two seeded duties, so the refused sign-in was not stored on the
		// server.
		assertEquals(2, server.getStore().findAll("duties", "userId", "2").size());
	}

	// 规则：不拍照签退被服务器拒绝（code 1）→ 签退按钮恢复可点，可以再签退
	@Test
	public void refusedSignOutCanBeRetried() throws Exception {
		GpsAttendanceBean unknown = new GpsAttendanceBean();
		unknown.setSectionId("99");
		unknown.setSectionName("临时班");
		GpsWorkAttendanceActivity attendance = Robolectric.buildActivity(GpsWorkAttendanceActivity.class,
				new Intent(TestSupport.context(), GpsWorkAttendanceActivity.class).putExtra("gpsAttendanceBean", unknown))
				.setup().get();
		final View offWork = attendance.findViewById(R.id.offWorkBtn);
		offWork.performClick();
		// Clickability turns false right after the tap and comes back once the refusal arrives.
		// The retry depends on that reset.
		assertFalse(offWork.isClickable());
		idleUntil(() -> offWork.isClickable());
		assertTrue(offWork.isClickable());
		// The refused sign-out adds nothing to the server store.
		assertEquals(2, server.getStore().findAll("duties", "userId", "2").size());
	}

	/** 手机考勤的“历史”打开的考勤历史，等记录取回 */
	private static ListView history(Intent intent) throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(GpsWorkHistoryActivity.class, intent).setup().get()
				.findViewById(R.id.history_lv);
		// Waits for a non-empty list, so this helper only suits histories that have at least one
		// record.
		idleUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	// 手机考勤的“历史”打开该班次的考勤历史：取回服务器记录，只列该班次、本人的；再次打开时先显示已存的记录
	@Test
	public void historyFetchedAndCached() throws Exception {
		// Adds one night-shift duty (section 2) for user 2, so the night-shift history lists
		// exactly that one row.
		server.getStore().table("duties").add(new JSONObject().put("registerId", "961").put("userId", "2")
				.put("sectionId", "2").put("sectionName", "夜班").put("registerDate", "2026-12-13 21:00:00").put("regFlag", "1"));
		GpsAttendanceListActivity shifts = GpsWorkTestSupport.openShifts();
		GpsWorkTestSupport.openAttendance(shifts, 1).findViewById(R.id.title_rightBtn).performClick();
		// The history intent is started from the attendance screen and read here from the
		// application's started-activity queue.
		assertEquals(1, history(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getAdapter().getCount());

		GpsWorkAttendanceActivity attendance = GpsWorkTestSupport.openAttendance(shifts, 0);
		attendance.findViewById(R.id.title_rightBtn).performClick();
		Intent intent = shadowOf(attendance).getNextStartedActivity();
		assertEquals(GpsWorkHistoryActivity.class.getName(), intent.getComponent().getClassName());
		// The day shift's id 1 and name travel as extras, and the history filters by them.
		assertEquals("1", intent.getStringExtra("dutyTypeId"));
		assertEquals("白班", intent.getStringExtra("dutyTypeName"));

		ListView list = history(intent);
		// Two day-shift rows for user 2 are listed. The night-shift duty added above is left out.
		assertEquals(2, list.getAdapter().getCount());
		TextView state = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.history_item_location_tv);
		assertEquals("早退", state.getText().toString());

		// With the server stopped, the reopened screen can only show rows saved by the previous
		// fetch.
		server.stop();
		GpsWorkHistoryActivity again = Robolectric.buildActivity(GpsWorkHistoryActivity.class, intent).setup().get();
		ListView cached = (ListView) again.findViewById(R.id.history_lv);
		assertEquals(2, cached.getAdapter().getCount());
		// Newest first: the 2026-12-14 record leads.
		assertEquals("2026-12-14 08:55:00", ((GpsWorkBean) cached.getAdapter().getItem(0)).getRegisterDate());
		// The same intent opened as user 3 lists nothing, so cached records are kept per user.
		TestSupport.loginAs("3", "lisi");
		ListView others = (ListView) Robolectric.buildActivity(GpsWorkHistoryActivity.class, intent).setup().get()
				.findViewById(R.id.history_lv);
		assertEquals(0, others.getAdapter().getCount());
		// The server is restarted so that tearDown has a running server to stop.
		server = TestSupport.startServer();
	}
}

/*
 * Tests the upload helper screen, which resends records that were queued after a failed send.
 * Records are queued in two ways: by driving DataUploadActivity while the stub server is stopped,
 * and by saving a sign-in record through GpsWorkService and adding its UnSendBean directly. Each
 * test then opens UnSendDataActivity and clicks row upload buttons. It waits for the UnSendDb
 * queue or the list to shrink, then checks the stub store and the local send state.
 */
package com.welvatra.hx.application;

import static com.welvatra.hx.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.application.activity.UnSendDataActivity;
import com.welvatra.hx.application.bean.UnSendBean;
import com.welvatra.hx.application.service.UnSendDb;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.data.DataTestSupport;
import com.welvatra.hx.data.activity.DataHistoryActivity;
import com.welvatra.hx.data.activity.DataUploadActivity;
import com.welvatra.hx.data.db.DataUploadDb;
import com.welvatra.hx.gpswork.pojo.GpsWorkBean;
import com.welvatra.hx.gpswork.service.GpsWorkService;
import com.welvatra.stub.StubServer;

/**
 * 上传助手：发送失败存下的记录逐条重发，成功后移出队列
 */
@RunWith(RobolectricTestRunner.class)
public class UnSendDataActivityTest {
	/**
	 * Replaced inside tests whenever the server is restarted; tearDown stops whichever instance is
	 * current.
	 */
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

	/** 数据上传界面：选“客户投诉”类型、写上报、加一张相册照片，服务器连不上 → 存为未发送并进入上传助手 */
	private String queueDataReport() throws Exception {
		// Stopping the server makes the submit fail, and that failure is what puts the report into
		// the unsent queue.
		server.stop();
		final DataUploadActivity upload = Robolectric.buildActivity(DataUploadActivity.class,
				new Intent(TestSupport.context(), DataUploadActivity.class)).setup().get();
		((EditText) upload.findViewById(R.id.dataTitleText)).setText("门店客流");
		((EditText) upload.findViewById(R.id.dataContentText)).setText("本周客流增加两成");
		((EditText) upload.findViewById(R.id.dataAddressText)).setText("北京市东城区王府井大街");
		((Spinner) upload.findViewById(R.id.spinnerUploadType)).setSelection(2);
		// The picked photo is a real file in the cache's DCIM folder, so the report carries an
		// attachment with a local path.
		File photo = DataTestSupport.photo(new File(TestSupport.context().getCacheDir(), "DCIM/shop.jpg"));
		upload.findViewById(R.id.uploadPhoto).performClick();
		// The photo picker is answered by hand: the intent the button started is fed back with
		// RESULT_OK and a file URI.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		upload.findViewById(R.id.title_rightBtn).performClick();
		// The upload screen finishing marks the failed submit as handled and queued.
		idleUntil(() -> upload.isFinishing());
		// A new StubServer is started instead of reusing the stopped one, and startServer rewrites
		// the address preference to its port.
		server = TestSupport.startServer();
		// The report is the first row by time because it is queued before any other record in each
		// test that calls this.
		return new UnSendDb(upload).queryMessgeOrderByTime().get(0).getMsgId();
	}

	/** 像考勤照片上传被拒时那样存下一条考勤记录并排队 */
	private String queueSignIn() throws Exception {
		// The photo lives under SAVE_IMAGE_PATH, so startServer must already have set that path.
		File photo = DataTestSupport.photo(new File(Constants.SAVE_IMAGE_PATH + "20261215_083000.jpg"));
		GpsWorkBean bean = new GpsWorkBean();
		bean.setFlag("1");
		bean.setLatitude("36.6617");
		bean.setLongitude("117.0197");
		bean.setLocTime("2026-12-15");
		bean.setImagePath(photo.getPath());
		// Send state "0" marks the record as unsent; the tests expect "1" after a successful
		// resend.
		bean.setSendState("0");
		String id = new GpsWorkService(TestSupport.context()).saveGpsLocation(bean);
		// The queue entry's table name "tb_gps_location" tells the resend which local table the
		// record id belongs to.
		queue(id, "zhangsan的签到记录", "2026-12-15", "tb_gps_location");
		return id;
	}

	private static void queue(String msgId, String title, String time, String tableName) {
		UnSendBean unSend = new UnSendBean();
		unSend.setMsgId(msgId);
		unSend.setMsgTitle(title);
		unSend.setMsgSendTime(time);
		unSend.setTableName(tableName);
		new UnSendDb(TestSupport.context()).saveUnSendData(unSend);
	}

	/** 第二个应用菜单的上传助手一格打开的界面（不带参数） */
	private static UnSendDataActivity open() {
		// Built with a plain intent and no extras, as the menu cell opens it.
		return Robolectric.buildActivity(UnSendDataActivity.class, new Intent(TestSupport.context(), UnSendDataActivity.class))
				.setup().get();
	}

	/** 通知栏里有失败的提示 */
	private static boolean failureShown(NotificationManager notifications) {
		// Scans every posted notification for a title containing the failure text. String.valueOf
		// turns a missing title into "null" instead of throwing.
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("失败")) {
				return true;
			}
		}
		return false;
	}

	/** 上传历史的行数（不含刷新头、尾） */
	private static int rows(ListView list) {
		// Header and footer views count toward getCount, so they are subtracted to get data rows
		// only.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 点列表第 position 行的上传按钮 */
	private static void upload(ListView list, int position) {
		// Builds the row view afresh through the adapter and clicks its button. This only works if
		// getView attaches the click listener itself.
		list.getAdapter().getView(position, null, list).findViewById(R.id.uploadBtn).performClick();
	}

	// 两条未发送记录；点上报那一行的上传 → 照片与上报（带所选类型）送到服务器，该行出列，本地记为已发送；
	// 上传历史只列它一次
	@Test
	public void queuedReportIsResentAndDequeued() throws Exception {
		String reportId = queueDataReport();
		queueSignIn();
		UnSendDataActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.unSendDataList);
		// Both queued records are listed, and row 0 is the data report queued first.
		assertEquals(2, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.unSendTitle);
		assertEquals("门店客流", title.getText().toString());

		upload(list, 0);
		// Clicking only the report row should drop the list from two rows to one.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		// The remaining row is the sign-in record, so only the clicked record left the queue.
		assertEquals("tb_gps_location", ((UnSendBean) list.getAdapter().getItem(0)).getTableName());

		JSONObject report = server.getStore().find("dataReports", "title", "门店客流");
		assertEquals("2", report.getString("userId"));
		assertEquals("本周客流增加两成", report.getString("content"));
		assertEquals("北京市东城区王府井大街", report.getString("address"));
		JSONArray attachments = report.getJSONArray("attachments");
		assertEquals(1, attachments.length());
		assertEquals("shop.jpg", attachments.getJSONObject(0).getString("fileName"));
		// Spinner position 2 chosen on the upload screen must reach the server as complaint type
		// id "3".
		assertEquals("3", report.getString("complainTypeId"));
		// "1" is the sent state, so the local report row was updated after the resend.
		assertEquals("1", new DataUploadDb(activity).queryDataReportById(reportId).getSendState());

		DataHistoryActivity history = Robolectric.buildActivity(DataHistoryActivity.class,
				new Intent(TestSupport.context(), DataHistoryActivity.class)).setup().get();
		final ListView reports = (ListView) history.findViewById(R.id.refreshListView);
		// Waits for more than one row and then expects exactly two, so a report listed twice would
		// fail here.
		idleUntil(() -> rows(reports) > 1);
		assertEquals(2, rows(reports));
	}

	// 规则：连点两行的上传，不等第一条答复 → 两条都出列，各自记为已发送
	@Test
	public void twoRecordsSentTogetherBothDequeued() throws Exception {
		String reportId = queueDataReport();
		String recordId = queueSignIn();
		UnSendDataActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.unSendDataList);
		final UnSendDb unSendDb = new UnSendDb(activity);
		// Both clicks happen before any idling, so the second upload starts while the first reply
		// is still pending.
		upload(list, 0);
		upload(list, 1);
		// Both rows must leave the queue, and each local table must record its own record as sent.
		idleUntil(() -> unSendDb.queryMessgeOrderByTime().isEmpty());
		assertEquals(0, unSendDb.queryMessgeOrderByTime().size());
		assertEquals("1", new DataUploadDb(activity).queryDataReportById(reportId).getSendState());
		assertEquals("1", new GpsWorkService(activity).queryGpsRecordById(recordId).getSendState());
	}

	// 规则：服务器连不上时记录留在队列；再次上传成功 → 考勤照片与位置补传，出列，本地记为已发送
	@Test
	public void signInStaysQueuedUntilResent() throws Exception {
		String recordId = queueSignIn();
		UnSendDataActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.unSendDataList);
		final UnSendDb unSendDb = new UnSendDb(activity);

		// With the server stopped, the resend fails and shows a failure notification while the
		// record stays queued.
		server.stop();
		upload(list, 0);
		final NotificationManager notifications = activity.getNotificationManager();
		idleUntil(() -> failureShown(notifications));
		assertTrue(failureShown(notifications));
		assertEquals(1, unSendDb.queryMessgeOrderByTime().size());

		// A new server on a new port; the same screen uploads again and must pick up the rewritten
		// address.
		server = TestSupport.startServer();
		upload(list, 0);
		idleUntil(() -> unSendDb.queryMessgeOrderByTime().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		List<JSONObject> locations = server.getStore().findAll("clientLocations", "userId", "2");
		assertEquals(1, locations.size());
		// The latitude is expected cut to three decimals: "36.6617" saved locally arrives as
		// "36.661".
		assertEquals("36.661", locations.get(0).getString("latitude"));
		assertEquals("山东省济南市历下区泺源大街", locations.get(0).getString("address"));
		// The location's fileId leads to a files row whose stored bytes must be non-empty, so the
		// photo itself was uploaded and not just its record.
		assertTrue(server.getStore().getFile(server.getStore()
				.find("files", "fileId", locations.get(0).getString("fileId")).getString("filePath")).length > 0);
		assertEquals("1", new GpsWorkService(activity).queryGpsRecordById(recordId).getSendState());
	}
}

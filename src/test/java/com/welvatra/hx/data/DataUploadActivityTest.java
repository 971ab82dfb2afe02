/*
 * Tests the data report screen opened without extras, logged in as user 2, against a fresh stub
 * server. fill sets title, content and type, then idles the looper. A submit either uploads the
 * attachment and report and stores the report locally as sent, or, with the server stopped, saves
 * it as unsent and queues it for the upload helper. Results are checked in the server store,
 * DataUploadDb and UnSendDb.
 */
package com.welvatra.hx.data;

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
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.application.bean.UnSendBean;
import com.welvatra.hx.application.service.UnSendDb;
import com.welvatra.hx.data.activity.DataUploadActivity;
import com.welvatra.hx.data.bean.DataUploadBean;
import com.welvatra.hx.data.db.DataUploadDb;
import com.welvatra.stub.StubServer;

/**
 * 数据上报：类型、文字、定位地址、附件 → 上传并上报；失败时存入上传助手
 */
@RunWith(RobolectricTestRunner.class)
public class DataUploadActivityTest {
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

	/** 应用菜单的数据上传一行打开的界面（不带参数） */
	private DataUploadActivity open() {
		return Robolectric.buildActivity(DataUploadActivity.class, new Intent(TestSupport.context(), DataUploadActivity.class))
				.setup().get();
	}

	private static void fill(DataUploadActivity upload, String title, String content, int typePosition) {
		((EditText) upload.findViewById(R.id.dataTitleText)).setText(title);
		((EditText) upload.findViewById(R.id.dataContentText)).setText(content);
		Spinner spinner = (Spinner) upload.findViewById(R.id.spinnerUploadType);
		spinner.setSelection(typePosition);
		// Idling runs posted work, including the spinner's selection callback, so the chosen type
		// applies before submit.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	// 定位得到地址，选类型、写标题内容、从相册加一张照片，提交 → 照片上传、上报保存在服务器，本地存为已发送
	@Test
	public void reportWithAddressAndPhotoIsUploaded() throws Exception {
		// The location is set before the screen opens; the address is filled later, so it is
		// polled.
		DataTestSupport.locateAt(36.6617, 117.0197);
		final DataUploadActivity upload = open();
		final EditText address = (EditText) upload.findViewById(R.id.dataAddressText);
		idleUntil(() -> address.getText().length() > 0);
		assertEquals("山东省济南市历下区泺源大街", address.getText().toString());

		fill(upload, "门店客流", "本周客流增加两成", 1);
		File photo = DataTestSupport.photo(new File(TestSupport.context().getCacheDir(), "DCIM/shop.jpg"));
		upload.findViewById(R.id.uploadPhoto).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returning RESULT_OK with a file Uri as the picker's result adds one image to the grid.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(1, ((GridView) upload.findViewById(R.id.imageChooseGrid)).getAdapter().getCount());

		upload.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> upload.isFinishing());
		assertTrue(upload.isFinishing());

		// Searching by title and expecting one match shows the report was saved once.
		List<JSONObject> reports = server.getStore().findAll("dataReports", "title", "门店客流");
		assertEquals(1, reports.size());
		JSONObject report = reports.get(0);
		assertEquals("2", report.getString("userId"));
		// Spinner position 1 maps to type id 2 from the list set at login.
		assertEquals("2", report.getString("complainTypeId"));
		assertEquals("本周客流增加两成", report.getString("content"));
		assertEquals("山东省济南市历下区泺源大街", report.getString("address"));
		JSONArray attachments = report.getJSONArray("attachments");
		assertEquals(1, attachments.length());
		assertEquals("shop.jpg", attachments.getJSONObject(0).getString("fileName"));
		// getFile returns the uploaded bytes; a non-empty array shows the photo itself reached the
		// server, not just its name.
		assertTrue(server.getStore().getFile(attachments.getJSONObject(0).getString("fileUrl")).length > 0);

		// 本地：未处理、已发送，带服务端 id 与附件
		List<DataUploadBean> local = new DataUploadDb(upload).queryDataOrderByTime("2", 0);
		assertEquals(1, local.size());
		assertEquals("门店客流", local.get(0).getTitle());
		// Send state "1" marks it sent, the local row carries the server's report id, and the
		// empty unsent queue shows nothing was queued.
		assertEquals("1", local.get(0).getSendState());
		assertEquals(report.getString("dataReportId"), local.get(0).getDataReportId());
		assertTrue(local.get(0).getAttachmentId().length() > 0);
		assertEquals(0, new UnSendDb(upload).queryMessgeOrderByTime().size());
	}

	// 规则：没有标题不提交；服务器连不上 → 记录存为未发送并进入上传助手
	@Test
	public void failedReportIsQueuedUnsent() throws Exception {
		final DataUploadActivity upload = open();
		fill(upload, "", "内容", 0);
		upload.findViewById(R.id.title_rightBtn).performClick();
		// An empty title blocks the submit, so the screen stays open.
		assertTrue(!upload.isFinishing());

		fill(upload, "账单问题", "客户反映账单有误", 2);
		// Stopping the server makes the upload fail. The screen still finishes, the report is
		// saved with send state "0" and queued under table tb_dataupload, and its msg id links
		// back to the local report.
		server.stop();
		upload.findViewById(R.id.title_rightBtn).performClick();
		idleUntil(() -> upload.isFinishing());
		assertTrue(upload.isFinishing());

		List<UnSendBean> queued = new UnSendDb(upload).queryMessgeOrderByTime();
		assertEquals(1, queued.size());
		assertEquals("账单问题", queued.get(0).getMsgTitle());
		assertEquals("tb_dataupload", queued.get(0).getTableName());
		DataUploadBean local = new DataUploadDb(upload).queryDataReportById(queued.get(0).getMsgId());
		assertEquals("账单问题", local.getTitle());
		assertEquals("0", local.getSendState());
		// Restarted so that the server field again refers to a running instance when tearDown
		// stops it.
		server = TestSupport.startServer();
	}
}

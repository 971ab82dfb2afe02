/*
 * Covers adding a customer from the list's operate menu: the address is filled from the located
 * position, a photo is attached through the picker result, and saving uploads it so that both the
 * server and the local list hold the customer. Other cases cover an unreachable server during
 * upload, required fields, and a name that already exists. openAdd and attachPhotoAndFill are
 * called in that order; the list controller stays open so the add page's result can be fed back to
 * it.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.customer.activity.CustomerAddActivity;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.stub.StubServer;

/**
 * 新增客户：从“我的客户”的操作菜单进入，定位得到地址，带附件保存，服务器与本地列表都有
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddActivityTest {
	private StubServer server;
	private ActivityController<CustomerListActivity> list;
	private ActivityController<CustomerAddActivity> add;
	/**
	 * Kept so the result can be delivered to the list as a reply to the same intent.
	 */
	private Intent opened;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
		// Must be set before the add page opens; openAdd waits for the address derived from it.
		locateAt(36.6617, 117.0197);
		list = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent(context(), CustomerListActivity.class)).setup();
	}

	@After
	public void tearDown() {
		if (add != null) {
			add.pause().stop().destroy();
		}
		list.pause().stop().destroy();
		server.stop();
	}

	private CustomerAddActivity openAdd() throws Exception {
		// Entry 0 of the operate menu is the add page.
		opened = chooseMenu(list.get(), 0);
		assertEquals(CustomerAddActivity.class.getName(), opened.getComponent().getClassName());
		add = Robolectric.buildActivity(CustomerAddActivity.class, opened).setup();
		final CustomerAddActivity a = add.get();
		// 定位到的位置由服务器按经纬度给出
		idleUntil(() -> !"".equals(((EditText) a.findViewById(R.id.editTextCustomerAddress)).getText().toString()));
		return a;
	}

	/** 附件加一张门头照片，填名称与电话 */
	private void attachPhotoAndFill(CustomerAddActivity a) throws Exception {
		// A three-byte file in app storage, enough for the upload to send real content.
		File photo = new File(context().getFilesDir(), "door.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		InfoAttachmentBean bean = new InfoAttachmentBean();
		bean.setAppPath(photo.getAbsolutePath());
		bean.setFileName("door.jpg");
		bean.setFileExt("jpg");
		a.findViewById(R.id.buttonCustomerAttach).performClick();
		// The attach button starts a picker; answering it with code 2 and a "bean" extra stands in
		// for the user's choice.
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, 2, new Intent().putExtra("bean", bean));

		((EditText) a.findViewById(R.id.customerNameEdit)).setText("泉城大药房");
		((EditText) a.findViewById(R.id.telePhoneEdit)).setText("0531-88888888");
	}

	@Test
	public void locatesAttachesAndSaves() throws Exception {
		CustomerAddActivity a = openAdd();
		assertEquals("山东省济南市历下区泺源大街",
				((EditText) a.findViewById(R.id.editTextCustomerAddress)).getText().toString());

		attachPhotoAndFill(a);
		a.findViewById(R.id.title_rightBtnSend).performClick();
		idleUntil(() -> a.isFinishing());

		JSONObject saved = server.getStore().find("customers", "userName", "泉城大药房");
		assertNotNull(saved);
		// The owner is the user logged in by setUp.
		assertEquals("2", saved.getString("userId"));
		assertEquals("山东省济南市历下区泺源大街", saved.getString("address"));
		assertEquals(1, saved.getJSONArray("attachments").length());
		// The attachment's fileUrl must resolve to a file the server actually received.
		assertNotNull(server.getStore().getFile(saved.getJSONArray("attachments").getJSONObject(0).getString("fileUrl")));
		// Code 2 is the success result the list reacts to.
		assertEquals(2, shadowOf(a).getResultCode());

		// 返回 2 时列表重新读取
		shadowOf(list.get()).receiveResult(opened, 2, null);
		ListView customers = (ListView) list.get().findViewById(R.id.customerListView);
		assertEquals(1, customers.getAdapter().getCount());
		assertEquals("泉城大药房", text(row(customers, 0), R.id.customerNameText));
		CustomerBean local = localCustomers().get(0);
		// The local row has the id the server assigned, so the list reload comes from the saved
		// record.
		assertEquals(saved.getString("id"), local.getId());
		// The attachment id is filled in after the upload.
		assertFalse("".equals(local.getAttachmentId()));
	}

	// 上传附件时连不上服务器：进度框关掉，页面留着
	@Test
	public void unreachableServerClosesUploadProgress() throws Exception {
		CustomerAddActivity a = openAdd();
		attachPhotoAndFill(a);

		// Changed only after the address has loaded, so location lookup still works; port 1 on
		// localhost refuses the connection.
		context().getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.1:1").commit();
		a.findViewById(R.id.title_rightBtnSend).performClick();
		// Taken straight after the click, before any idling, while the upload is still pending.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idleUntil(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		// After the failure the dialog closes but the page stays open for another try.
		assertFalse(a.isFinishing());
	}

	@Test
	public void nameAndPhoneAreRequired() throws Exception {
		CustomerAddActivity a = openAdd();
		// Checks run before any request: the name is validated first, then the phone.
		a.findViewById(R.id.title_rightBtnSend).performClick();
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.customerNameEdit)).setText("泉城大药房");
		a.findViewById(R.id.title_rightBtnSend).performClick();
		assertEquals("联系号码不能为空", ShadowToast.getTextOfLatestToast());
		// Neither rejected attempt reached the server.
		assertNull(server.getStore().find("customers", "userName", "泉城大药房"));
	}

	@Test
	public void sameNameTwiceIsRefused() throws Exception {
		CustomerAddActivity a = openAdd();
		((EditText) a.findViewById(R.id.customerNameEdit)).setText("济南市中心医院");
		((EditText) a.findViewById(R.id.telePhoneEdit)).setText("0531-80000501");
		a.findViewById(R.id.title_rightBtnSend).performClick();
		// The server already holds a customer with this name; the page still finishes, but after
		// the refusal toast and with nothing saved locally.
		idleUntil(() -> a.isFinishing());
		assertEquals("客户已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, localCustomers().size());
	}
}

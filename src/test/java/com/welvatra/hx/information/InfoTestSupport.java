/*
 * Shared helpers for the information tests, built on TestSupport. They seed inbox messages in the
 * stub server's store, read list row titles, drive the contact tree to pick recipients, and write
 * small local files to attach. pick and rowTitle read views by building rows through the list
 * adapter. pick also hands the tree's result back to the opening activity, as a real return would.
 */
package com.welvatra.hx.information;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.stub.StubServer;

/**
 * 内部信息测试的公共部分：桩服务器、会话、等待主线程回调、服务器上的信息、选收件人、附件
 */
class InfoTestSupport extends TestSupport {

	/**
	 * 服务器上一条发给 toUserId 的信息（没有附件）
	 */
	static JSONObject seedMessage(StubServer server, String id, String fromUserId, String fromName, String toUserId,
			String title, String content, String time) throws Exception {
		// receivedUser is left empty; only receivedUserId decides whose inbox a findAll on that
		// field returns.
		JSONObject msg = new JSONObject();
		msg.put("id", id);
		msg.put("title", title);
		msg.put("content", content);
		msg.put("sendUser", fromName);
		msg.put("sendUserId", fromUserId);
		msg.put("receivedUser", "");
		msg.put("receivedUserId", toUserId);
		msg.put("receivedTime", time);
		msg.put("sendTime", time);
		msg.put("hasAttachment", "0");
		msg.put("isRead", "0");
		msg.put("attachments", new JSONArray());
		// The same object is returned so a caller can add fields after seeding, as the forward
		// test does with attachments.
		server.getStore().table("innermsgs").add(msg);
		return msg;
	}

	/**
	 * 信息列表第 position 行（表头之后从 1 起）显示的标题（列表照此行画出）
	 */
	static String rowTitle(Activity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.refreshListView);
		// Building the row with a null convertView yields the view the adapter would draw, without
		// relying on the ListView having been laid out.
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.infoTitleTv)).getText().toString();
	}

	/**
	 * 在选人树中选收件人：依次进入 path 中的部门，勾选最后一项（人或整个部门），确定；结果回到 opener
	 */
	static ContactPersonTreeActicity pick(Activity opener, String... path) throws Exception {
		opener.findViewById(R.id.choosePersonImage).performClick();
		Intent treeIntent = shadowOf(opener).getNextStartedActivity();
		assertEquals(ContactPersonTreeActicity.class.getName(), treeIntent.getComponent().getClassName());
		ContactPersonTreeActicity tree = Robolectric.buildActivity(ContactPersonTreeActicity.class, treeIntent).setup().get();
		ListView listView = (ListView) tree.findViewById(R.id.contactTreeListView);
		// Every path entry but the last is a department to enter; calling the item click listener
		// on its row opens that level.
		for (int i = 0; i < path.length - 1; i++) {
			int position = row(listView, path[i]);
			View row = listView.getAdapter().getView(position, null, listView);
			listView.getOnItemClickListener().onItemClick(listView, row, position, position);
		}
		// The last row is looked up after navigation, so its position refers to the level now
		// shown.
		View row = listView.getAdapter().getView(row(listView, path[path.length - 1]), null, listView);
		View box = row.findViewById(R.id.cb_selected_person);
		(box != null ? box : row.findViewById(R.id.orgChooseCb)).performClick();
		tree.findViewById(R.id.title_rightBtn).performClick();
		// The tree's result code and result intent are fed back to the opener under the tree's own
		// start intent, so the opener matches its request.
		assertEquals(1, shadowOf(tree).getResultCode());
		shadowOf(opener).receiveResult(treeIntent, 1, shadowOf(tree).getResultIntent());
		return tree;
	}

	/** 选人树中名为 name 的行 */
	static int row(ListView listView, String name) {
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Every item, department or person, is read as a PersonBean; the first name match
			// wins, and a missing name fails the test.
			if (name.equals(((PersonBean) listView.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError("选人树中没有" + name);
	}

	/**
	 * 相册中的一张照片
	 */
	static File photo(String name) throws Exception {
		// The photo goes in a DCIM folder under the cache dir; mkdirs returns false when the
		// folder already exists, which is ignored.
		File dir = new File(context().getCacheDir(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		// A 20 by 20 bitmap compressed to JPEG gives a small but real image file.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * 手机上的一个 pdf 文件
	 */
	static File pdf(String name) throws Exception {
		File file = new File(context().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// Only these header bytes are written; the tests compare the uploaded content with this
		// same string.
		out.write("%PDF-1.4".getBytes("UTF-8"));
		out.close();
		return file;
	}
}

package com.welvatra.hx.information;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;

import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.stub.StubServer;

/**
 * 内部信息测试的公共部分：桩服务器、会话、等待主线程回调、种子数据
 */
class InfoTestSupport {

	/**
	 * 启动桩服务器并写入服务器地址设置
	 */
	static StubServer startServer() throws Exception {
		StubServer server = new StubServer();
		server.start(0);
		context().getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
				.putString("ip", "127.0.0.1:" + server.getPort()).commit();
		Constants.SAVE_IMAGE_PATH = new File(context().getFilesDir(), "haoxin").getAbsolutePath() + "/";
		new File(Constants.SAVE_IMAGE_PATH).mkdirs();
		return server;
	}

	/**
	 * 像登录那样设置会话
	 */
	static void loginAs(String userId, String loginName) {
		Constants.userId = userId;
		Constants.loginName = loginName;
		context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit().putString("userID", userId)
				.putString("userId", userId).putString("loginName", loginName).commit();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * 让主线程处理消息，直到 done 成立（最多 10 秒）
	 */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * 服务器上一条发给 toUserId 的信息（没有附件）
	 */
	static JSONObject seedMessage(StubServer server, String id, String fromUserId, String fromName, String toUserId,
			String title, String content, String time) throws Exception {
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
		server.getStore().table("innermsgs").add(msg);
		return msg;
	}

	/**
	 * 本地组织机构（通讯录同步所得）中的一个节点；groupId 为空的是人员
	 */
	static void seedPerson(String primaryId, String userId, String name, String groupId, String parentId) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context()).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("pe_primary_id", primaryId);
		v.put("pe_user_id", userId);
		v.put("pe_name", name);
		v.put("pe_mobile", "1380000" + primaryId);
		v.put("pe_avatar", "");
		v.put("pe_enable", "0");
		v.put("pe_group_id", groupId);
		v.put("pe_parent_id", parentId);
		v.put("pe_sort_index", "");
		v.put("pe_person_type", "0");
		db.insert("tb_person", null, v);
	}

	/**
	 * 相册中的一张照片
	 */
	static File photo(String name) throws Exception {
		File dir = new File(context().getCacheDir(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}

package com.welvatra.hx.information;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.TestSupport;
import com.welvatra.stub.StubServer;

/**
 * 内部信息测试的公共部分：桩服务器、会话、等待主线程回调、种子数据
 */
class InfoTestSupport extends TestSupport {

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

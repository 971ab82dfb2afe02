/*
 * Writes attachment beans into tb_attachment and reads them back from the id string the save
 * returns, so callers can store one comma-joined string instead of a list. Each method opens the
 * shared helper's database and closes it in finally, so no connection outlives a call.
 */
package com.welvatra.hx.attachment.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.common.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 附件存取（tb_attachment）。每次调用自行打开并关闭数据库。
 */
public class AttachmentBeanService {
	private DatabaseHelper dbOpenHelper;

	public AttachmentBeanService(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 保存附件，返回新主键，逗号连接（"id1,id2,"）；空列表返回 ""
	 */
	public String saveAttachmentList(List<AttachmentBean> list) {
		StringBuilder ids = new StringBuilder();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// All inserts share one transaction: if any insert throws, endTransaction rolls back every
		// row and the exception escapes without returning ids.
		db.beginTransaction();
		try {
			// A new formatter per call, since SimpleDateFormat is not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (AttachmentBean bean : list) {
				// A random UUID with the dashes removed gives a 32-character hex key.
				String primaryId = UUID.randomUUID().toString().replace("-", "");
				db.execSQL("insert into tb_attachment(primary_id,at_localpath,at_serverpath,at_appath,at_filetype,at_filesize,at_filename,at_createtime) values(?,?,?,?,?,?,?,?)",
						new Object[] { primaryId, bean.getLocalPath(), bean.getServerPath(), bean.getAppPath(), bean.getFileType(),
								bean.getFileSize(), bean.getFileName(), sdf.format(new Date()) });
				// Every id is followed by a comma, so two beans give "a,b,"; queryAttachmentBean
				// skips the empty piece after the last comma.
				ids.append(primaryId).append(",");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return ids.toString();
	}

	/**
	 * 按 saveAttachmentList 返回的主键串查询附件，顺序与主键串一致
	 */
	public ArrayList<AttachmentBean> queryAttachmentBean(String ids) {
		ArrayList<AttachmentBean> list = new ArrayList<AttachmentBean>();
		// A null string, or one with only commas or blanks, gives an empty list.
		if (ids == null) {
			return list;
		}
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		try {
			// Ids with no matching row are silently left out, so the result can be shorter than
			// the id string.
			for (String id : ids.split(",")) {
				if (id.trim().length() == 0) {
					continue;
				}
				Cursor cursor = db.rawQuery("select * from tb_attachment where primary_id = ?", new String[] { id.trim() });
				if (cursor.moveToFirst()) {
					AttachmentBean bean = new AttachmentBean();
					bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
					bean.setLocalPath(cursor.getString(cursor.getColumnIndex("at_localpath")));
					bean.setServerPath(cursor.getString(cursor.getColumnIndex("at_serverpath")));
					// There is no url column, so fileUrl is restored from the stored server path.
					bean.setFileUrl(bean.getServerPath());
					bean.setAppPath(cursor.getString(cursor.getColumnIndex("at_appath")));
					bean.setFileType(cursor.getString(cursor.getColumnIndex("at_filetype")));
					bean.setFileSize(cursor.getString(cursor.getColumnIndex("at_filesize")));
					bean.setFileName(cursor.getString(cursor.getColumnIndex("at_filename")));
					bean.setCreateTime(cursor.getString(cursor.getColumnIndex("at_createtime")));
					list.add(bean);
				}
				cursor.close();
			}
		} finally {
			db.close();
		}
		return list;
	}
}

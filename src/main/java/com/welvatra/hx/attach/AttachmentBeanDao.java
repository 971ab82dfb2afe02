/*
 * Writes and reads tb_attachment rows on a database supplied by the caller; this class never
 * closes it. Beans are saved under the keys they already carry. getStringIds joins those keys so a
 * record can refer to its attachments as one string.
 */
package com.welvatra.hx.attach;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务附件存取（tb_attachment），使用调用方打开的数据库，不关闭它。
 */
public class AttachmentBeanDao {
	private SQLiteDatabase db;

	public AttachmentBeanDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 附件主键，逗号连接（"id1,id2"）
	 */
	public String getStringIds(List<AttachmentBean> list) {
		StringBuilder ids = new StringBuilder();
		for (AttachmentBean bean : list) {
			// A comma goes only between ids, so [a, b] gives a,b and an empty list gives an empty
			// string.
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(bean.getPrimaryId());
		}
		return ids.toString();
	}

	public void saveAttachments(List<AttachmentBean> list) {
		// Each row is stamped with the current time, taken when that row is inserted.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (AttachmentBean bean : list) {
			db.execSQL("insert into tb_attachment(primary_id,at_localpath,at_serverpath,at_appath,at_filetype,at_filesize,at_filename,at_createtime) values(?,?,?,?,?,?,?,?)",
					new Object[] { bean.getPrimaryId(), bean.getLocalPath(), bean.getFileUrl(), bean.getAppPath(), bean.getFileType(),
							bean.getFileSize(), bean.getFileName(), sdf.format(new Date()) });
		}
	}

	public List<AttachmentBean> queryAttachmentBean(String[] ids) {
		List<AttachmentBean> list = new ArrayList<AttachmentBean>();
		for (String id : ids) {
			Cursor cursor = db.rawQuery("select * from tb_attachment where primary_id = ?", new String[] { id });
			// Ids with no matching row are skipped, so the result may be shorter than ids; the
			// found rows keep the order of ids.
			if (cursor.moveToFirst()) {
				AttachmentBean bean = new AttachmentBean();
				bean.setPrimaryId(id);
				bean.setFileUrl(cursor.getString(cursor.getColumnIndex("at_serverpath")));
				bean.setServerPath(bean.getFileUrl());
				bean.setFileType(cursor.getString(cursor.getColumnIndex("at_filetype")));
				bean.setFileSize(cursor.getString(cursor.getColumnIndex("at_filesize")));
				bean.setFileName(cursor.getString(cursor.getColumnIndex("at_filename")));
				list.add(bean);
			}
			// Each cursor is closed before the next id is queried.
			cursor.close();
		}
		return list;
	}
}

/*
 * Stores and reads attachment records in the tb_attachment table through the shared
 * DatabaseHelper. saveInfoAttachment writes a batch in one transaction and hands back the
 * generated keys as a comma-joined string. queryAttachmentDetail looks one key up again, mapping
 * cursor rows to AttachmentBean through getAttachmentBeanList. Both public methods close the
 * database they open before returning.
 */
package com.welvatra.hx.data.db;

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

public class DataAttachmentDb {

	private DatabaseHelper dbOpenHelper;
	
	public DataAttachmentDb(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}
	
	
	/**
	 * 添加业务附件入数据库
	 * 
	 */
	public String saveInfoAttachment(ArrayList<AttachmentBean> list){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		StringBuilder idBuilder = new StringBuilder();
		try {
			int size = list.size();
				for (int i = 0; i < size; i++) {
					// Keys are random UUIDs with the dashes stripped, giving 32 hex characters.
					String primary_id =  UUID.randomUUID().toString().replace("-", "");
					// Every key is followed by a comma, so two attachments give "k1,k2," and an
					// empty list gives an empty string.
					idBuilder.append(primary_id+",");
					AttachmentBean bean = list.get(i);
					// The creation time is the phone's current time at insert, written in the
					// pattern yyyy-MM-dd HH:mm:ss.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					db.execSQL("insert into tb_attachment(primary_id,at_localpath,at_serverpath,at_appath,at_filetype,at_filesize,at_filename,at_createtime) values(?,?,?,?,?,?,?,?)",
							new Object[] {primary_id,bean.getLocalPath(),bean.getServerPath(),bean.getAppPath(),bean.getFileType(),bean.getFileSize(),bean.getFileName(),sdf.format(new Date())});
				}
			// Reached only when every insert succeeded; if any insert throws, the catch prints it
			// and endTransaction rolls back all rows of the batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		
		return idBuilder.toString();
	}
	
	/**
	 * 查询附件详情
	 * 
	 * @param id
	 *            附件id
	 */
	public AttachmentBean queryAttachmentDetail(String id){
		AttachmentBean bean = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String sql = "select * from tb_attachment where primary_id = ?";
			db = dbOpenHelper.getReadableDatabase();
			if(db!=null){
				cursor = db.rawQuery(sql, new String[] {id});
				List<AttachmentBean> list = getAttachmentBeanList(cursor);
				// An id with no row leaves the list empty, so get(0) throws and the catch returns
				// null; when rows are found, the first one is used.
				bean = list.get(0);
			}
		} catch (Exception e) {
			return bean;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return bean;
	}
	
	 /**
	  * 附件
     * 
     * @param cursor
     */
    private List<AttachmentBean> getAttachmentBeanList(
            Cursor cursor) {
        List<AttachmentBean> list = new ArrayList<AttachmentBean>();
        // Columns are looked up by name, so the column order of select * does not matter; a cursor
        // with no rows yields an empty list.
        while (cursor.moveToNext()) {
        	AttachmentBean bean = new AttachmentBean();
        	bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
        	bean.setAppPath(cursor.getString(cursor.getColumnIndex("at_appath")));
        	bean.setCreateTime(cursor.getString(cursor.getColumnIndex("at_createtime")));
        	bean.setFileName(cursor.getString(cursor.getColumnIndex("at_filename")));
        	bean.setFileSize(cursor.getString(cursor.getColumnIndex("at_filesize")));
        	bean.setFileType(cursor.getString(cursor.getColumnIndex("at_filetype")));
        	bean.setLocalPath(cursor.getString(cursor.getColumnIndex("at_localpath")));
        	bean.setServerPath(cursor.getString(cursor.getColumnIndex("at_serverpath")));
            list.add(bean);
        }
        return list;
    }
}

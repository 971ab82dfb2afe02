/*
 * Stores, finds and deletes attachment records in tb_attachment. saveInfoAttachment inserts a
 * batch in one transaction and returns the new primary keys joined by commas, and selectRecordById
 * splits such a string to load each record again, so the two form a round trip. deleteAttachments
 * uses the writable database opened once in the constructor, while the other methods fetch a
 * database from the helper on each call and do not close it. Rows are mapped to InfoAttachmentBean
 * by column name.
 */
package com.welvatra.hx.outinfomation.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InfoAttachmentDb{
	private static final String TAG = "InfoAttachmentDb"; 
	private DatabaseHelper dbOpenHelper ;
	private Context context;
	/**
	 * Opened once when the object is built and used only by deleteAttachments. It stays open for
	 * the life of this object.
	 */
	private SQLiteDatabase m_sqliteDatabase;
	
	public InfoAttachmentDb(Context context) {
		this.context = context;
		dbOpenHelper = DatabaseHelper.getInstance(context);
		m_sqliteDatabase = dbOpenHelper.getWritableDatabase();
	}
	
  /** 
	 * 将附件列表存入数据库
	 * 
	*/
	public String saveInfoAttachment(List<InfoAttachmentBean> listAttas) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		String strIds ="";
		// Each generated id is followed by a comma. For two attachments the result is "id1,id2,",
		// and selectRecordById's split drops the trailing empty part.
		StringBuilder sb = new StringBuilder();
		try {
				int count = listAttas.size();
				for(int i=0;i<count;i++){
					String strPrimaryId = UUID.randomUUID().toString().replace("-", "");
					sb.append(strPrimaryId+",");
					InfoAttachmentBean infoAttach = listAttas.get(i);
					// Each row is stamped with the local time at insert, in yyyy-MM-dd HH:mm:ss
					// form, in at_createtime.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					db.execSQL("insert into tb_attachment (primary_id,at_localpath,at_serverpath,"
						+ "at_appath,at_filetype,at_filesize,"
						+ "at_filename,at_createtime)"
						+ " values(?,?,?,?,?,?,?,?) ",
						new Object[]{
							strPrimaryId,infoAttach.getLocalPath(),infoAttach.getFileUrl(),
							infoAttach.getAppPath(),infoAttach.getFileExt(),infoAttach.getFileSize(),
							infoAttach.getFileName(),sf.format(new Date())
							});
				}
				db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the collected ids are cleared and "" is returned, matching the
			// rollback, since the transaction was never marked successful.
			sb.setLength(0);
		}finally {
			 // endTransaction commits only when setTransactionSuccessful was reached; otherwise no
			 // row from this batch is kept.
			 db.endTransaction();
		}
		strIds = sb.toString();
		return strIds;
	}
	
	public void deleteAttachments(List<InfoAttachmentBean> listAttach) {
		try {
			// All deletes run in one transaction. An exception skips setTransactionSuccessful, so
			// the inner finally rolls back every delete and the outer catch only logs.
			m_sqliteDatabase.beginTransaction();
			try {
			String strSql = "delete from tb_attachment where primary_id = ?";
			for(int i=0;i < listAttach.size();i++){
				InfoAttachmentBean infoAttsBean = listAttach.get(i);
				m_sqliteDatabase.execSQL(strSql,new String[]{infoAttsBean.getPrimaryId()});
			}
			m_sqliteDatabase.setTransactionSuccessful();
			} finally {
				m_sqliteDatabase.endTransaction();
			}
		} catch (Exception e) {
			Log.e(TAG, "删除指定的附件记录发生异常。。。。");
		}
	}
	
	/*
	 * 根据primaryId查询指定的附件记录
	*/
	public List<InfoAttachmentBean> selectRecordById(String strPrimaryId){
		String strSql = "select * from tb_attachment where primary_id = ?";
		Cursor cursor = null;
		List<InfoAttachmentBean> listAttas = new ArrayList<InfoAttachmentBean>();
		try {
			// Expects the comma-joined string built by saveInfoAttachment. Each id is queried on
			// its own, and records are added in id order.
			String[] IdList = strPrimaryId.split(",");
			int Idcount = IdList.length;
			for(int i=0;i<Idcount;i++){
				SQLiteDatabase sqliteDatabase = dbOpenHelper.getReadableDatabase();
				if(sqliteDatabase != null){
					cursor = sqliteDatabase.rawQuery(strSql, new String[]{IdList[i]});
					// An id with no stored row adds nothing, so the result can be shorter than the
					// id list.
					while(cursor.moveToNext()){
						InfoAttachmentBean infoAttachs =new InfoAttachmentBean();
						infoAttachs.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
						infoAttachs.setAppPath(cursor.getString( cursor.getColumnIndex("at_appath")));
						infoAttachs.setCreateTime(cursor.getString( cursor.getColumnIndex("at_createtime")));
						infoAttachs.setFileName(cursor.getString( cursor.getColumnIndex("at_filename")));
						infoAttachs.setFileSize(cursor.getString( cursor.getColumnIndex("at_filesize")));
						infoAttachs.setFileExt(cursor.getString( cursor.getColumnIndex("at_filetype")));
						infoAttachs.setLocalPath(cursor.getString( cursor.getColumnIndex("at_localpath")));
						infoAttachs.setFileUrl(cursor.getString( cursor.getColumnIndex("at_serverpath")));
						listAttas.add(infoAttachs);
					}
				}
			}
		} catch (Exception e) {
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return listAttas;
		
	}
	
	public List<InfoAttachmentBean> judgeAttachmentExit(String localPath){
		// Starts as null and stays null if no database is obtained or the query throws. A path
		// with no record gives an empty list instead.
		List<InfoAttachmentBean> listAttas = null;
		String strSql = "select * from tb_attachment where at_localpath = ?";
		Cursor cursor = null;
		try {
			SQLiteDatabase sqliteDatabase = dbOpenHelper.getReadableDatabase();
			if(sqliteDatabase != null){
				cursor = sqliteDatabase.rawQuery(strSql, new String[]{localPath});
				listAttas = getAttachmentBeanList(cursor);
			}
		} catch (Exception e) {
		}finally {
			 if(cursor != null){
				 cursor.close();
			 }
		}
		return listAttas;
	}
	
	/**
	 * Needs a non-null cursor; every row becomes one bean, using the same column mapping as
	 * selectRecordById.
	 */
	private List<InfoAttachmentBean> getAttachmentBeanList(Cursor cursor){
		List<InfoAttachmentBean> listAttas = new ArrayList<InfoAttachmentBean>();
		while(cursor.moveToNext()){
			InfoAttachmentBean infoAttachs =new InfoAttachmentBean();
			infoAttachs.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
			infoAttachs.setAppPath(cursor.getString( cursor.getColumnIndex("at_appath")));
			infoAttachs.setCreateTime(cursor.getString( cursor.getColumnIndex("at_createtime")));
			infoAttachs.setFileName(cursor.getString( cursor.getColumnIndex("at_filename")));
			infoAttachs.setFileSize(cursor.getString( cursor.getColumnIndex("at_filesize")));
			infoAttachs.setFileExt(cursor.getString( cursor.getColumnIndex("at_filetype")));
			infoAttachs.setLocalPath(cursor.getString( cursor.getColumnIndex("at_localpath")));
			infoAttachs.setFileUrl(cursor.getString( cursor.getColumnIndex("at_serverpath")));
			listAttas.add(infoAttachs);
		}
		return listAttas;
	}
	
	
}

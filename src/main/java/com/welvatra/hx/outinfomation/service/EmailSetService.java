/*
 * Keeps mail account settings in tb_email_set and mail folder rows in tb_email_list, reading and
 * writing both through the DatabaseHelper singleton; it also reads avatar values from tb_person
 * and updates single rows by primary id. Each public method other than the constructor opens a
 * database from the helper, runs its statements and closes the cursor and database in finally, so
 * no connection is held between calls. The two save methods insert a whole list in one transaction
 * and skip items whose folder_id or set_id already has a row, checked by private helpers that run
 * their own query. Exceptions inside the try blocks are logged or printed rather than rethrown.
 */
package com.welvatra.hx.outinfomation.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.pojo.EmailListBean;
import com.welvatra.hx.outinfomation.pojo.EmailListListInfoBean;
import com.welvatra.hx.outinfomation.pojo.EmailSetBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EmailSetService{
	
	private static final String TAG = "InformationService";
	
	/**
	 * Shared helper instance from DatabaseHelper.getInstance; every method asks it for a database
	 * rather than keeping one open.
	 */
	private DatabaseHelper dbOpenHelper;
	/**
	 * Holds the result of the last successful queryEmail. If a later query throws or no database
	 * is returned, queryEmail returns this earlier value, which is null before the first success.
	 */
	private List<EmailSetBean> list;
	
	public EmailSetService(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}
		
	/**
	 * 获取邮件
	 * @return
	 */
	public List<EmailSetBean> queryEmail(){
		String strsql = "select * from tb_email_set";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getReadableDatabase();
			if (db != null) {
				cursor = db.rawQuery(strsql, null);
				list = getEmailSetList(cursor);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Builds one EmailSetBean per row, finding each column by name so the table's column order
	 * does not matter. A null cursor or a table with no rows gives an empty list, not null.
	 */
	private List<EmailSetBean> getEmailSetList(Cursor cursor){ 
		List<EmailSetBean> list = new ArrayList<EmailSetBean>();
		EmailSetBean bean = null;
		if(cursor != null){
			while(cursor.moveToNext()){
				bean = new EmailSetBean();
				bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
				bean.setSetId(cursor.getString(cursor.getColumnIndex("set_id")));
				bean.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
				bean.setMailAddress(cursor.getString(cursor.getColumnIndex("mail_address")));
				bean.setMailPass(cursor.getString(cursor.getColumnIndex("mail_pass")));
				bean.setSmtpHost(cursor.getString(cursor.getColumnIndex("smtp_host")));
				bean.setSmtpPort(cursor.getString(cursor.getColumnIndex("smtp_port")));
				bean.setPopHost(cursor.getString(cursor.getColumnIndex("pop_host")));
				bean.setPopPort(cursor.getString(cursor.getColumnIndex("pop_port")));
				list.add(bean);
		   }
		}
		return list;
	}
	
	/**
	 * 判断是否包含此文件夹,true包含此文件夹，false没有此文件夹
	 * @return
	 */
	private boolean exitsetIndicators(String folderId){
		boolean flag = false;
		// Only the cursor is closed here, not the database, so the caller's open database and
		// running transaction are left as they were.
		SQLiteDatabase mSQLiteDatabase = dbOpenHelper.getWritableDatabase();
		StringBuilder strSql = new StringBuilder();
	    strSql.append("select * from tb_email_list where folder_id = ?");
		Cursor cursor = mSQLiteDatabase.rawQuery(strSql.toString(), new String[]{folderId});
	    // moveToFirst succeeds when at least one row matches, so any stored row with this
	    // folder_id counts, whatever its set_id or user_id; no column is read.
	    if(cursor.moveToFirst()){
	    	flag = true;
	    }
	    cursor.close();
		return flag;
	}

	/**
	 * 判断是否有此邮件
	 * @param setId
	 * @return
	 */
	private boolean isEmail(String setId){
		boolean flag = false;
		// Like exitsetIndicators, this leaves the database open and closes only the cursor, so
		// saveEmail can call it inside its transaction.
		SQLiteDatabase mSQLiteDatabase = dbOpenHelper.getWritableDatabase();
		StringBuilder strSql = new StringBuilder();
	    strSql.append("select * from tb_email_set where set_id = ?");
		Cursor cursor = mSQLiteDatabase.rawQuery(strSql.toString(), new String[]{setId});
	    if(cursor.moveToFirst()){
	    	flag = true;
	    }
	    cursor.close();
		return flag;
	}
	
	/**
	 * 保存邮箱夹列表
	 * @param list
	 */
	public void saveInfo(List<EmailListBean> list){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// All inserts share one transaction. setTransactionSuccessful runs only after the loop, so
		// an exception part way through makes endTransaction roll back every row already inserted
		// in this call.
		db.beginTransaction();
		try {
			if(db != null){
				int count = list.size();
				for (int i = 0; i < count; i++) {
					// Items whose folder id is already stored are skipped, not updated. For
					// example, if folder A is stored and the list holds A and B, only B is
					// inserted.
					if(!exitsetIndicators(list.get(i).getFolderId())){
						// A random UUID without its four hyphens gives a new 32-character hex
						// primary key for each inserted row.
						String primaryId = UUID.randomUUID().toString().replace("-", "");
						EmailListBean bean=list.get(i);
						// user_id is filled from Constants.userId, the same value queryInfoByType
						// filters on, so rows saved under one user are not returned for another.
						db.execSQL("insert or replace into tb_email_list"
								+ "(primary_id,set_id,folder_id,folder_name,parent_id,dep_level,_path,folder_type,user_id)"
								+ " values(?,?,?,?,?,?,?,?,?)",
								new Object[]{
									primaryId,bean.getSetId(),bean.getFolderId(),bean.getFolderName(),
									bean.getParentId(),bean.getDepLevel(),bean.getPath(),bean.getFolderType(),Constants.userId
								});
					}
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// After an error the transaction is not marked successful, so the finally block rolls
			// it back before closing.
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 保存邮箱列表
	 * @param list
	 */
	public void saveEmail(List<EmailSetBean> list){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if(db != null){
				int count = list.size();
				for (int i = 0; i < count; i++) {
					// Accounts are keyed by set_id. An item whose set_id already exists in
					// tb_email_set is skipped, so its stored settings stay as they were.
					if(!isEmail(list.get(i).getSetId())){
						String primaryId = UUID.randomUUID().toString().replace("-", "");
						EmailSetBean bean=list.get(i);
						db.execSQL("insert or replace into tb_email_set"
								+ "(primary_id,set_id,account_name,mail_address,mail_pass,smtp_host,smtp_port,pop_host,pop_port)"
								+ " values(?,?,?,?,?,?,?,?,?)",
								new Object[]{
									primaryId,bean.getSetId(),bean.getAccountName(),bean.getMailAddress(),bean.getMailPass(),
									bean.getSmtpHost(),bean.getSmtpPort(),bean.getPopHost(),bean.getPopPort()
								});
					}
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	/**
	 * 查询最大Id
	 * */
	public int getMaxId() {
		// Takes max(set_id) over tb_email_list. getInt turns the result into an int, and the
		// return inside try still runs the finally block, which closes the cursor and database.
		String strsql = "select max(set_id) from tb_email_list";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getReadableDatabase();
			if (db != null) {
				cursor = db.rawQuery(strsql, null);
				// An aggregate query with no GROUP BY returns exactly one row, so this single move
				// places the cursor on it.
				cursor.moveToNext();
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		// -100 is returned only when no database was obtained or the query threw.
		return -100;
	}
	/**
	 * 查询最小Id
	 * */
	public int getMinId() {
		// Mirrors getMaxId with min(set_id), and also returns -100 on error or when no database is
		// obtained.
		String strsql = "select min(set_id) from tb_email_list";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getReadableDatabase();
			if (db != null) {
				cursor = db.rawQuery(strsql, null);
				cursor.moveToNext();
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return -100;
	}
	
	/**
	 * 通过Id获取邮件信息
	 * @param setId
	 * @return
	 */
	public EmailListBean queryInfoById(String setId){
		String strsql = "select * from tb_email_list where set_id = ?";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbOpenHelper.getReadableDatabase();
			if (db != null) {
				cursor = db.rawQuery(strsql, new String[]{setId});
				// Only the first matching row is returned. null means no match, no database, or an
				// exception.
				List<EmailListBean> list = getInformationBeanList(cursor);
				if(list.size() > 0){
					return list.get(0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Maps folder rows by column name. user_id is stored but not copied into the bean.
	 */
	private List<EmailListBean> getInformationBeanList(Cursor cursor){
		List<EmailListBean> list = new ArrayList<EmailListBean>();
		EmailListBean bean = null;
		if(cursor != null){
			while(cursor.moveToNext()){
				bean = new EmailListBean();
				bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
				bean.setSetId(cursor.getString(cursor.getColumnIndex("set_id")));
				bean.setFolderId(cursor.getString(cursor.getColumnIndex("folder_id")));
				bean.setFolderName(cursor.getString(cursor.getColumnIndex("folder_name")));
			    bean.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
				bean.setDepLevel(cursor.getString(cursor.getColumnIndex("dep_level")));
				bean.setPath(cursor.getString(cursor.getColumnIndex("_path")));
				bean.setFolderType(cursor.getString(cursor.getColumnIndex("folder_type")));
				list.add(bean);
		   }
		}
		return list;
	}
	
	 public String selectAvatar(String userId) {
	    	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
	    	Cursor cursor = null;
	    	try {
	    		StringBuilder sql = new StringBuilder("select * from tb_person where pe_user_id =?");
	    		cursor = db.rawQuery(sql.toString(), new String[]{userId});
	    		if(cursor.moveToFirst()){
	    			// The first matching person's pe_avatar is returned. An empty string means no
	    			// match or an error.
	    			return cursor.getString(cursor.getColumnIndex("pe_avatar"));
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}finally {
	    		cursor.close();
				db.close();
			}
	    	return "";
	    }
		  public String selectAvatarByName(String sendUserName) {
		    	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		    	Cursor cursor = null;
		    	try {
		    		// Only the part before the first space is compared with pe_name. For example,
		    		// "  abc def " trims to "abc def", the first space is at index 3, and "abc" is
		    		// looked up.
		    		String name = sendUserName.trim();
		    		if(name.contains(" ")){
		    			int endindex = name.indexOf(" ");
		    			name = name.substring(0, endindex);
		    		}
		    		StringBuilder sql = new StringBuilder("select * from tb_person where pe_name =?");
		    		cursor = db.rawQuery(sql.toString(), new String[]{name});
		    		if(cursor.moveToFirst()){
		    			return cursor.getString(cursor.getColumnIndex("pe_avatar"));
		    		}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}finally {
		    		cursor.close();
					db.close();
				}
		    	return "";
		    }
	
	/**
	 * 通过type获取邮件列表
	 * @param type
	 * @return
	 */
	public List<EmailListBean> queryInfoByType(String folderType,int type,String setId){
		List<EmailListBean> list = new ArrayList<EmailListBean>();
		SQLiteDatabase dbSQLiteDatabase = dbOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		if(dbSQLiteDatabase!=null){
			try {
				StringBuilder strSql  = new StringBuilder();
				// Rows are always restricted to the current user and to the given account set id.
				strSql.append("select * from tb_email_list where user_id = ? ");
				strSql.append("and set_id = ? ");
				// Only type 0 adds the folder_type filter. Rows are always limited to the current
				// Constants.userId and to the account setId.
				switch(type ){
				case 0 :
				    strSql.append("and folder_type = ?");
				  break;
				}
				// folder type "5" is looked up as "10"
				String ftype="";
				// A null folderType throws here inside the try, so the method returns an empty
				// list.
				if(folderType.equals("5")){
					ftype="10";
				}else{
					ftype=folderType;
				}
				// The number of bind values must match the placeholders: three when type is 0,
				// because the folder_type clause was appended, and two otherwise.
				cursor = dbSQLiteDatabase.rawQuery(strSql.toString(), type == 0
						? new String[]{Constants.userId,setId,ftype}
						: new String[]{Constants.userId,setId});
				EmailListBean bean;
				while(cursor.moveToNext()){
					bean = new EmailListBean();
					bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
					bean.setSetId(cursor.getString(cursor.getColumnIndex("set_id")));
					bean.setFolderId(cursor.getString(cursor.getColumnIndex("folder_id")));
					bean.setFolderName(cursor.getString(cursor.getColumnIndex("folder_name")));
				    bean.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
					bean.setDepLevel(cursor.getString(cursor.getColumnIndex("dep_level")));
					bean.setPath(cursor.getString(cursor.getColumnIndex("_path")));
					bean.setFolderType(cursor.getString(cursor.getColumnIndex("folder_type")));
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
				// The database is closed only when it was obtained, because this whole block sits
				// inside the null check.
				dbSQLiteDatabase.close();
			}
		}
		return list;
	}
	
	/**
	 * 通过id更新邮件信息
	 */
	public void emailUpdateInfoById(EmailListListInfoBean bean){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db != null) {
			try {
				StringBuilder strsql = new StringBuilder(
				"update tb_email_list_list_info set in_attachmentid=?"
				+ " where primary_id = ?");
				// Only in_attachmentid is changed, on the row whose primary_id matches. With no
				// match, no row changes.
				db.execSQL(strsql.toString(),new String[]{
						bean.getAttachmentIds(),bean.getPrimaryId()
					});
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.close();
			}
		}
	}
	
	/**
	 * 通过id修改未发送邮件信息
	 */
	public void updateUnSendInfoById(InformationBean bean){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db != null) {
			try {
				StringBuilder strsql = new StringBuilder(
				"update tb_email_list set title = ?,content = ?,received_user = ?,received_userid = ?," +
				  "received_time = ?,group_id = ?,flag = ? ,localfilename = ?"
				+ " where primary_id = ?");
				// Bind values follow the placeholder order, with primary_id last for the WHERE
				// clause. Each one is passed as a String.
				db.execSQL(strsql.toString(),new String[]{
					bean.getTitle(), bean.getContent(), bean.getReceivedUser(), 
					bean.getReceivedUserId(), bean.getReceivedTime(), bean.getGroupId(), bean.getFlag(), 
					bean.getLocalFileName(),bean.getPrimaryId()
					});
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.close();
			}
		}
	}
	
}

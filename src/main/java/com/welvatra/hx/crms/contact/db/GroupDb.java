/*
 * Stores and reads named groups in tb_group through the shared DatabaseHelper. insertGroup writes
 * a batch in one transaction with fresh keys, and selectAllGroup reads every row and maps it with
 * getDataFromCursor. Both methods open the database on each call and close it when done, fetching
 * the helper again if the field is null.
 */
package com.welvatra.hx.crms.contact.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.crms.contact.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GroupDb {
	private static final String TAG = "GroupDb";
	private DatabaseHelper m_databaseHelper = null;
	private Context context;
	
	public GroupDb(Context context){
		this.context = context;
		m_databaseHelper = DatabaseHelper.getInstance(context);
	}
	
	public void insertGroup(List<GroupBean> groupList){
		// A null or empty list returns before any database is opened.
		if(groupList == null || groupList.size() < 1)
			return;
		//数据库操作对象
		SQLiteDatabase database = null;
		try{
			if(m_databaseHelper == null){
				m_databaseHelper = DatabaseHelper.getInstance(context);
				database = m_databaseHelper.getWritableDatabase();
			}else{
				database = m_databaseHelper.getWritableDatabase();
			}
			database.beginTransaction();
			for(int i=0;i<groupList.size();i++){
				GroupBean groupBean = groupList.get(i);
				// Same key scheme as the contacts table: a random UUID with its hyphens removed,
				// giving 32 hex characters.
				String primaryId = UUID.randomUUID().toString().replace("-", "");
				database.execSQL("insert into tb_group(primary_id, group_name) values (?,?)", 
						new Object[]{primaryId, groupBean.getGroupName()});
			}
		
			// Reached only when every insert worked; otherwise endTransaction in the finally block
			// rolls back every insert of this call.
			database.setTransactionSuccessful();
			
		}catch(Exception e){
			Log.e(TAG, "新增群组记录异常："+e.getMessage());
		}finally{
			if(database != null){
				// The guard matters when beginTransaction itself failed: no transaction is open
				// then, and endTransaction would throw.
				if(database.inTransaction()){
					database.endTransaction();
				}
				database.close();
			}
		}
	}
	
	public List<GroupBean> selectAllGroup(){
		List<GroupBean> groupList = new ArrayList<GroupBean>();
		SQLiteDatabase database = null;
		try{
			if(m_databaseHelper == null){
				m_databaseHelper = DatabaseHelper.getInstance(context);
				database = m_databaseHelper.getWritableDatabase();
			}else{
				database = m_databaseHelper.getWritableDatabase();
			}
			// If the query throws, the empty list created above is returned.
			Cursor groupCursor = database.rawQuery("select * from tb_group", null);
			groupList = getDataFromCursor(groupCursor);
			groupCursor.close();
		}catch(Exception e){
			Log.e(TAG, "获取所有群组记录异常："+e.getMessage());
		}finally{
			if(database != null){
				database.close();
			}
		}
		return groupList;
	}
	
	/**
	 * An exception while reading stops the loop, but the groups read so far are kept and returned;
	 * the caller closes the cursor.
	 */
	private List<GroupBean> getDataFromCursor(Cursor cursor){
		List<GroupBean> groupList = new ArrayList<GroupBean>();
		if(cursor == null){
			return groupList;
		}
		try{
			while(cursor.moveToNext()){
				GroupBean bean = new GroupBean();
				bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
				bean.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
				groupList.add(bean);
			}
		}catch(Exception e){
			Log.e(TAG, "从cursor中获取群组数据异常："+e.getMessage());
		}
		return groupList;
	}
}

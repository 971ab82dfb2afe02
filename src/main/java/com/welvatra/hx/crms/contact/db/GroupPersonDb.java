/*
 * Stores and reads rows of the group-to-person link table tb_group_person through the shared
 * DatabaseHelper singleton fetched in the constructor. insertPerson writes a whole list in one
 * transaction, giving each row a fresh key. getPersonByGroupId selects every row for one group and
 * passes the cursor to getDataFromCursor, which turns it into beans. Each public method opens the
 * database itself and closes it in its finally block, and failures are logged rather than thrown.
 */
package com.welvatra.hx.crms.contact.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.crms.contact.bean.GroupPersonBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 群组人员关联表数据库接口
 *
 */
public class GroupPersonDb {
	/*打印日志TAG*/
	private static final String TAG = "GroupPersonDb";

	/*上下文*/
	private Context context;
	
	/*Sqlite数据库帮助类实例*/
	private DatabaseHelper m_databaseHelper = null;
	
	/**
	 * 构造方法
	 * @param context
	 */
	public GroupPersonDb(Context context) {
		this.context = context;
		m_databaseHelper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * 插入群组人员关联记录
	 * @param groupPersonList
	 */
	public void insertPerson(List<GroupPersonBean> groupPersonList) {	
		// A null or empty list returns before any database is opened.
		if(groupPersonList == null || groupPersonList.size() < 1) {
			return;
		}		
		
		SQLiteDatabase sqLiteDatabase = null;
		try {
			if (null == m_databaseHelper) {
				m_databaseHelper = DatabaseHelper.getInstance(context);
				sqLiteDatabase = m_databaseHelper.getWritableDatabase();
			} else {
				sqLiteDatabase = m_databaseHelper.getWritableDatabase();
			}
			
			// All inserts share one transaction, so a failure on any row leaves none of this
			// call's rows stored.
			sqLiteDatabase.beginTransaction();			
			for(int i=0;i<groupPersonList.size();i++) {
				GroupPersonBean groupPersonBean = groupPersonList.get(i);
				// A random UUID string is 36 characters including four hyphens; removing them
				// leaves a 32-character hex key.
				String primaryId = UUID.randomUUID().toString().replace("-", "");
				
				sqLiteDatabase.execSQL("insert into tb_group_person(primary_id,group_id,person_id) values (?,?,?)",
						new Object[] { primaryId,groupPersonBean.getGroupId(),groupPersonBean.getPersonId() });
			}		
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();		
				
		} catch (Exception e) {
			Log.e(TAG, "插入关联群组记录人员记录异常：" + e.getMessage());
		} finally {
			if (sqLiteDatabase != null) {
				// A transaction is still open here only when an exception skipped the normal end
				// above; ending it without the success mark rolls back the inserts.
				if (sqLiteDatabase.inTransaction()) {
					sqLiteDatabase.endTransaction();
				}
				sqLiteDatabase.close();
			}
		}		
	}
	
	/**
	 * 根据群组Id获取人员列表
	 * @param groupId 群组Id
	 */
	public List<GroupPersonBean> getPersonByGroupId(String groupId) {
		List<GroupPersonBean> groupPersonList = new ArrayList<GroupPersonBean>();
		// A null or empty id yields an empty list without querying, and the same empty list is
		// returned if the query throws.
		if(groupId == null || "".equals(groupId)) {
			return groupPersonList;
		}
		
		SQLiteDatabase sqLiteDatabase = null;
		try {			
			if (null == m_databaseHelper) {
				m_databaseHelper = DatabaseHelper.getInstance(context);
				sqLiteDatabase = m_databaseHelper.getWritableDatabase();
			} else {
				sqLiteDatabase = m_databaseHelper.getWritableDatabase();
			}
			
			Cursor cursor = sqLiteDatabase.rawQuery("select * from tb_group_person where group_id=?", new String[] { groupId });

			groupPersonList = getDataFromCursor(cursor);
			cursor.close();			
		} catch (Exception e) {
			Log.e(TAG, "获取指定群组Id的人员列表异常：" + e.getMessage());
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}
		
		return groupPersonList;
	}
	
	/**
	 * 从Cursor中获取结果
	 * @param cursor
	 * @return
	 */
	private List<GroupPersonBean> getDataFromCursor(Cursor cursor) {
		List<GroupPersonBean> groupPersonList = new ArrayList<GroupPersonBean>();
		try {
			if (cursor != null) {
				// moveToNext starts before the first row, so each row is visited once; a throw
				// part way through is logged and the beans built so far are returned.
				while (cursor.moveToNext()) {
					GroupPersonBean bean = new GroupPersonBean();
					bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id"))); /*记录Id*/
					bean.setGroupId(cursor.getString(cursor.getColumnIndex("group_id"))); /*群组Id*/
					bean.setPersonId(cursor.getString(cursor.getColumnIndex("person_id"))); /*人员Id*/
					
					groupPersonList.add(bean);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "从Cursor中获取数据异常：" + e.getMessage());
		}

		return groupPersonList;
	}	
}

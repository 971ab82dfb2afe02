/*
 * Stores and reads customer rows in the local SQLite table tb_customer, and deletes related rows
 * from tb_contacts and tb_visit. Every method gets a writable handle from the DatabaseHelper
 * returned by getInstance. Most methods take a fresh handle and close it in finally, while
 * updateCustomer works through the m_sqliteDatabase field that the constructor also fills. Batch
 * writes run in one transaction, so a failure leaves none of the batch applied. Errors are printed
 * or logged and never rethrown, so callers cannot tell a failed write from a successful one. Reads
 * map every column into a CustomerBean through getListCursor.
 */
package com.welvatra.hx.crms.customer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.crms.customer.bean.CustomerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc description 客户数据操作对象
 * 
 */
public class CustomerDb{
	private static final String TAG = "CustomerDb";
	private DatabaseHelper dbOpenHelper;
	private SQLiteDatabase m_sqliteDatabase ;
	private Context context;

	
	public CustomerDb(Context context)
	{
		this.context = context;
		dbOpenHelper = DatabaseHelper.getInstance(context);
		// Opens the writable database right away, so constructing this object already touches the
		// database file.
		m_sqliteDatabase = dbOpenHelper.getWritableDatabase();
	}
	/**
	 * 保存客户
	 * @param customerList
	 */
	public void saveCustomer(List<CustomerBean> customerList) {
		SQLiteDatabase sqliteDatabase = dbOpenHelper.getWritableDatabase();
		// Any exception in the loop skips setTransactionSuccessful, so endTransaction in finally
		// rolls back every insert of the batch; an empty list simply commits an empty transaction.
		try {
			/** 操作事务 **/
			sqliteDatabase.beginTransaction();
			/** 批量处理操作 **/
			for (int i = 0, j = customerList.size(); i < j; i++) {
				CustomerBean crmsCustomerBean = customerList.get(i);
				// The 16 bound values follow the order of the 16 listed columns; a new column must
				// be added at the same position in both.
				sqliteDatabase
						.execSQL(
								"insert into tb_customer(primary_id,id,user_name,type,mobile,telephone,create_user_id,create_time,update_time,operate_type,belong_user_id,longitude,latitude,attachment,attachmentId,address) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] {crmsCustomerBean.getPrimaryId(),crmsCustomerBean.getId(),
										crmsCustomerBean.getUserName(),
										crmsCustomerBean.getType(),
										crmsCustomerBean.getMobile(),crmsCustomerBean.getTelophone(),
										crmsCustomerBean.getCreateUserId(),
										crmsCustomerBean.getCreateTime(),
										crmsCustomerBean.getUpdateTime(),
										crmsCustomerBean.getOperateType(),
										crmsCustomerBean.getBelongUserId(),
										crmsCustomerBean.getLongitude(),
										crmsCustomerBean.getLatitude(),
										crmsCustomerBean.getAttachment(),
										crmsCustomerBean.getAttachmentId(),
										crmsCustomerBean.getAddress()
										});
			}

			/** 设置事物的标志为true **/
			sqliteDatabase.setTransactionSuccessful();
			
		} catch (Exception e) {
			
			// The exception is only printed; the caller gets no sign that the batch was rolled
			// back.
			e.printStackTrace();
		} finally {
			/** 结束事务 **/
			sqliteDatabase.endTransaction();
			// The transaction is ended before the handle that owns it is closed.
			sqliteDatabase.close(); 
		}
     }
	
	/**
	 * 根据主键id修改客户id
	 * @param bean
	 */
	public void updateCustomerId(CustomerBean bean){
		SQLiteDatabase sqliteDatabase = dbOpenHelper.getWritableDatabase();
		try {
			// Changes only the id column of rows matched by primary_id; if no row matches, nothing
			// changes, and exceptions are swallowed without any output.
			String strSql="update tb_customer set id=? where primary_id=?";
			sqliteDatabase.execSQL(
					strSql,
					new Object[] {
							bean.getId(), bean.getPrimaryId()
					});
			
       } catch (Exception e) {
			
			
		} finally {
			sqliteDatabase.close();
		}
	}
	/**
	 * 修改客户信息
	 * @param customerList
	 */
	public void updateCustomer(List<CustomerBean> customerList)	{
		// Uses the shared field rather than a local handle, and ends the transaction without
		// closing the database afterwards.
		m_sqliteDatabase = dbOpenHelper.getWritableDatabase();
		try {
			m_sqliteDatabase.beginTransaction();
			for(int i=0;i<customerList.size();i++)
			{
				CustomerBean sales =customerList.get(i);
				// Eleven bind values: ten new column values, then primary_id for the where clause;
				// id, create fields, operate_type and belong_user_id stay as stored.
				String strSql="update tb_customer set user_name=?,type=?,mobile=?,telephone=?,longitude=?,latitude=?,attachment=?,attachmentId=?,update_time=?,address=? where primary_id=?";
				m_sqliteDatabase.execSQL(
						strSql,
						new String[] {
								sales.getUserName(),sales.getType(), sales.getMobile(),
								sales.getTelophone(),sales.getLongitude(),sales.getLatitude(),sales.getAttachment(),sales.getAttachmentId(),sales.getUpdateTime(),sales.getAddress(),
								sales.getPrimaryId()
						});
			}
			m_sqliteDatabase.setTransactionSuccessful();

		} catch (Exception e) {
	
			// Reaching here means setTransactionSuccessful was skipped, so endTransaction rolls
			// back every row of this call, including rows updated before the failing one.
			Log.e(TAG, "更新指定客户记录异常。。。。。");
		} finally {
			m_sqliteDatabase.endTransaction();
		} 	
    }	
	/**
	 * 获取所有客户
	 */
	public List<CustomerBean> queryAllCustomer(){
 		StringBuilder sql = null;
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		List<CustomerBean> list = new ArrayList<CustomerBean>();
		Cursor cursor=null;
		try {
			sql = new StringBuilder();
			// Newest update_time first; getListCursor keeps that order in the returned list.
			sql.append("select * from tb_customer order by update_time desc");
			cursor = sqLiteDatabase.rawQuery(sql.toString(), new String[] {});
			// If reading the rows throws, list stays the empty list created above and that is
			// returned.
			list = getListCursor(cursor);
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			sqLiteDatabase.close();
		}
		return list;
	}
	/**
	 * 通过主键获取保存的客户数据
	 * @param primaryId
	 */
	public List<CustomerBean> queryCustomerById(String primaryId){
 		StringBuilder sql = null;
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		List<CustomerBean> list = new ArrayList<CustomerBean>();
		Cursor cursor=null;
		try {
			sql = new StringBuilder();
			sql.append("select * from tb_customer where primary_id = ?");
			// primary_id is bound as a parameter; the result is a list, empty when no row matches.
			cursor = sqLiteDatabase.rawQuery(sql.toString(), new String[] {primaryId});
			list = getListCursor(cursor);
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			sqLiteDatabase.close();
		}
		return list;
	}

	/**
	 * Walks the cursor with moveToNext, so it expects a freshly returned cursor positioned before
	 * the first row. Each column is found by name and read as a string. If a column is missing
	 * from the table, getColumnIndex returns -1 and the read throws.
	 */
	private List<CustomerBean> getListCursor(Cursor cursor){
		List<CustomerBean> list = new ArrayList<CustomerBean>();
		while (cursor.moveToNext()) {
			CustomerBean bean = new CustomerBean();
			bean.setBelongUserId(cursor.getString(cursor
					.getColumnIndex("belong_user_id")));
			bean.setCreateTime(cursor.getString(cursor
					.getColumnIndex("create_time")));			
			bean.setCreateUserId(cursor.getString(cursor
					.getColumnIndex("create_user_id")));
			bean.setId(cursor.getString(cursor
					.getColumnIndex("id")));			
			bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
			bean.setOperateType(cursor.getString(cursor
					.getColumnIndex("operate_type")));	
			bean.setPrimaryId(cursor.getString(cursor
					.getColumnIndex("primary_id")));
			
			bean.setTelophone(cursor.getString(cursor
					.getColumnIndex("telephone")));		
			bean.setType(cursor.getString(cursor
					.getColumnIndex("type")));	
			
			bean.setUpdateTime(cursor.getString(cursor
					.getColumnIndex("update_time")));
			
			bean.setUserName(cursor.getString(cursor
					.getColumnIndex("user_name")));
			bean.setLongitude(cursor.getString(cursor
					.getColumnIndex("longitude")));
			bean.setLatitude(cursor.getString(cursor
					.getColumnIndex("latitude")));
			bean.setAttachment(cursor.getString(cursor
					.getColumnIndex("attachment")));
			bean.setAttachmentId(cursor.getString(cursor
					.getColumnIndex("attachmentId")));
			bean.setAddress(cursor.getString(cursor
					.getColumnIndex("address")));
			list.add(bean);
		}	
		return list;
	}
	
	/**根据id删除关联客户信息
	 * @param deleteIds
	 */
	public void deleteCustomerById(String deleteIds) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			// The whole deleteIds string binds as one value, so the in list holds one item and
			// only rows whose id equals that exact string go; "a,b" matches an id literally "a,b",
			// not "a" and "b".
			String sql = "delete from tb_customer where id in (?)";
			db.execSQL(sql,new String[]{deleteIds});
			
		} catch (Exception e) {
			e.printStackTrace();		
		} finally {
			db.close();
		}
	}
	
	/**根据客户id删除关联联系人
	 * @param deleteIds
	 */
	public void deleteContactById(String deleteIds) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			// Same single-value binding as deleteCustomerById, matched on custom_id in
			// tb_contacts.
			String sql = "delete from tb_contacts where custom_id in (?)";
			db.execSQL(sql,new String[]{deleteIds});
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			db.close();
		}
	}
	
	/**根据客户id删除关联拜访记录
	 * @param deleteIds
	 */
	public void deleteVisitById(String deleteIds) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			// Same single-value binding, matched on custom_id in tb_visit.
			String sql = "delete from tb_visit where custom_id in (?)";
			
			db.execSQL(sql,new String[]{deleteIds});
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			db.close();
		}
	}
	/**根据主键id删除本地联系人
	 * @param deleteIds
	 */
	public void delContactByPrimaryKey(String deleteIds) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			// Removes the contact rows whose primary_id equals deleteIds exactly.
			String sql = "delete from tb_contacts where primary_id =?";
			
			db.execSQL(sql,new String[]{deleteIds});
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			db.close();
		}
	}
	/**根据主键id删除本地拜访记录
	 * @param deleteId
	 */
	public void delVisitByPrimaryKey(String deleteId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			// Same as delContactByPrimaryKey, but for tb_visit.
			String sql = "delete from tb_visit where primary_id =?";
			
			db.execSQL(sql,new String[]{deleteId});
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			db.close();
		}
	}

	
}

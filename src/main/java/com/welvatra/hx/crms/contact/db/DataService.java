/*
 * Reads and writes contact rows in tb_contacts through the shared DatabaseHelper. Query methods
 * run raw SQL, map each cursor row to a ContactsInfo in getContactsInfoCursor, then close both
 * cursor and database. The batch writers wrap their statements in one transaction, so a failing
 * row rolls back the whole batch. A database field is opened in the constructor and reassigned by
 * several methods. getMenuUpdateTime gives the newest update time, which
 * getContactsInfoByUpdateTime can take as its lower bound.
 */
package com.welvatra.hx.crms.contact.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.crms.contact.bean.ContactsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DataService {
	 
	 private static final String TAG = "DataService";
     private Context context;
     
     private DatabaseHelper dbOpenHelper;
     /**
      * Opened eagerly in the constructor; getDatabase reopens it only when null, and saveContacts
      * closes it without clearing the field.
      */
     private SQLiteDatabase database;
     
     public  SQLiteDatabase  getDatabase(){
    	 if(database==null){
    		 database =dbOpenHelper.getWritableDatabase();
    	 }
    	 return database;
     }
     /**
      * Opens the writable database at once and keeps it in the field.
      */
     public DataService(Context context) {
             this.context = context;
       dbOpenHelper = DatabaseHelper.getInstance(context);
       database=dbOpenHelper.getWritableDatabase(); 
     }
    /**
     * 搜索联系人
     * @param name  联系人名称关键字
     * @return
     */
     public  List<ContactsInfo> search(String name){
    	
    	 List<ContactsInfo> list=new ArrayList<ContactsInfo>();
    	 // Matches any name containing the keyword, bound as a parameter; e.g. "li" becomes
    	 // "%li%". A null keyword becomes "%null%" through string concatenation.
    	 String sql="select * from tb_contacts where user_name like  ? ";
    	
    	 SQLiteDatabase db=null;
    	 Cursor cursor=null;
    	 try{
	    	 db=dbOpenHelper.getReadableDatabase();
	    	   if(db!=null){
	    		   cursor=db.rawQuery(sql,new String[]{"%"+name+"%"});
	    		   list=getContactsInfoCursor(cursor);
	    	   }
    	 }
    	 catch(Exception e){
    		// Any failure is logged, and the method returns the list built so far, which is empty
    		// if the query never ran.
    		Log.e(TAG, e.getMessage(),e);
    	 }
    	 finally{
    		 if(cursor!=null){
    			 cursor.close();
    		 }
    		 if(db!=null){
    			 db.close();
    		 }
    	 }
    	 return list;
     }
     
     /**
      * 获取所有联系人信息
      * @return
      */
     public  List<ContactsInfo> getAllContactsInfo(){
    	 List<ContactsInfo> list=new ArrayList<ContactsInfo>();
    	 String sql="select * from tb_contacts";
    	 
    	 SQLiteDatabase db=null;
    	 Cursor cursor=null;
    	 try{
	    	 db=dbOpenHelper.getReadableDatabase();
	    	   if(db!=null){
	    		   cursor=db.rawQuery(sql,null);
	    		   list=getContactsInfoCursor(cursor);
	    	   }
    	 }
    	 catch(Exception e){
    		Log.e(TAG, e.getMessage(),e);
    	 }
    	 finally{
    		 if(cursor!=null){
    			 cursor.close();
    		 }
    		 if(db!=null){
    			 db.close();
    		 }
    	 }
    	 return list;
     }
     /**
      * 根据客户id获取联系人列表
      * @param customId
      * @return
      */
     public  List<ContactsInfo> getContactsInfoByCustomId(String customId){
    	 List<ContactsInfo> list=new ArrayList<ContactsInfo>();
    	 // Exact match on custom_id, bound as a parameter.
    	 String sql="select * from tb_contacts where custom_id = ?";
    	 
    	 SQLiteDatabase db=null;
    	 Cursor cursor=null;
    	 try{
	    	 db=dbOpenHelper.getReadableDatabase();
	    	   if(db!=null){
	    		   cursor=db.rawQuery(sql,new String[]{customId});
	    		   list=getContactsInfoCursor(cursor);
	    	   }
    	 }
    	 catch(Exception e){
    		Log.e(TAG, e.getMessage(),e);
    	 }
    	 finally{
    		 if(cursor!=null){
    			 cursor.close();
    		 }
    		 if(db!=null){
    			 db.close();
    		 }
    	 }
    	 return list;
     }
     
     
  
      /**
       * Builds one ContactsInfo per row, copying each column by name as a string. The cursor is
       * left open for the caller to close.
       */
      private List<ContactsInfo> getContactsInfoCursor(Cursor cursor){
    	 List<ContactsInfo> list=new ArrayList<ContactsInfo>();
    	 ContactsInfo  bean=null;
    	 if(cursor!=null){
	    	 while(cursor.moveToNext()){
	    		 bean=new ContactsInfo();
	    		 bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
	    		 bean.setId(cursor.getString(cursor.getColumnIndex("id")));
		         bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		         bean.setAge(cursor.getString(cursor.getColumnIndex("age")));
		         bean.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
		         bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
		         bean.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
		         bean.setCustom_id(cursor.getString(cursor.getColumnIndex("custom_id")));
		         bean.setCreate_user_id(cursor.getString(cursor.getColumnIndex("create_user_id")));
		         bean.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		         bean.setFax(cursor.getString(cursor.getColumnIndex("fax")));
		         bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
		         bean.setOff_position(cursor.getString(cursor.getColumnIndex("off_position")));
		         bean.setOperate_type(cursor.getString(cursor.getColumnIndex("operate_type")));
		         bean.setQq(cursor.getString(cursor.getColumnIndex("qq")));
		         bean.setSex(cursor.getString(cursor.getColumnIndex("sex")));
		         bean.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
		         bean.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
		         bean.setUpdate_user_id(cursor.getString(cursor.getColumnIndex("update_user_id")));
		         bean.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));

		         list.add(bean);
		      }
    		  Log.e("List<ContactsInfo>",new StringBuilder(String.valueOf(list.size())).toString());
    	 }
    	 return list;
     }
     
     
     
     
     /**
      * 批量更新联系人
      * @param contactList
      * @return
     */
     public boolean updateContactRecords(List<ContactsInfo> contactList)
	 {
		 boolean isSave = true;
		 ContentValues contentValues;
		 // A null or empty list skips the database entirely and still returns true.
		 int size = contactList != null?contactList.size():0;
		 ContactsInfo  entity = null;
			 try{
					 if(size > 0)
					 {
						 database = dbOpenHelper.getWritableDatabase();
						 database.beginTransaction();
						 try{
						 for(int i=0;i<size;i++)
						 {
							 entity = contactList.get(i);
							 contentValues = new ContentValues();
							 contentValues.put("user_name", entity.getUser_name());
							 contentValues.put("sex", entity.getSex());
							 contentValues.put("age", entity.getAge());
							 contentValues.put("mobile", entity.getMobile());
							 contentValues.put("telephone", entity.getTelephone());
							 contentValues.put("off_position", entity.getOff_position());
							 contentValues.put("email", entity.getEmail());
							 contentValues.put("content", entity.getContent());
							 contentValues.put("fax", entity.getFax());
							 contentValues.put("qq", entity.getQq());
							 contentValues.put("address", entity.getAddress());
							 contentValues.put("birthday", entity.getBirthday());
							 contentValues.put("custom_id", entity.getCustom_id());
							 contentValues.put("create_user_id", entity.getCreate_user_id());
							 contentValues.put("create_time", entity.getCreate_time());
							 contentValues.put("update_time", entity.getUpdate_time());
							 contentValues.put("update_user_id", entity.getUpdate_user_id());
							 contentValues.put("id", entity.getId());
		
							 // Rows are matched on primary_id; an entity that matches no row
							 // updates nothing and is not treated as a failure.
							 database.update("tb_contacts", contentValues,
											 "primary_id=?", new String[]{entity.getPrimaryId()});
						 }
						 // Marked successful only after every row is written; any exception skips
						 // this, so endTransaction rolls the batch back and the method returns
						 // false.
						 database.setTransactionSuccessful();
						 }finally{
						 database.endTransaction();
						 }
					 }
			 }
			 catch(Exception e)
			 {
				 Log.e(TAG,"编辑联系人记录失败。。。。。。。");
				 isSave = false;
			 }
		 return isSave;
	 }
     
     
     /**
      * 查询联系人最新记录时间
      * @return
      */
     public String seletMaxTimeContacts(){
    	 
    	 String strMaxTime = "";
    	 
    	 // Leaves the writable database open and stored in the field.
    	 database = dbOpenHelper.getWritableDatabase();
    	 try
    	 {
    		 String strSql="select max(create_time) from tb_contacts";
    			Cursor cursor=database.rawQuery(strSql, null);
    			// max() over an empty table still returns one row holding null, which becomes "".
    			if(cursor.moveToNext()){

    				String maxTime = cursor.getString(0);
    				strMaxTime = maxTime != null ? maxTime : "";
    			}    		 
    	 }
    	 
    	 catch(Exception e)
    	 {
    		 Log.e(TAG,"查询联系人最新时间异常。。。。");
    	 }

    	return strMaxTime;    			 
}     

     /**
      * 保存联系人
      * @param list
      */
     public void saveContacts(List<ContactsInfo> list){
    	 database=dbOpenHelper.getWritableDatabase(); 	 
    	 if(database!=null){
    		 try{
	    		database.beginTransaction();
	    		// A null list throws inside the try; the exception is only printed, and the
	    		// finally block still ends the transaction and closes the database.
	    		for(int i=0;i<list.size();i++){
	    			ContactsInfo bean=list.get(i);
	    			// Each inserted row gets a fresh 32-character hex key: a random UUID with its
	    			// four hyphens removed.
	    			String key=UUID.randomUUID().toString().replace("-", "");
	    			String sql="insert into tb_contacts(primary_id ,id,user_name,sex,age,mobile,telephone,qq,off_position,email,address,content,create_user_id,create_time,update_user_id,update_time,operate_type,fax,birthday,custom_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	    			database.execSQL(sql, new String[]{key,
	    					bean.getId(),
	    					bean.getUser_name(),
	    					bean.getSex(),
	    					bean.getAge(),
	    					bean.getMobile(),
	    					bean.getTelephone(),
	    					bean.getQq(),
	    					bean.getOff_position(),
	    					bean.getEmail(),
	    					bean.getAddress(),
	    					bean.getContent(),
	    					bean.getCreate_user_id(),
	    					bean.getCreate_time(),
	    					bean.getUpdate_user_id(),
	    					bean.getUpdate_time(),
	    					bean.getOperate_type(),
	    					bean.getFax(),
	    					bean.getBirthday(),
	    					bean.getCustom_id()
	    				}); 
	    		}
	    		// Without this call endTransaction rolls back, so one failing insert discards the
	    		// whole batch; errors are only printed, never reported to the caller.
	    		database.setTransactionSuccessful();
	    		 
	    	 }catch(Exception e){
	    		 e.printStackTrace();
	    	 }finally
	    	 {
	    		 database.endTransaction();
	    		 database.close();
	    	 }
    	 }
     }
     
     
     public String getMenuUpdateTime(){
    	String updateTime = "";
		try{
			String querySql = "select max(update_time) from tb_contacts ";
			database = dbOpenHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(querySql, null);
			if(cursor.getCount()==0)
				updateTime = "";
			else
			{
				// On an empty table max() still yields one row holding null, so the method returns
				// null in that case; any exception is swallowed and "" is returned.
				cursor.moveToFirst();
				updateTime = cursor.getString(0);
			}
		}catch(Exception e){
			
		}
		return updateTime;
     }
     
     
     /**
      * 根据更新时间获取联系人信息
      * @param updateTime  联系人 更新时间
      * @return
      */
     public  List<ContactsInfo> getContactsInfoByUpdateTime(String updateTime){
    	 List<ContactsInfo> list=new ArrayList<ContactsInfo>();
    	 // Strictly greater, so rows whose update_time equals the given value, such as the one
    	 // getMenuUpdateTime returned, are left out.
    	 String sql="select * from tb_contacts where update_time>?";
    	 
    	 SQLiteDatabase db=null;
    	 Cursor cursor=null;
    	 try{
	    	 db=dbOpenHelper.getReadableDatabase();
	    	 cursor=db.rawQuery(sql,new String[]{updateTime});
	    	 list=getContactsInfoCursor(cursor);
    	 }
    	 catch(Exception e){
    		Log.e(TAG, e.getMessage(),e);
    	 }
    	 finally{
    		 if(cursor!=null){
    			 cursor.close();
    		 }
    		 if(db!=null){
    			 db.close();
    		 }
    	 }
    	 return list;
     }
}

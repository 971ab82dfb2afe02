/*
 * Keeps a local SQLite cache of mail list rows in tb_email_list_list and reads related data.
 * saveInfo inserts only rows whose mail_id is not yet stored, tagging each with Constants.userId
 * and the given folder. queryInfo reads rows back per folder, updateInfoById marks one as read,
 * and the delete methods remove rows by primary_id or mail_id. getMaxMailId and getMinMailId
 * report the stored id range, other lookups read tb_email_list_list_info and avatars from
 * tb_person, and each public method closes the database when done.
 */
package com.welvatra.hx.outinfomation.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.outinfomation.pojo.EmailListListBean;
import com.welvatra.hx.outinfomation.pojo.EmailListListInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

//邮箱列表
public class EmailListListService {

	private DatabaseHelper dbOpenHelper;
	private static final String TAG  = "EmailListListService";
	public EmailListListService(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}
	/**
	 * Returns true when at least one row with this mail_id is stored; only the cursor is closed,
	 * not the database, because saveInfo calls this inside its open transaction.
	 */
	private boolean exitsetIndicators(String mailId) {
		boolean isExit = false;
		SQLiteDatabase sqlDatabase = dbOpenHelper.getWritableDatabase();
		StringBuilder s = new StringBuilder();
		s.append("select * from tb_email_list_list where mail_id = ?");
		Cursor cursor = sqlDatabase.rawQuery(s.toString(),
				new String[] { mailId });
		if (cursor.moveToFirst()) {
			isExit = true;
		}
		cursor.close();
		return isExit;
	}

	/**
	 * 保存邮件列表
	 * 
	 */
	public void saveInfo(List<EmailListListBean> inBeanList,String folderId) {
		SQLiteDatabase sqliteDatabase = dbOpenHelper.getWritableDatabase();
		// The transaction groups every insert of the list into one commit.
		sqliteDatabase.beginTransaction(); // 开启事务,实现批量插入
		if (sqliteDatabase != null) {
			try {
				int size = inBeanList.size();
				for (int i = 0; i < size; i++) {
					// A mail already cached is skipped, so its stored read_flag and other columns
					// are kept rather than overwritten.
					if (!exitsetIndicators(inBeanList.get(i).getMailId())) {
						// A fresh key made of the UUID's 32 hex characters with its hyphens
						// removed.
						String primaryId = UUID.randomUUID().toString()
								.replace("-", "");
						EmailListListBean bean = inBeanList.get(i);
						// user_id comes from the global Constants.userId and folder_id from the
						// parameter, not from the bean, so the caller must pass the folder the
						// list was fetched for.
						sqliteDatabase
								.execSQL(
										"insert or replace into tb_email_list_list(primary_id,mail_id,_title,sender_name,mail_date,read_flag,reply_flag,user_id,folder_id) values(?,?,?,?,?,?,?,?,?)",
										new Object[] {primaryId,
												bean.getMailId(),
												bean.getTitle(),
												bean.getSenderName(),
												bean.getMailDate(),
												bean.getReadFlag(),
												bean.getReplyFlag(),
												Constants.userId,folderId });
								
					}

				}
				// Reached only when every row was handled; if any check or insert throws, the
				// catch skips this and endTransaction rolls back the whole batch.
				sqliteDatabase.setTransactionSuccessful(); // 设置事务为成功，批量插入执行成功
		
			} catch (Exception e) {
				// The failure is only printed; the caller gets no signal that nothing was saved.
				e.printStackTrace();
			} finally {
				sqliteDatabase.endTransaction(); // 结束事务,如果事务没有被标志成功, 那么回滚事务
				sqliteDatabase.close();
		
			}
		}
	}
	
	/**
	 * 获取最大的邮件id
	 * 
	 */
	public int getMaxMailId() {
		// -100 is the result both for an empty table and for any failure, so callers cannot tell
		// those apart.
		int maxMailId = -100;
		Cursor cursor = null;
		String sql = "select max(mail_id) from tb_email_list_list";
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = dbOpenHelper.getReadableDatabase();
			if (sqliteDatabase != null) {
				cursor = sqliteDatabase.rawQuery(sql, null);
				// An aggregate query yields one row; on an empty table its value is NULL,
				// getString returns null and parseInt throws, which lands in the catch and returns
				// -100.
				cursor.moveToNext();
				String mailId = cursor.getString(0);
				maxMailId = Integer.parseInt(mailId);
					
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return -100;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
		}
		return maxMailId;
	}
	
	/**
	 * 获取数据库中最小的邮件Id
	 * 
	 */
	public int getMinMailId() {
		// Same pattern as getMaxMailId: -100 for an empty table, a non-numeric value or an error.
		int minMailId = -100;
		Cursor cursor = null;
		String sql = "select min(mail_id) from tb_email_list_list";
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = dbOpenHelper.getReadableDatabase();
			if (sqliteDatabase != null) {
				cursor = sqliteDatabase.rawQuery(sql, null);
				cursor.moveToNext();
				String time = cursor.getString(0);
				minMailId = Integer.parseInt(time);
				
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return -100;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
		}
		return minMailId;
	}
	
	/**
	 * 根据MailId查询邮件的详情信息
	 * 
	 */
	
	public EmailListListInfoBean queryInfoBySetId(String mailId) {
		// Stays null when no detail row matches or the query fails.
		EmailListListInfoBean emailListListInfoBean = null;
		Cursor cursor = null;
		// Reads the detail table, not the list table that saveInfo fills.
		String sql = "select * from tb_email_list_list_info where mail_id = ?";
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = dbOpenHelper.getReadableDatabase();
			if (sqliteDatabase != null) {
				cursor = sqliteDatabase.rawQuery(sql,
						new String[] { mailId });
				// Only the first matching row is used; further rows with the same mail_id are
				// ignored.
				List<EmailListListInfoBean> emailListListBeanList = getEmailBeanList(cursor);
				if (emailListListBeanList.size() > 0) {
					emailListListInfoBean = emailListListBeanList.get(0);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
		}
		return emailListListInfoBean;
	}

	/**
	 * Maps each row of the cursor to a detail bean, and a null cursor gives an empty list.
	 * getColumnIndex returns -1 for a missing column and reading that index throws, which the
	 * caller's catch turns into a null result.
	 */
	private List<EmailListListInfoBean> getEmailBeanList(Cursor cursor) {
		List<EmailListListInfoBean> emailBeanList = new ArrayList<EmailListListInfoBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				EmailListListInfoBean listInfoBean = new EmailListListInfoBean();
				listInfoBean.setPrimaryId(cursor.getString(cursor
						.getColumnIndex("primary_id")));
				listInfoBean.setMailId(cursor.getString(cursor
						.getColumnIndex("mail_id")));
				listInfoBean.setTitle(cursor.getString(cursor
						.getColumnIndex("_title")));
				listInfoBean.setSenderName(cursor.getString(cursor
						.getColumnIndex("sender_name")));
				listInfoBean
						.setSenderAddresses(cursor.getString(cursor
								.getColumnIndex("sender_addresses")));
				listInfoBean.setReceiverAddresses(cursor.getString(cursor
						.getColumnIndex("receiver_addresses")));
				listInfoBean.setReceiverNames(cursor.getString(cursor
						.getColumnIndex("receiver_names")));
				listInfoBean.setcCAddresses((cursor.getString(cursor
						.getColumnIndex("cc_addresses"))));
				listInfoBean.setcCNames(cursor.getString(cursor
						.getColumnIndex("cc_names")));
				listInfoBean.setbCCAddresses(cursor.getString(cursor
						.getColumnIndex("bcc_addresses")));
				listInfoBean.setbCCAnames(cursor.getString(cursor
						.getColumnIndex("bcc_anames")));
				listInfoBean.setMailDate(cursor.getString(cursor
						.getColumnIndex("mail_date")));
				listInfoBean.setMailId(cursor.getString(cursor
						.getColumnIndex("mail_id")));
				listInfoBean.setSetId(cursor.getString(cursor
						.getColumnIndex("set_id")));
				listInfoBean.setFolderId(cursor.getString(cursor
						.getColumnIndex("folder_id")));
				listInfoBean.setAttachmentIds(cursor.getString(cursor
						.getColumnIndex("in_attachmentid")));
				emailBeanList.add(listInfoBean);
			}
		}
		return emailBeanList;

	}
	
	/**
	 * 通过UserId查询头像
	 * 
	 */
	public String selectAvatar(String userId){
		SQLiteDatabase sqlDatabase = dbOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			StringBuilder s = new StringBuilder();
			// Looks up tb_person by user id and returns pe_avatar from the first matching row.
			s.append("select * from tb_person where pe_user_id =?");
			cursor = sqlDatabase.rawQuery(s.toString(), new String[]{userId});
			if(cursor.moveToFirst()){
				String pi = cursor.getString(cursor.getColumnIndex("pe_avatar"));
				return pi;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			cursor.close();
			sqlDatabase.close();
		}
		// Reached when no person row matches or the lookup fails.
		return "";
	}
	/**
	 * 通过收信人姓名查询头像
	 * 
	 */
	public String selectAvatarByName(String sendUserName){
		SQLiteDatabase sqlDatabase = dbOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// The name is trimmed and cut at the first space, so " ab cd " becomes "ab cd" and
			// then "ab"; pe_name must equal that first word exactly.
			sendUserName = sendUserName.trim();
			if(sendUserName.contains(" ")){
				int endindex = sendUserName.indexOf(" ");
				sendUserName = sendUserName.substring(0, endindex);
			}
			StringBuilder s = new StringBuilder();
			s.append("select * from tb_person where pe_name =?");
			cursor = sqlDatabase.rawQuery(s.toString(), new String[]{sendUserName});
			// If several people share that first word, the first row returned wins.
			if(cursor.moveToFirst()){
				String pi = cursor.getString(cursor.getColumnIndex("pe_avatar"));
				return pi;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			cursor.close();
			sqlDatabase.close();
		}
		return "";
	}
	
	/**
	 * 查询邮件列表
	 * 
	 */
	public List<EmailListListBean> queryInfo(String folderId) {
		List<EmailListListBean> emailListList = new ArrayList<EmailListListBean>();
		SQLiteDatabase sqliteDatabase = dbOpenHelper.getReadableDatabase();
		if (sqliteDatabase != null) {
			Cursor cursor = null;
			try {
				StringBuilder s = new StringBuilder();
				// There is no ORDER BY, so the list order is whatever SQLite returns, not sorted
				// by date or id.
				s.append("select * from tb_email_list_list where folder_id = ? ");
				cursor = sqliteDatabase.rawQuery(s.toString(),
						new String[] { folderId });
				while (cursor.moveToNext()) {
					EmailListListBean emailListListBean = new EmailListListBean();
					emailListListBean.setPrimaryId(cursor.getString(cursor
							.getColumnIndex("primary_id")));
					emailListListBean.setMailId(cursor.getString(cursor
							.getColumnIndex("mail_id")));
					emailListListBean.setTitle(cursor.getString(cursor
							.getColumnIndex("_title")));
					emailListListBean.setSenderName(cursor.getString(cursor
							.getColumnIndex("sender_name")));
					emailListListBean.setMailDate(cursor.getString(cursor
							.getColumnIndex("mail_date")));
					emailListListBean.setReadFlag(cursor.getString(cursor
							.getColumnIndex("read_flag")));
					emailListListBean.setReplyFlag(cursor.getString(cursor
							.getColumnIndex("reply_flag")));
					emailListListBean.setFolderId(cursor.getString(cursor
							.getColumnIndex("folder_id")));
					emailListListBean.setUserId(cursor.getString(cursor
							.getColumnIndex("user_id")));
					emailListList.add(emailListListBean);
				}
				// If reading fails partway, the catch falls through to the final return, so the
				// caller gets the rows read before the error.
				return emailListList;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqliteDatabase.close();
			}
		}
		return emailListList;
	}

	
	/**
	 * 按Id更新邮件列表,阅读状态
	 * 
	 */
	public void updateInfoById(EmailListListBean bean) {
		SQLiteDatabase sqliteDatabase = dbOpenHelper.getReadableDatabase();
		if (sqliteDatabase != null) {
			try {
				StringBuilder s = new StringBuilder();
				// Only the bean's mail id is used; read_flag is set to 1 on every row with that
				// mail_id.
				s.append("update tb_email_list_list set read_flag = 1 where mail_id = ?");
				sqliteDatabase
						.execSQL(s.toString(),
								new String[] { bean.getMailId() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sqliteDatabase.close();
			}
		}
	}
	/**
	 * 按Id删除邮件列表邮件
	 * 
	 */
	public void deleteEmailById(List<String> primaryId) {
		SQLiteDatabase sqliteDatabase = dbOpenHelper.getReadableDatabase();
		if (sqliteDatabase != null) {
			try {
				// 每个id一个占位符
				StringBuilder placeholders = new StringBuilder();
				for (int i = 0; i < primaryId.size(); i++) {
					if (i > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
				}
				sqliteDatabase
						.execSQL(
								"delete from tb_email_list_list where primary_id in (" + placeholders + ")",
								primaryId.toArray());
			
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sqliteDatabase.close();
			}
		}
	}

	/**
	 * 按mailId删除邮件列表邮件
	 * 
	 */
	public void deleteEmailBySetId(String mailId) {
		SQLiteDatabase sqliteDatabase = dbOpenHelper.getReadableDatabase();
		if (sqliteDatabase != null) {
			try {
				// Square brackets quote the table name in SQLite; every list row with this mail id
				// is removed, whatever folder it was saved under.
				sqliteDatabase
						.execSQL("delete from [tb_email_list_list] where mail_id = ?",
								new String[] { mailId });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sqliteDatabase.close();
			}
		}
	}

}

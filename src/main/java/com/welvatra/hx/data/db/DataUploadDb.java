/*
 * Keeps the local copy of data reports in tb_dataupload, fed both by server sync and by reports
 * sent from this phone. updateDataUpload splits a synced batch into deletes, updates and inserts,
 * using queryByServerId against the server id da_id. It then runs the three groups in that order,
 * each in its own transaction. The query methods map rows to DataUploadBean through getDataList,
 * and queryDataReportById also loads the report's attachments through AttachmentBeanService. Each
 * method that opens the database through the shared DatabaseHelper closes it again before
 * returning.
 */
package com.welvatra.hx.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.attachment.service.AttachmentBeanService;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.data.bean.DataUploadBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 资料上报表
 * 
 */
public class DataUploadDb {
	private final static String TAG = "DataUploadDb";
	private DatabaseHelper dbOpenHelper;
	/**
	 * Used only by queryDataReportById, to load the attachments named by a report's attachment id.
	 */
	private AttachmentBeanService attachmentService;

	public DataUploadDb(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
		attachmentService = new AttachmentBeanService(context);
	}

	/**
	 * 更新资料上报数据
	 * 
	 * @param list
	 *            资料上报
	 */
	public void updateDataUpload(List<DataUploadBean> list) {
		// Sorts incoming records by operation type. "I" and "U" update the row already stored
		// under the same da_id (a report sent from this phone), or insert when none exists. Any
		// other value, null included, deletes.
		ArrayList<DataUploadBean> listDelete = new ArrayList<DataUploadBean>();
		ArrayList<DataUploadBean> listUpdate = new ArrayList<DataUploadBean>();
		ArrayList<DataUploadBean> listInsert = new ArrayList<DataUploadBean>();

		// Routing example: records typed I, D and U, where only the U record's da_id is already
		// stored, end up as one insert, one delete and one update.
		for (int i = 0; i < list.size(); i++) {
			if ("I".equals(list.get(i).getOperationType()) || "U".equals(list.get(i).getOperationType())) {
				// Each "I" or "U" record costs one query, which opens and closes the database.
				boolean flag = queryByServerId(list.get(i).getDataReportId());
				if (flag) {
					listUpdate.add(list.get(i));
				} else {
					listInsert.add(list.get(i));
				}
			} else {
				listDelete.add(list.get(i));
			}
		}

		// Deletes run first, then updates, then inserts; each call is a separate transaction and
		// its boolean result is ignored, so a failure in one group does not undo the others.
		deleteData(listDelete);
		updateData(listUpdate);
		saveData(listInsert);

	}

	/**
	 * 按服务器端ID查询资料上报是否已存在
	 * 
	 * @param messageId
	 *            资料上报ID
	 */
	public boolean queryByServerId(String messageId) {
		boolean flag = false;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from tb_dataupload where da_id=?");
			cursor = db.rawQuery(sql.toString(), new String[] {messageId });
			// One matching row is enough to report that the da_id exists.
			if (cursor.moveToNext()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return flag;
	}

	/**
	 * 删除数据
	 * 
	 * @param listBean
	 * @return boolean
	 * 
	 */
	public boolean deleteData(List<DataUploadBean> listBean) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		if (db != null) {
			try {
				int listBeanSize = listBean.size();
				for (int i = 0; i < listBeanSize; i++) {
					// Rows are matched on the server id da_id, so every local row carrying that id
					// is removed.
					db.execSQL(
							"delete from  tb_dataupload  where da_id=?",
							new Object[] { listBean.get(i).getDataReportId() });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				// Returning from the catch still runs the finally block, so the transaction ends
				// without being marked successful and every delete of the batch rolls back.
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	/**
	 * 更新数据
	 * 
	 * @param listBean
	 * @return boolean
	 * 
	 */
	public boolean updateData(List<DataUploadBean> listBean) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		if (db != null) {
			try {
				int listBeanSize = listBean.size();
				for (int i = 0; i < listBeanSize; i++) {
					DataUploadBean bean = listBean.get(i);
					// Only send time, suggestion and process type are refreshed; title, content,
					// address, attachment id and send state keep their stored values.
					db.execSQL(
							"update tb_dataupload set send_time=?,da_suggestion=? ,da_process_type=? where da_id=?",
							new Object[] { bean.getSendTime(),
									bean.getSuggestion(),
									bean.getProcessType(),bean.getDataReportId() });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	/**
	 * 保存资料上报数据
	 * 
	 * @param dataUploadBean
	 * @return 资料上报表中的id（个人上报）
	 * 
	 */
	public String saveData(List<DataUploadBean> dataUploadBean) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		String primary_id = "";
		if (db != null) {
			try {
				int len = dataUploadBean.size();
				for (int i = 0; i < len; i++) {

					// Each row gets a fresh 32-character key from a dash-free random UUID; the
					// variable is overwritten for every row.
					primary_id = UUID.randomUUID().toString().replace("-", "");
					DataUploadBean bean = dataUploadBean.get(i);

					// The row is stamped with the current Constants.userId rather than a user id
					// from the bean, and that is the value the user_id filters in the query
					// methods match against.
					db.execSQL(
							"insert into tb_dataupload(primary_id,da_title,da_address,da_content,user_id,send_time,da_send_state," +
							"da_attachmentid,da_process_type,da_id,da_suggestion) values(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { primary_id, bean.getTitle(),
									bean.getAddress(), bean.getContent(),
									Constants.userId, bean.getSendTime(),
									bean.getSendState(),
									bean.getAttachmentId(),
									bean.getProcessType(),
									bean.getDataReportId(),
									bean.getSuggestion() });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		// Returns the key of the last inserted row, or an empty string when the list is empty.
		return primary_id;
	}

	/**
	 * 根据时间降序查询资料上报
	 * 
	 * @param userId
	 * 
	 * @return 发送时间列表
	 */
	public List<String> queryDataOrderByTime(String userId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<String> listData = new ArrayList<String>();
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			// Returns only the send times for the given user, newest first, with no other columns.
			sql.append("select send_time from tb_dataupload where user_id = ? order by send_time desc");
			cursor = db.rawQuery(sql.toString(), new String[] { userId });
			while (cursor.moveToNext()) {
				new DataUploadBean();
				String date = cursor.getString(cursor.getColumnIndex("send_time"));
				listData.add(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return listData;
	}

	/**
	 * 根据时间降序查询资料上报
	 * 
	 * @param userId
	 * 
	 * @return 资料上报列表
	 */
	public List<DataUploadBean> queryDataOrderByTime(String userId,int processType) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<DataUploadBean> listData = new ArrayList<DataUploadBean>();
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from tb_dataupload where user_id = ? and da_process_type =? order by send_time desc");
			// processType is bound as text, so 2 is passed as "2" and compared with
			// da_process_type.
			cursor = db.rawQuery(sql.toString(), new String[] { userId,processType+"" });
			listData = getDataList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return listData;
	}

	/**
	 * 按本地主键查询当前用户的资料上报及其附件（上传助手重发时用）
	 * 
	 * @param primaryId
	 * 
	 * @return 资料上报，没有时为空的 bean
	 */
	public DataUploadBean queryDataReportById(String primaryId) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<DataUploadBean> listData = new ArrayList<DataUploadBean>();
		Cursor cursor = null;
		try {
			// Both the local key and the current user must match, so a key stored under another
			// user id yields no row.
			cursor = db.rawQuery("select * from tb_dataupload where user_id = ? and primary_id = ?", new String[] { Constants.userId, primaryId });
			listData = getDataList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		// With no match, a new empty bean is used instead, so the method never returns null and
		// the attachment lookup still runs.
		DataUploadBean bean = listData.isEmpty() ? new DataUploadBean() : listData.get(0);
		bean.setAttachmentBeans(attachmentService.queryAttachmentBean(bean.getAttachmentId()));
		return bean;
	}

	private List<DataUploadBean> getDataList(Cursor cursor) {
		List<DataUploadBean> list = new ArrayList<DataUploadBean>();
		// Each row becomes one bean with eleven fields read by column name; a cursor with no rows
		// gives an empty list.
		while (cursor.moveToNext()) {
			DataUploadBean bean = new DataUploadBean();
			bean.setAddress(cursor.getString(cursor
					.getColumnIndex("da_address")));
			bean.setAttachmentId(cursor.getString(cursor
					.getColumnIndex("da_attachmentid")));
			bean.setContent(cursor.getString(cursor.getColumnIndex("da_content")));
			bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
			bean.setSendState(cursor.getString(cursor.getColumnIndex("da_send_state")));
			bean.setSendTime(cursor.getString(cursor.getColumnIndex("send_time")));
			bean.setTitle(cursor.getString(cursor.getColumnIndex("da_title")));
			bean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			bean.setProcessType(cursor.getString(cursor.getColumnIndex("da_process_type")));
			bean.setDataReportId(cursor.getString(cursor.getColumnIndex("da_id")));
			bean.setSuggestion(cursor.getString(cursor.getColumnIndex("da_suggestion")));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 记下重发的资料上报在服务端的id
	 * 
	 * @param id
	 *            本地主键
	 * @param dataReportId
	 *            服务端上报id
	 */
	public void updateServerIdById(String id, String dataReportId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			// Writing the server id onto the local row means a later sync carrying that da_id
			// updates this row through updateDataUpload instead of inserting a new one.
			db.execSQL("update tb_dataupload set da_id = ? where primary_id = ?", new Object[] { dataReportId, id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 更新资料上报发送状态
	 * 
	 * @param id
	 *            资料ID
	 */
	public void updateDataReportById(String id) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db != null) {
			try {
				StringBuilder sql = new StringBuilder();
				// Matches on the local primary_id, not the server da_id, and sets da_send_state
				// to '1'.
				sql.append("update tb_dataupload set da_send_state = '1' where primary_id = ?");
				db.execSQL(sql.toString(), new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}
}

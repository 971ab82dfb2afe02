/*
 * Keeps work diary entries in the tb_diary table through the shared DatabaseHelper. It saves
 * single entries and whole lists, reads unsent entries, edits, resets and deletes them, and counts
 * Friday reports for the current month. time returns the newest updateTime stored for the current
 * user and diary kind (rzordpType). saveDiaryListByUserId merges a list into the same rows: it
 * deletes entries whose operateType is "1" and replaces the others by id. Several methods read the
 * static Constants.userId, so it must be set first. Each database method closes the database
 * before it returns, and failures are printed or logged rather than rethrown.
 */
package com.welvatra.hx.diary.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 描述:工作日志与数据库进行操作
 */
public class DiaryService {

    /**
     * Used only by countReportedDiary when it logs a failed count query.
     */
    private static final String TAG = "DiaryService";

    /**
     * Obtained once in the constructor; each method takes a readable or writable database from it
     * and closes it at the end.
     */
    private DatabaseHelper dbOpenHelper;

    /**
     * 工作日志的构造方法，用于创建初始化数据库连接对象
     * 
     * @param context
     *            上下文
     */
    public DiaryService(Context context) {
        dbOpenHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * 保存工作日志数据，用于和接口交互时，将数据放入库中
     * 
     * @param diaryBean
     *            待保存的数据
     */
    public String saveDiaryByUserId(WorkDiaryBean diaryBean) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        // The UUID without hyphens gives a 32-character key that is unique per row. It is returned
        // even if the insert fails.
        String primaryId = UUID.randomUUID().toString().replace("-", "");
        if (db != null) {
            try {
                // iscancel is always written as 0, and userid comes from Constants.userId rather
                // than from the bean. rzordpType is not among the inserted columns.
                db.execSQL(
                        "insert into tb_diary(primary_id,id,title,time,content,type,iscancel," +
                        		"userid,addr,di_send_state,attachment_ids,user_name," +
                        		"dayTime,updateTime,operateType) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] {
                                primaryId, diaryBean.getId(), diaryBean.getTitle(), diaryBean.getTime(), diaryBean.getContent(),
                                diaryBean.getType(), 0, Constants.userId, diaryBean.getAddr(), diaryBean.getMsgSendState(),
                                diaryBean.getAttachmentIds(), diaryBean.getAuth(),diaryBean.getDayTime(),
                                diaryBean.getUpdateTime(),diaryBean.getOperateType()
                        });
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return primaryId;
    }

    /**
     * 批量保存日志，操作类型为"1"的日志则从库中删除
     * @param diaryList
     * @param rzordpType 日志类型
     */
    public void saveDiaryListByUserId(List<WorkDiaryBean> diaryList,String rzordpType) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // One transaction covers the whole list. If any statement throws, setTransactionSuccessful
        // is skipped and every delete and insert made by this call is rolled back.
        db.beginTransaction();
        String userId = Constants.userId;
        if (db != null) {
            try {
            	for(WorkDiaryBean workDiaryBean:diaryList){
            		// Each stored entry is marked unsent ("0") and not cancelled, whatever values
            		// the list carried. The caller's beans are changed in place.
            		workDiaryBean.setMsgSendState("0");
            		String primaryId = UUID.randomUUID().toString().replace("-", "");
            		workDiaryBean.setIsCancel("0");
            		// operateType "1" marks a removal: rows with that id are deleted for every
            		// user and diary kind, and nothing is inserted. A null operateType throws here
            		// and rolls back the whole batch.
            		if(workDiaryBean.getOperateType().equals("1")){
            			db.execSQL("delete from tb_diary where id = ?",new Object[]{workDiaryBean.getId()});
            		}else{
	            		// Any row of this list and user already stored with this id is removed first,
	            		// so the insert replaces it with a new primary_id.
	            		db.execSQL("delete from tb_diary where id = ? and userid = ? and rzordpType = ?",
	            				new Object[]{workDiaryBean.getId(), userId, rzordpType});
	            		db.execSQL(
	                            "insert into tb_diary(primary_id,id,title,time,content,type,iscancel," +
	                            		"userid,addr,di_send_state,attachment_ids,user_name," +
	                            		"dayTime,updateTime,operateType,rzordpType) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
	                            new Object[] {
	                                    primaryId, workDiaryBean.getId(), workDiaryBean.getTitle(), workDiaryBean.getTime(), workDiaryBean.getContent(),
	                                    workDiaryBean.getType(), 0, userId, workDiaryBean.getAddr(), workDiaryBean.getMsgSendState(),
	                                    workDiaryBean.getAttachmentIds(), workDiaryBean.getAuth(),workDiaryBean.getDayTime(),
	                                    workDiaryBean.getUpdateTime(),workDiaryBean.getOperateType(),rzordpType
	                            });
            		}
            	}
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 查询当前用户未发送或发送失败的日志
     * 
     * @param type
     *            待查询申报的类型
     */
    public List<WorkDiaryBean> queryDiaryByUserId(String type,String rzordpType) {
        // Remains null if the method leaves through the exception path.
        List<WorkDiaryBean> diaryBeans = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                // type is pasted into the IN clause as text, so callers pass a ready-made list;
                // for example "1,2" gives type in (1,2). State 0 or 2 selects rows, and rows come
                // newest dayTime first.
                String qrrr = "select * from tb_diary where userid = ? and rzordpType=? and (di_send_state = 0 or di_send_state = 2) and type in (" + type + ") " + "order by dayTime desc";
                cursor = db.rawQuery(qrrr,
                        new String[] { Constants.userId,rzordpType});
                // Created only after the query succeeds, so a query with no match returns an empty
                // list, while an exception leads to the final return null.
                diaryBeans = new ArrayList<WorkDiaryBean>();
                while (cursor.moveToNext()) {
                    WorkDiaryBean workDiaryBean = new WorkDiaryBean();
                    workDiaryBean.setPrimaryId(cursor.getString(cursor
                            .getColumnIndex("primary_id")));
                    workDiaryBean.setId(cursor
                            .getString(cursor.getColumnIndex("id")));
                    workDiaryBean.setTitle(cursor.getString(cursor
                            .getColumnIndex("title")));
                    workDiaryBean.setTime(cursor.getString(cursor
                            .getColumnIndex("time")));
                    workDiaryBean.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    workDiaryBean.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    workDiaryBean.setRzordpType(cursor.getString(cursor
                            .getColumnIndex("rzordpType")));
                    workDiaryBean.setIsCancel(cursor.getString(cursor
                            .getColumnIndex("iscancel")));
                    workDiaryBean.setAttachmentIds(cursor.getString(cursor
                            .getColumnIndex("attachment_ids")));
                    workDiaryBean.setAuth(cursor.getString(cursor
                            .getColumnIndex("user_name")));
                    workDiaryBean.setAddr(cursor.getString(cursor
                            .getColumnIndex("addr")));
                    workDiaryBean.setDayTime(cursor.getString(cursor
                            .getColumnIndex("dayTime")));
                    workDiaryBean.setUpdateTime(cursor.getString(cursor
                            .getColumnIndex("updateTime")));
                    workDiaryBean.setOperateType(cursor.getString(cursor
                            .getColumnIndex("operateType")));
                    diaryBeans.add(workDiaryBean);
                }
                // The finally block still closes the cursor and the database before this list
                // reaches the caller.
                return diaryBeans;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor!=null){
                    cursor.close();
                }
                db.close();
            }
        }
        return null;
    }
    
    /**
     * 查询最大更新时间
     * @param rzordpType 日志类型
     * @return
     */
    public String time(String rzordpType) {
    	 // Compared against updateTime values of the current user and the given rzordpType only.
    	 String updateTime="";
         SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
         Cursor cursor = db.rawQuery(
                 "select max(updateTime) from tb_diary where userId = ? and rzordpType=?",
                 new String[] { Constants.userId,rzordpType});

         // max() always yields exactly one row. When the user has no diary of this kind, its value
         // is NULL and getString returns null, not an empty string.
         cursor.moveToFirst();
         if (cursor.getColumnCount() > -1) {
        	 updateTime= cursor.getString(0);
             cursor.close();
             db.close();
         } else {
        	 updateTime="";
             cursor.close();
             db.close();
         }

         return updateTime;
    }

    /**
     * 根据主键删除日志数据
     * 
     * @param diaryId
     *            待删除日志的主键
     */
    public void deleteDiaryById(List<String> diaryId) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // All deletes share one transaction, so one failing key rolls back the deletes done before
        // it. Keys that match no row are skipped silently.
        db.beginTransaction();
        if (db != null) {
            try {
                for (int i = 0; i < diaryId.size(); i++) {
                    db.execSQL("delete from tb_diary where primary_id = ?", new Object[] { diaryId.get(i) });
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 根据日志的主键查询日志，以供修改
     * 
     * @param primaryid
     *            日志的主键
     * @return 查到的日志，没有则为null
     */
    public WorkDiaryBean queryDiary(String primaryid) {
        List<WorkDiaryBean> diaryBeans = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        if (db != null) {
            Cursor cursor = null;
            try {

                StringBuilder sql = new StringBuilder("select * from tb_diary where primary_id = ?");

                // Matches on primary_id alone, with no user filter. user_name, dayTime,
                // updateTime, operateType and rzordpType are not copied onto the returned bean.
                cursor = db.rawQuery(sql.toString(), new String[] { primaryid });
                diaryBeans = new ArrayList<WorkDiaryBean>();
                while (cursor.moveToNext()) {
                    WorkDiaryBean workDiaryBean = new WorkDiaryBean();
                    workDiaryBean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
                    workDiaryBean.setId(cursor.getString(cursor.getColumnIndex("id")));
                    workDiaryBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    workDiaryBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    workDiaryBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    workDiaryBean.setType(cursor.getString(cursor.getColumnIndex("type")));
                    workDiaryBean.setIsCancel(cursor.getString(cursor.getColumnIndex("iscancel")));
                    workDiaryBean.setAddr(cursor.getString(cursor.getColumnIndex("addr")));
                    workDiaryBean.setAttachmentIds(cursor.getString(cursor.getColumnIndex("attachment_ids")));
                    workDiaryBean.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                    diaryBeans.add(workDiaryBean);
                }
                // primary_id is generated per row, so the first row is taken. null is returned
                // both when nothing matches and when an exception occurs.
                if(diaryBeans.size()>0){
                	return diaryBeans.get(0);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            	if(cursor!=null){
            		cursor.close();
            	}
                db.close();
            }
        }
        return null;
    }

    /**
     * 将日志的发送状态重置为未发送
     * 
     * @param string
     *            日志的主键
     */
    public void updateSendStateById(String string) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if (db != null) {
            try {
                StringBuilder sql = new StringBuilder("update tb_diary set di_send_state=? where primary_id = ?");
                // Writing "0" puts the entry back into the state 0 or 2 selection used by
                // queryDiaryByUserId.
                db.execSQL(sql.toString(), new String[] { "0", string });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    /**
     * 根据日志的主键修改日志的方法
     * 
     * @param workDiaryBean
     *            需要修改的日志bean
     * @param rzordpType 日志类型
     */
    public void updateDiaryById(WorkDiaryBean workDiaryBean,String rzordpType) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if (db != null) {
            try {
                // Overwrites the editable fields and rzordpType of the row with the bean's
                // primaryId. userid, di_send_state, user_name, dayTime, updateTime and operateType
                // keep their stored values, and all values are bound as strings.
                StringBuilder sql = new StringBuilder(
                        "update tb_diary set title = ?,time = ?,content = ?,type = ?,iscancel = ?,id = ?, addr = ?,attachment_ids=? ,rzordpType=? where primary_id = ?");
                db.execSQL(
                        sql.toString(),
                        new String[] { workDiaryBean.getTitle(), workDiaryBean.getTime(), workDiaryBean.getContent(),
                                workDiaryBean.getType(), workDiaryBean.getIsCancel(), workDiaryBean.getId(),
                                workDiaryBean.getAddr(),workDiaryBean.getAttachmentIds(),rzordpType, workDiaryBean.getPrimaryId() });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    /**
     * 统计未申报个数
     * 
     * @return weeks() 减去本月周五的已申报日志数
     */
    public int countReportedDiary() {
        // The result is weeks() minus the Friday count and can go negative. For example, on the
        // 15th weeks() is 3, and with 2 distinct Friday ids of type '1' this month the method
        // returns 1.
        int weeks = weeks();
        // In SQLite, %w gives 0 for Sunday, so '5' selects Friday rows of type '1'. The weekday is
        // taken from time as stored, while the month comparison uses local time. Rows from all
        // users are counted; rows sharing an id count once.
        String sql = "select count(distinct id) from tb_diary where (strftime('%w',time) = '5') and type = '1' and (strftime('%m',datetime(time,'localtime')) = strftime('%m',datetime('now','localtime')))";
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        int counts = 0;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                // count() returns exactly one row, so column 0 of the first row is the total. If
                // the query throws, counts stays 0 and the result equals weeks().
                counts = cursor.getInt(0);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return weeks - counts;
    }

    /**
     * 统计周数
     * 
     * @return 今天是本月中第几个同一星期几
     */
    public int weeks() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        // DAY_OF_WEEK_IN_MONTH depends only on the day of the month: days 1 to 7 give 1, days 8 to
        // 14 give 2, and the 29th gives 5.
        int weekOfYear = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        return weekOfYear;
    }

}

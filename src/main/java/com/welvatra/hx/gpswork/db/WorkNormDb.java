/*
 * Keeps one attendance-standard row in tb_work_norm and looks up a section's latest duty date in
 * tb_duty, using the shared DatabaseHelper instance. saveWorkNorm first reads the table to find an
 * existing key, then either inserts a row under a new key or updates the row with that key, all in
 * one transaction. queryWorkNorm copies the stored row back into a WorkNormBean. Each method
 * catches and prints its own exceptions and then returns whatever it had built so far, so callers
 * get a value rather than an exception.
 */
package com.welvatra.hx.gpswork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.gpswork.pojo.WorkNormBean;

import java.util.UUID;

/**
 * 考勤信息
 */
public class WorkNormDb {
    //数据库工具类
    private DatabaseHelper dbOpenHelper;

    /**
     * Kept so that the helper can be fetched again inside the methods.
     */
    private Context context;

    public WorkNormDb(Context context) {
        dbOpenHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * 保存考勤信息
     *
     * @param bean
     */
    public void saveWorkNorm(WorkNormBean bean) {
        SQLiteDatabase db = null;
        try {
            // The helper is fetched again on every save, while the two query methods fetch it only
            // when the field is null.
            dbOpenHelper = DatabaseHelper.getInstance(context);
            db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction(); //开始事务
            // Starting from "" lets the check below tell an empty table from one that already
            // holds a key; the loop keeps the key of the last row read, so if the table has
            // several rows, only that last row is updated.
            String primary_id = "";
            StringBuilder sql = new StringBuilder("select * from tb_work_norm");
            Cursor cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                primary_id = cursor.getString(cursor.getColumnIndex("primary_id"));
            }
            // An empty table gets an insert, and any existing key gets an update: saving twice
            // leaves one row holding the second bean's values.
            if ("".equals(primary_id)) {
                // A random UUID with its four hyphens removed leaves 32 hex characters.
                primary_id = UUID.randomUUID().toString().replace("-", "");
                db.execSQL("insert into tb_work_norm(primary_id,attendanceStandardId,attendanceAddress,onWorkTime,offWorkTime,repeats,delay,"
                        + "createTime,locationPeriod) values(?,?,?,?,?,?,?,?,?)", new Object[]{
                        primary_id, bean.getAttendanceStandardId(), bean.getAttendanceAddress(), bean.getOnWorkTime()
                        , bean.getOffWorkTime(), bean.getRepeats(), bean.getDelay(), bean.getCreateTime(),bean.getLocationPeriod()
                });
            } else {
                // The key goes last because it binds to the where clause, after the eight column
                // values.
                db.execSQL("update tb_work_norm set attendanceStandardId=?,attendanceAddress=?,onWorkTime=?,offWorkTime=?,repeats=?,"
                        + "delay=?,createTime=?,locationPeriod=? where primary_id=?", new Object[]{
                        bean.getAttendanceStandardId(), bean.getAttendanceAddress(), bean.getOnWorkTime(), bean.getOffWorkTime()
                        , bean.getRepeats(), bean.getDelay(), bean.getCreateTime(), bean.getLocationPeriod(), primary_id
                });
            }
            // Without this mark, endTransaction in the finally block rolls back the insert or
            // update. If any earlier step throws, the mark is never set and the change is
            // discarded.
            db.setTransactionSuccessful(); //提交事务
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // The transaction is ended only if it actually began, since beginTransaction
                // itself can throw.
                if (db.inTransaction()) {
                    db.endTransaction(); //结束事务
                }
                db.close();
            }
        }
    }

    /**
     * 查询考勤信息
     *
     * @return
     */
    public WorkNormBean queryWorkNorm() {
        // Created before the try block, so a failure still returns a bean holding its defaults (""
        // everywhere, "0" for locationPeriod).
        WorkNormBean bean = new WorkNormBean();
        try {
            if (dbOpenHelper == null) {
                dbOpenHelper = DatabaseHelper.getInstance(context);
            }
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from tb_work_norm", new String[]{});
            // Each row overwrites the same bean, so the last row wins; with no rows the defaults
            // remain.
            while (cursor.moveToNext()) {
                bean.setPrimaryKey(cursor.getString(cursor.getColumnIndex("primary_id")));
                bean.setAttendanceAddress(cursor.getString(cursor.getColumnIndex("attendanceAddress")));
                bean.setAttendanceStandardId(cursor.getString(cursor.getColumnIndex("attendanceStandardId")));
                bean.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                bean.setDelay(cursor.getString(cursor.getColumnIndex("delay")));
                bean.setOffWorkTime(cursor.getString(cursor.getColumnIndex("offWorkTime")));
                bean.setOnWorkTime(cursor.getString(cursor.getColumnIndex("onWorkTime")));
                bean.setRepeats(cursor.getString(cursor.getColumnIndex("repeats")));
                bean.setLocationPeriod(cursor.getString(cursor.getColumnIndex("locationPeriod")));
            }
            cursor.close();
            db.close();
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 查询该部门最新的签到日期
     *
     * @param sectionName
     */
    public String getUpdateTime(String sectionName) {
        String Time = "";
        try {
            if (dbOpenHelper == null) {
                dbOpenHelper = DatabaseHelper.getInstance(context);
            }
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            // MAX returns exactly one row even when no duty matches the section, and its value is
            // then NULL, so Time becomes null rather than "" for an unknown section.
            Cursor cursor = db.rawQuery("select MAX(registerDate) from tb_duty where sectionName=?", new String[]{sectionName});
            while (cursor.moveToNext()) {
                Time = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Time;
    }
}

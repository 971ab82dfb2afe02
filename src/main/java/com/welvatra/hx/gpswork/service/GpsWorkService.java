/*
 * Reads and writes GPS location records in tb_gps_location and duty sign-in records in tb_duty
 * through the shared DatabaseHelper. Each method opens the database, runs its statement, and
 * closes the database itself, so calls do not depend on each other's order. Rows are tagged with,
 * and filtered by, the global Constants.userId rather than any id held in the beans. GpsWorkBean
 * carries data both ways: it supplies the values for inserts, and the queries build one bean per
 * row.
 */
package com.welvatra.hx.gpswork.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.gpswork.pojo.GpsWorkBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 签到
 */
public class GpsWorkService {
    /**
     * Written by selectDutyTimeMax and kept on the instance, so it holds the last result until the
     * next call.
     */
    String timeStamp = "";
    Cursor cursor = null;
    //数据库工具类
    private DatabaseHelper dbOpenHelper;

    /**
     * The helper is fetched once here; every method then opens and closes its own database from
     * it.
     */
    public GpsWorkService(Context context) {
        dbOpenHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * 保存GPS位置
     * @param bean
     * @return
     */
    public String saveGpsLocation(GpsWorkBean bean){
        //获取可写数据库
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // The key is generated before the insert and returned even if the insert throws, in which
        // case no row carries it.
        String primary_id = UUID.randomUUID().toString().replace("-", "");
        try {
            // Coordinates pass through the bean getters and are stored cut to 7 and 6 characters;
            // the user id comes from Constants.userId.
            db.execSQL("insert into tb_gps_location (primary_id,loc_longitude,loc_latitude,loc_time,"
                            + "loc_send_state,user_id,flag,work_image_path) values (?,?,?,?,?,?,?,?)",
                    new Object[]{primary_id,bean.getLongitude(),bean.getLatitude(),bean.getLocTime(),bean.getSendState(),
                            Constants.userId,bean.getFlag(),bean.getImagePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            db.close();
        }
        return primary_id;
    }

    /**
     * Inserts one tb_duty row per bean, each with its own new key, and no transaction. If one
     * insert throws, the loop stops and the rows already inserted stay. A null list throws inside
     * the try block and is only printed.
     */
    public void saveduty(List<GpsWorkBean> blist){
        //获取可写数据库
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        try {
            for(int i=0;i<blist.size();i++) {
                String primary_id = UUID.randomUUID().toString().replace("-", "");
                db.execSQL("insert into tb_duty (primary_id,registerId,registerDate,sectionName,regFlag,fullname,dayOfWeek,regMins,"
                                + "inOffFlag,user_id) values (?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{primary_id, blist.get(i).getRegisterId(),blist.get(i).getRegisterDate(),blist.get(i).getSectionName(),
                                blist.get(i).getRegFlag(),blist.get(i).getFullname(),blist.get(i).getDayOfWeek(),blist.get(i).getRegMins(),
                                blist.get(i).getInOffFlag(),Constants.userId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            db.close();
        }
    }

    public String selectDutyTimeMax(){

        //获取可写数据库
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // max() over the whole table, for every user and section. The aggregate always yields one
        // row, so moveToFirst succeeds; on an empty table the value is NULL and the method returns
        // null.
        Cursor cursor = db.rawQuery("select max(registerDate) from tb_duty", new String[]{});
        cursor.moveToFirst();
        if(cursor.getColumnCount()>-1){
            timeStamp = cursor.getString(0);
            cursor.close();
            db.close();
        }else{
            timeStamp="";
            cursor.close();
            db.close();
        }
        return timeStamp;
    }


    /**
     * Reads the tb_duty rows of one section (sectionName) and of the current user; user_id is not
     * copied into the beans.
     */
    public List<GpsWorkBean> selectduty(String sectionName){
        List<GpsWorkBean> blist = new ArrayList<GpsWorkBean>();

        //获取可读数据库
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Every tb_duty row is read, and filtering by section and user happens in the loop below
        // instead of in SQL.
        StringBuilder sql = new StringBuilder("select * from tb_duty");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
        try {
            while(cursor.moveToNext()){
                // sectionName.equals makes a null argument throw on the first row; the exception
                // is caught and an empty list is returned. Rows whose stored section or user_id is
                // NULL never match and are skipped.
                if(!sectionName.equals(cursor.getString(cursor.getColumnIndex("sectionName")))
                        || !Constants.userId.equals(cursor.getString(cursor.getColumnIndex("user_id")))){
                    continue;
                }
                GpsWorkBean bean = new GpsWorkBean();
                bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
                bean.setRegisterId(cursor.getString(cursor.getColumnIndex("registerId")));
                bean.setRegisterDate(cursor.getString(cursor.getColumnIndex("registerDate")));
                bean.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
                bean.setRegFlag(cursor.getString(cursor.getColumnIndex("regFlag")));
                bean.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
                bean.setDayOfWeek(cursor.getString(cursor.getColumnIndex("dayOfWeek")));
                bean.setRegMins(cursor.getString(cursor.getColumnIndex("regMins")));
                bean.setInOffFlag(cursor.getString(cursor.getColumnIndex("inOffFlag")));
                blist.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            cursor.close();
            db.close();
        }
        return blist;
    }

    /**
     * 查询GPS上传记录
     * @return
     */
    public List<GpsWorkBean> gpsLocationRecord(){
        List<GpsWorkBean> blist = new ArrayList<GpsWorkBean>();

        //获取可读数据库
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Only the current user's rows are returned; the image path and flag columns are not
        // loaded into the beans.
        StringBuilder sql = new StringBuilder("select * from tb_gps_location where user_id = ?");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{Constants.userId});
        try {
            while(cursor.moveToNext()){
                GpsWorkBean bean = new GpsWorkBean();
                bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
                // The full stored text goes into the field; only getLongitude and getLatitude
                // shorten it on read.
                bean.setLongitude(cursor.getString(cursor.getColumnIndex("loc_longitude")));
                bean.setLatitude(cursor.getString(cursor.getColumnIndex("loc_latitude")));
                bean.setSendState(cursor.getString(cursor.getColumnIndex("loc_send_state")));
                bean.setLocTime(cursor.getString(cursor.getColumnIndex("loc_time")));
                blist.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            cursor.close();
            db.close();
        }
        return blist;
    }

    /**
     * 根据ID查询GPS上传记录
     * @return
     */
    public GpsWorkBean queryGpsRecordById(String primaryId){
        // When no row matches both user and key, this bean comes back with its empty-string
        // defaults, so callers cannot tell a missing record from an empty one by null.
        GpsWorkBean bean = new GpsWorkBean();
        //获取可读数据库
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder("select * from tb_gps_location where user_id = ? and primary_id = ?");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{Constants.userId,primaryId});
        try {
            // primary_id values are random UUIDs, so at most the first matching row is read.
            if(cursor.moveToFirst()){
                bean.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
                bean.setLongitude(cursor.getString(cursor.getColumnIndex("loc_longitude")));
                bean.setLatitude(cursor.getString(cursor.getColumnIndex("loc_latitude")));
                bean.setSendState(cursor.getString(cursor.getColumnIndex("loc_send_state")));
                bean.setImagePath(cursor.getString(cursor.getColumnIndex("work_image_path")));
                bean.setLocTime(cursor.getString(cursor.getColumnIndex("loc_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            cursor.close();
            db.close();
        }
        return bean;
    }

    /**
     * 修改已发送的定位信息的状态
     * @param primaryId
     */
    public void updateGpsRecordById(String primaryId){
        //获取数据库
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if(db != null){
            try {
                StringBuilder sql = new StringBuilder("update tb_gps_location set loc_send_state = 1 where primary_id = ?");
                // Marks the location as sent; a key that matches no row changes nothing and raises
                // no error.
                db.execSQL(sql.toString(), new String[]{primaryId});
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.close();
            }
        }
    }
}

/*
 * Serializable attendance-standard record that WorkNormDb writes as the single row of tb_work_norm
 * and reads back column by column. All values are strings, and locationPeriod starts as "0" where
 * every other field starts as "". Because of that, a bean that was never filled from the table
 * carries "0" for the location period.
 */
package com.welvatra.hx.gpswork.pojo;

import java.io.Serializable;

public class WorkNormBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Maps to the primary_id column; queryWorkNorm fills it, while saveWorkNorm ignores it and
     * finds or generates the key itself.
     */
    private String primaryKey = "";
    //考勤标准ID
    private String attendanceStandardId = "";
    //考勤地点
    private String attendanceAddress = "";
    //上班时间
    private String onWorkTime = "";
    //下班时间
    private String offWorkTime = "";
    //重复
    private String repeats = "";
    //迟到
    private String delay = "";
    //创建时间
    private String createTime = "";
    //定位周期
    private String locationPeriod = "0";
    /**
     * Neither the insert, update nor query in WorkNormDb touches this field, so it lives only in
     * the bean.
     */
    private String photograph = "";

    public String getPhotograph() {
        return photograph;
    }

    public void setPhotograph(String photograph) {
        this.photograph = photograph;
    }

    public String getLocationPeriod() {
        return locationPeriod;
    }

    public void setLocationPeriod(String locationPeriod) {
        this.locationPeriod = locationPeriod;
    }

    public String getAttendanceStandardId() {
        return attendanceStandardId;
    }

    public void setAttendanceStandardId(String attendanceStandardId) {
        this.attendanceStandardId = attendanceStandardId;
    }

    public String getAttendanceAddress() {
        return attendanceAddress;
    }

    public void setAttendanceAddress(String attendanceAddress) {
        this.attendanceAddress = attendanceAddress;
    }

    public String getOnWorkTime() {
        return onWorkTime;
    }

    public void setOnWorkTime(String onWorkTime) {
        this.onWorkTime = onWorkTime;
    }

    public String getOffWorkTime() {
        return offWorkTime;
    }

    public void setOffWorkTime(String offWorkTime) {
        this.offWorkTime = offWorkTime;
    }

    public String getRepeats() {
        return repeats;
    }

    public void setRepeats(String repeats) {
        this.repeats = repeats;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}

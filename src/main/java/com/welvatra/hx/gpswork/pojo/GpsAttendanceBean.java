/*
 * Serializable holder for one section's attendance schedule: section id and name, the duty start
 * and end times, the sign-in and sign-out times, and an early-off time, all stored as strings.
 * Every field starts as an empty string, and the accessors pass values through unchanged.
 */
package com.welvatra.hx.gpswork.pojo;

import java.io.Serializable;

/**
 * 获取全部考勤
 */
public class GpsAttendanceBean implements Serializable {
    /**
     * Java serialization compares this value when it reads an object back; changing it makes
     * instances serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * An unset field reads as "" instead of null, but a setter given null stores null, because the
     * setters do no checking.
     */
    private String primaryId= "";
    private String sectionId= "";
    private String sectionName= "";
    private String startSignin= "";
    //上班时间
    private String dutyStartTime= "";
    private String endSignin= "";
    private String earlyOffTime= "";
    //下班时间
    private String dutyEndTime= "";
    //签退时间
    private String signOutTime= "";

    public String getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getStartSignin() {
        return startSignin;
    }

    public void setStartSignin(String startSignin) {
        this.startSignin = startSignin;
    }

    public String getDutyStartTime() {
        return dutyStartTime;
    }

    public void setDutyStartTime(String dutyStartTime) {
        this.dutyStartTime = dutyStartTime;
    }

    public String getEndSignin() {
        return endSignin;
    }

    public void setEndSignin(String endSignin) {
        this.endSignin = endSignin;
    }

    public String getEarlyOffTime() {
        return earlyOffTime;
    }

    public void setEarlyOffTime(String earlyOffTime) {
        this.earlyOffTime = earlyOffTime;
    }

    public String getDutyEndTime() {
        return dutyEndTime;
    }

    public void setDutyEndTime(String dutyEndTime) {
        this.dutyEndTime = dutyEndTime;
    }

    public String getSignOutTime() {
        return signOutTime;
    }

    public void setSignOutTime(String signOutTime) {
        this.signOutTime = signOutTime;
    }
}

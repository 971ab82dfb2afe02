/*
 * Serializable record that GpsWorkService uses for two kinds of row: GPS locations in
 * tb_gps_location and duty sign-ins in tb_duty. Fields start as empty strings, and most accessors
 * pass values through unchanged. The two coordinate getters are the exception: they shorten the
 * stored text on each read, so any value written to the database through them is the shortened
 * form, while the field keeps the full value.
 */
package com.welvatra.hx.gpswork.pojo;

import java.io.Serializable;

public class GpsWorkBean implements Serializable {

    /**
     * Checked by Java serialization on reading; changing it makes previously serialized beans
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String primaryId = "";
    private String longitude = "";
    private String latitude = "";
    private String locTime = "";
    /**
     * Mirrors loc_send_state, which updateGpsRecordById sets to 1 once a location has been sent.
     */
    private String sendState = "";
    private String imagePath = "";
    /**
     * The service writes Constants.userId to the user_id column, not this field, and never fills
     * this field when reading rows.
     */
    private String userId = "";
    private String registerId ="";
    //签到日期
    private String registerDate ="";
    private String regFlag ="";
    //时间
    private String regMins ="";
    private String dayOfWeek ="";
    private String inOffFlag ="";
    private String fullname="";
    private String sectionName ="";
    /**
     * Saved into the flag column of tb_gps_location; the read methods do not load it back.
     */
    private String flag ="";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
    public String getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public String getLongitude() {
        // Returns the value cut to 7 characters while the field keeps the full value;
        // "116.397428" is returned as "116.397". A null passed to setLongitude
        // makes this throw.
        if(longitude.length()>7){
            return longitude.substring(0,7);
        }
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Latitude is cut to 6 characters, one fewer than longitude, so "39.909230" is returned as
     * "39.909"; a null stored through setLatitude makes this throw.
     */
    public String getLatitude() {
        if(latitude.length()>6){
            return latitude.substring(0,6);
        }
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocTime() {
        return locTime;
    }

    public void setLocTime(String locTime) {
        this.locTime = locTime;
    }

    public String getSendState() {
        return sendState;
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getRegFlag() {
        return regFlag;
    }

    public void setRegFlag(String regFlag) {
        this.regFlag = regFlag;
    }

    public String getRegMins() {
        return regMins;
    }

    public void setRegMins(String regMins) {
        this.regMins = regMins;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getInOffFlag() {
        return inOffFlag;
    }

    public void setInOffFlag(String inOffFlag) {
        this.inOffFlag = inOffFlag;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}

/*
 * Holds one notice's title, start time, body, publisher and attachment ids, filled either through
 * setters or from a server JSON object. The "details" array is kept both as raw text and as one
 * string per element. jsonToList turns a JSON array of such objects into a list.
 */
package com.welvatra.hx.noticemeet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情
 */
public class NoticeMettDetail {

    private String title;
    private String startDate;
    private String details;
    private String releaseName;
    private String[] aryDetails;
    private String attachment;

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String[] getAryDetails() {
        return aryDetails;
    }

    public void setAryDetails(String[] aryDetails) {
        this.aryDetails = aryDetails;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public void setReleaseName(String releaseName) {
        this.releaseName = releaseName;
    }

    public NoticeMettDetail() {
    }

    /**
     * Reads only keys that are present and non-null, so missing ones leave their fields null; the
     * "startTime" key feeds startDate. Any JSONException is printed and ends reading, so if the
     * details step fails, releaseName stays unset. attachment is never read here.
     */
    public NoticeMettDetail(JSONObject data) {
        try {
            if (data != null) {
                if (!data.isNull("title")) {
                    this.title = data.getString("title");
                }
                if (!data.isNull("startTime")) {
                    this.startDate = data.getString("startTime");
                }
                if (!data.isNull("details")) {
                    this.details = data.getString("details");
                    JSONArray ary = data.getJSONArray("details");
                    int len = ary.length();
                    aryDetails = new String[len];
                    for (int i = 0; i < len; i++) {
                        // Each element becomes text through String.valueOf, so numbers and nested
                        // objects are kept as their JSON text rather than rejected.
                        Object obj = ary.get(i);
                        String detail = String.valueOf(obj);
                        aryDetails[i]=detail;
                    }
                }
                if (!data.isNull("releaseName")) {
                    this.releaseName = data.getString("releaseName");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把json数组转化为list
     *
     * @param data
     * @return
     */
    public static List<NoticeMettDetail> jsonToList(JSONArray data) {

        // Returns null, not an empty list, when data is null. Elements that are not JSON objects
        // are skipped after printing the error, so the list can be shorter than the array.
        List<NoticeMettDetail> noticeDetail_list = null;
        if (data != null) {
            noticeDetail_list = new ArrayList<NoticeMettDetail>();
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject oData = data.getJSONObject(i);
                    noticeDetail_list.add(new NoticeMettDetail(oData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return noticeDetail_list;
    }
}

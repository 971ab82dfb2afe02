/*
 * Converts a JSON array into ReviewBean objects in array order. optString turns a missing key into
 * an empty string, which keeps the bean's non-null defaults; a null array argument throws.
 */
package com.welvatra.hx.diary.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点评列表的解析
 */
public class ReviewBeanJsonUtil {

	/**
	 * 每项 {reviewUserName, reviewContent, reviewTime}；不是对象的项跳过
	 */
	public static ArrayList<ReviewBean> getreviewList(JSONArray jsonArray) {
		ArrayList<ReviewBean> reviewList = new ArrayList<ReviewBean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			if (jsonObj == null) {
				continue;
			}
			ReviewBean bean = new ReviewBean();
			bean.setReviewUserName(jsonObj.optString("reviewUserName"));
			bean.setReviewContent(jsonObj.optString("reviewContent"));
			bean.setReviewTime(jsonObj.optString("reviewTime"));
			reviewList.add(bean);
		}
		return reviewList;
	}
}

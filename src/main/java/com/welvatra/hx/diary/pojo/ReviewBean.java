/*
 * Holds one review as three strings. Each starts as an empty string rather than null, so a new
 * bean can go straight into a TextView. Because the class is Serializable, a bean can be placed in
 * an Intent extra.
 */
package com.welvatra.hx.diary.pojo;

import java.io.Serializable;

/**
 * 日志的一条点评
 */
public class ReviewBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// 点评人
	private String reviewUserName = "";
	// 点评内容
	private String reviewContent = "";
	// 点评时间
	private String reviewTime = "";

	public String getReviewUserName() {
		return reviewUserName;
	}

	public void setReviewUserName(String reviewUserName) {
		this.reviewUserName = reviewUserName;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}

	public String getReviewTime() {
		return reviewTime;
	}

	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}
}

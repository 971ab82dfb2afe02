/*
 * Describes one exam paper: its paper id, exam id, title and question count.
 */
package com.welvatra.hx.onlinetest.bean;

import java.io.Serializable;

/**
 * 在线考试试卷（作为 extra 传给答题页）
 */
public class OnlineTestBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as an empty string and the class has only getters, so the shown code
	 * never changes these values after construction.
	 */
	private String paperId = ""; // 试卷id
	private String examId = ""; // 考试id
	private String paperTitle = ""; // 试卷名称
	private String questionNum = ""; // 题数

	public String getPaperId() {
		return paperId;
	}

	public String getExamId() {
		return examId;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public String getQuestionNum() {
		return questionNum;
	}
}

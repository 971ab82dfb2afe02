/*
 * Holds one question and the learner's answer to it.
 */
package com.welvatra.hx.onlinetest.bean;

import java.io.Serializable;

/**
 * 在线考试试题
 */
public class OnlineTestDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * questionId, content and answer start as null, unlike isSelect.
	 */
	private String questionId; // 试题id
	private String content; // 题目内容
	private String answer; // 所选答案
	/**
	 * OnlineTestDetailFragment sets this to "1" once an answer is chosen and reads "" as "not
	 * answered yet" when it restores the radio group.
	 */
	private String isSelect = ""; // 是否已作答，""为未答

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
}

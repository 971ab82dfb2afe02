/*
 * Holds one countersign opinion as three strings: the voter name, the agree value and the vote
 * time. MyAgentDetailBean keeps a list of these in signDataList.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 会签意见数据
 *
 */
public class CounterSignBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String voteName;
	private String isAgree;
	private String voteTime;
	
	/**
	 * All three fields start as empty strings, so a fresh bean returns "" from every getter rather
	 * than null.
	 */
	public CounterSignBean() {
		super();
		this.voteName="";
		this.isAgree="";
		this.voteTime="";
	}
	public String getVoteName() {
		return voteName;
	}
	public void setVoteName(String voteName) {
		this.voteName = voteName;
	}
	public String getIsAgree() {
		return isAgree;
	}
	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}
	public String getVoteTime() {
		return voteTime;
	}
	public void setVoteTime(String voteTime) {
		this.voteTime = voteTime;
	}
	
}

/*
 * Serializable holder of a user's summary: id, name, total vouchers, total integral and the
 * isFgCard value, all kept as strings. Every field starts as an empty string, so the getters
 * return "" until set. No parsing or checking happens here, so any numeric use of the totals is up
 * to the caller.
 */
package com.welvatra.hx.FGOperating.bean;

import java.io.Serializable;

public class MineBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String totalVouchers = "";
	private String name = "";
	private String isFgCard = "";
	private String totalIntegral = "";
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTotalVouchers() {
		return totalVouchers;
	}
	public void setTotalVouchers(String totalVouchers) {
		this.totalVouchers = totalVouchers;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIsFgCard() {
		return isFgCard;
	}
	public void setIsFgCard(String isFgCard) {
		this.isFgCard = isFgCard;
	}
	public String getTotalIntegral() {
		return totalIntegral;
	}
	public void setTotalIntegral(String totalIntegral) {
		this.totalIntegral = totalIntegral;
	}
	
}

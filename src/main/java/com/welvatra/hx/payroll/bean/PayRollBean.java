/*
 * Holds one month's pay as Gson reads it: the headline wages and total, plus the groups, item
 * definitions and data rows that TempListBean and ListBean tie together. It is Serializable so it
 * can be passed as an intent extra.
 */
package com.welvatra.hx.payroll.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个月的工资明细
 */
public class PayRollBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String newwages = ""; // 本月工资，"" 为暂无
	private String allwages = ""; // 合计
	/**
	 * The lists start empty, so a reply without these keys still gives empty, non-null lists.
	 */
	private List<GroupListBean> grouplist = new ArrayList<GroupListBean>(); // 分组
	private List<TempListBean> templist = new ArrayList<TempListBean>(); // 各组的工资项
	private List<ListBean> list = new ArrayList<ListBean>(); // 工资数据

	public String getNewwages() {
		return newwages;
	}

	public String getAllwages() {
		return allwages;
	}

	public List<GroupListBean> getGrouplist() {
		return grouplist;
	}

	public List<TempListBean> getTemplist() {
		return templist;
	}

	public List<ListBean> getList() {
		return list;
	}
}

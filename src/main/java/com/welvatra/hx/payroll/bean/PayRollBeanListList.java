/*
 * Wraps the payslip list reply so Gson can map its list key to PayRollBeanList items.
 */
package com.welvatra.hx.payroll.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 工资单列表应答 {list:[...]}
 */
public class PayRollBeanListList {
	private List<PayRollBeanList> list = new ArrayList<PayRollBeanList>();

	public List<PayRollBeanList> getList() {
		return list;
	}
}

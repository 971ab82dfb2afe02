/*
 * Holds one person's pay data for one month as text, with fixed identity fields and fifty generic
 * value slots. It has no setters, so instances come from deserialization. Gson fills the private
 * fields by name when PayRollBean is parsed in PayrolldbActivity. Keys missing from the reply keep
 * the "" initializers, because the implicit no-argument constructor runs first. The class must be
 * Serializable because PayRollBean holds a list of it and is itself passed as an intent extra.
 * Without this, putting that bean in an Intent would fail with NotSerializableException.
 */
package com.welvatra.hx.payroll.bean;

import java.io.Serializable;

/**
 * 一个人一个月的工资数据；value1..value50 由 TempListBean.basisName 指名
 */
public class ListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String basisId = "";
	private String userName = "";
	private String userPhone = "";
	private String date = "";
	private String dept = "";
	/**
	 * The amount is kept as text. Any arithmetic must parse it first and cope with "".
	 */
	private String wages = "";
	/**
	 * The slots run from value1 to value50. A TempListBean whose basisName is "value7" is read
	 * through getValue7(). A basisName that names no field here has nothing to read.
	 */
	private String value1 = "";
	private String value2 = "";
	private String value3 = "";
	private String value4 = "";
	private String value5 = "";
	private String value6 = "";
	private String value7 = "";
	private String value8 = "";
	private String value9 = "";
	private String value10 = "";
	private String value11 = "";
	private String value12 = "";
	private String value13 = "";
	private String value14 = "";
	private String value15 = "";
	private String value16 = "";
	private String value17 = "";
	private String value18 = "";
	private String value19 = "";
	private String value20 = "";
	private String value21 = "";
	private String value22 = "";
	private String value23 = "";
	private String value24 = "";
	private String value25 = "";
	private String value26 = "";
	private String value27 = "";
	private String value28 = "";
	private String value29 = "";
	private String value30 = "";
	private String value31 = "";
	private String value32 = "";
	private String value33 = "";
	private String value34 = "";
	private String value35 = "";
	private String value36 = "";
	private String value37 = "";
	private String value38 = "";
	private String value39 = "";
	private String value40 = "";
	private String value41 = "";
	private String value42 = "";
	private String value43 = "";
	private String value44 = "";
	private String value45 = "";
	private String value46 = "";
	private String value47 = "";
	private String value48 = "";
	private String value49 = "";
	/**
	 * This is the last slot. A reply key beyond value50 has no field and is dropped during
	 * mapping.
	 */
	private String value50 = "";

	public String getBasisId() {
		return basisId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getDate() {
		return date;
	}

	public String getDept() {
		return dept;
	}

	public String getWages() {
		return wages;
	}

	/**
	 * The slot getters return the raw text. Whether it is an amount or a label depends on the
	 * TempListBean that names the slot.
	 */
	public String getValue1() {
		return value1;
	}

	public String getValue2() {
		return value2;
	}

	public String getValue3() {
		return value3;
	}

	public String getValue4() {
		return value4;
	}

	public String getValue5() {
		return value5;
	}

	public String getValue6() {
		return value6;
	}

	public String getValue7() {
		return value7;
	}

	public String getValue8() {
		return value8;
	}

	public String getValue9() {
		return value9;
	}

	public String getValue10() {
		return value10;
	}

	public String getValue11() {
		return value11;
	}

	public String getValue12() {
		return value12;
	}

	public String getValue13() {
		return value13;
	}

	public String getValue14() {
		return value14;
	}

	public String getValue15() {
		return value15;
	}

	public String getValue16() {
		return value16;
	}

	public String getValue17() {
		return value17;
	}

	public String getValue18() {
		return value18;
	}

	public String getValue19() {
		return value19;
	}

	public String getValue20() {
		return value20;
	}

	public String getValue21() {
		return value21;
	}

	public String getValue22() {
		return value22;
	}

	public String getValue23() {
		return value23;
	}

	public String getValue24() {
		return value24;
	}

	public String getValue25() {
		return value25;
	}

	public String getValue26() {
		return value26;
	}

	public String getValue27() {
		return value27;
	}

	public String getValue28() {
		return value28;
	}

	public String getValue29() {
		return value29;
	}

	public String getValue30() {
		return value30;
	}

	public String getValue31() {
		return value31;
	}

	public String getValue32() {
		return value32;
	}

	public String getValue33() {
		return value33;
	}

	public String getValue34() {
		return value34;
	}

	public String getValue35() {
		return value35;
	}

	public String getValue36() {
		return value36;
	}

	public String getValue37() {
		return value37;
	}

	public String getValue38() {
		return value38;
	}

	public String getValue39() {
		return value39;
	}

	public String getValue40() {
		return value40;
	}

	public String getValue41() {
		return value41;
	}

	public String getValue42() {
		return value42;
	}

	public String getValue43() {
		return value43;
	}

	public String getValue44() {
		return value44;
	}

	public String getValue45() {
		return value45;
	}

	public String getValue46() {
		return value46;
	}

	public String getValue47() {
		return value47;
	}

	public String getValue48() {
		return value48;
	}

	public String getValue49() {
		return value49;
	}

	public String getValue50() {
		return value50;
	}
}

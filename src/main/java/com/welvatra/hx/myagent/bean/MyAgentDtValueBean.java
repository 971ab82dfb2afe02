/*
 * Holds one set of nine detail values, all as strings, with plain getters and setters. The
 * accessor names follow the field names exactly, including $type$ and WF_FYBXD.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;

/**
 * 明细数据
 * 
 */
public class MyAgentDtValueBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String djzs;
	private String bxje;
	private String subld;
	private String bl;
	private String bxnr;
	private String WF_FYBXD;
	private String runld;
	/**
	 * Dollar signs are legal in a Java identifier, and the accessors keep them, giving get$type$
	 * and set$type$.
	 */
	private String $type$;
	private String hzje;

	public MyAgentDtValueBean() {
		super();
		this.djzs = "";
		this.bxje = "";
		this.subld = "";
		this.bl = "";
		this.bxnr = "";
		this.WF_FYBXD = "";
		this.runld = "";
		this.$type$ = "";
		this.hzje = "";
	}

	public String getDjzs() {
		return djzs;
	}

	public void setDjzs(String djzs) {
		this.djzs = djzs;
	}

	public String getBxje() {
		return bxje;
	}

	public void setBxje(String bxje) {
		this.bxje = bxje;
	}

	public String getSubld() {
		return subld;
	}

	public void setSubld(String subld) {
		this.subld = subld;
	}

	public String getBl() {
		return bl;
	}

	public void setBl(String bl) {
		this.bl = bl;
	}

	public String getBxnr() {
		return bxnr;
	}

	public void setBxnr(String bxnr) {
		this.bxnr = bxnr;
	}

	public String getWF_FYBXD() {
		return WF_FYBXD;
	}

	/**
	 * The parameter is named wF_FYBXD, so the assignment reaches the field WF_FYBXD without a this
	 * prefix. If the parameter were renamed to the field's exact name, this line would assign the
	 * parameter to itself and the field would never change.
	 */
	public void setWF_FYBXD(String wF_FYBXD) {
		WF_FYBXD = wF_FYBXD;
	}

	public String getRunld() {
		return runld;
	}

	public void setRunld(String runld) {
		this.runld = runld;
	}

	public String get$type$() {
		return $type$;
	}

	public void set$type$(String $type$) {
		this.$type$ = $type$;
	}

	public String getHzje() {
		return hzje;
	}

	public void setHzje(String hzje) {
		this.hzje = hzje;
	}

}

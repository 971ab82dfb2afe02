/*
 * Carries the formDefId together with the rights and sub-table settings as strings, plus
 * main-table and sub-table rows as MyAgentDtBean lists. The class holds data only.
 */
package com.welvatra.hx.myagent.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *在线审批
 * 
 */
public class MyAgentExecuteBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String formDefId; 
	/**
	 * formRights, subTables, subButtonRights and subModels are opaque strings here. Whatever
	 * structure they carry is never parsed or checked by this class.
	 */
	private String formRights;
	private String subTables;
	private String subButtonRights;
	private String subModels;
	
	private List<MyAgentDtBean> mainform;//主表数据
	private List<MyAgentDtBean> subform;//从表数据
	

	/**
	 * The strings start as "" and both lists start as empty ArrayLists, so nothing is null until a
	 * setter stores null.
	 */
	public MyAgentExecuteBean() {
		super();
		this.formDefId="";
		this.formRights="";
		this.subTables="";
		this.subButtonRights="";
		this.subModels="";
		this.mainform= new ArrayList<MyAgentDtBean>();
		this.subform= new ArrayList<MyAgentDtBean>();
	}



	public String getFormDefId() {
		return formDefId;
	}



	public void setFormDefId(String formDefId) {
		this.formDefId = formDefId;
	}



	public String getFormRights() {
		return formRights;
	}



	public void setFormRights(String formRights) {
		this.formRights = formRights;
	}



	public String getSubTables() {
		return subTables;
	}



	public void setSubTables(String subTables) {
		this.subTables = subTables;
	}



	public String getSubButtonRights() {
		return subButtonRights;
	}



	public void setSubButtonRights(String subButtonRights) {
		this.subButtonRights = subButtonRights;
	}



	public String getSubModels() {
		return subModels;
	}



	public void setSubModels(String subModels) {
		this.subModels = subModels;
	}



	public List<MyAgentDtBean> getMainform() {
		return mainform;
	}



	public void setMainform(List<MyAgentDtBean> mainform) {
		this.mainform = mainform;
	}



	public List<MyAgentDtBean> getSubform() {
		return subform;
	}



	/**
	 * Unlike the subform in MyAgentDetailBean, this subform holds MyAgentDtBean, the same type as
	 * mainform, so sub-table rows share the main-table row shape. The list passed in is stored
	 * without a copy.
	 */
	public void setSubform(List<MyAgentDtBean> subform) {
		this.subform = subform;
	}
	
}

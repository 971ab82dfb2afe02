/*
 * Inherits all behaviour from ContactOrganizeAdapter; the constructor takes the context first and
 * passes both arguments on in the parent's order.
 */
package com.welvatra.hx.contact.adapter;

import android.content.Context;

import com.welvatra.hx.contact.bean.PersonBean;

import java.util.List;

/**
 * 内部人员列表（组织结构，部门与人员行同组织机构列表）
 */
public class InternalPersonListAdapter extends ContactOrganizeAdapter {

	public InternalPersonListAdapter(Context context, List<PersonBean> personList) {
		super(personList, context);
	}
}

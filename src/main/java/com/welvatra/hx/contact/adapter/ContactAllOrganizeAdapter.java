/*
 * Inherits all behaviour from ContactOrganizeAdapter unchanged, so department and person rows
 * render exactly as they do there.
 */
package com.welvatra.hx.contact.adapter;

import android.content.Context;

import com.welvatra.hx.contact.bean.PersonBean;

import java.util.List;

/**
 * 公共通讯录的组织机构列表（与组织机构列表相同的行）
 */
public class ContactAllOrganizeAdapter extends ContactOrganizeAdapter {

	public ContactAllOrganizeAdapter(List<PersonBean> personList, Context context) {
		super(personList, context);
	}
}

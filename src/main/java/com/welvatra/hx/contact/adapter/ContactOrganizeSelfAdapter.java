/*
 * Inherits all behaviour from ContactOrganizeAdapter unchanged, so personal-contact levels render
 * with the same department and person rows.
 */
package com.welvatra.hx.contact.adapter;

import android.content.Context;

import com.welvatra.hx.contact.bean.PersonBean;

import java.util.List;

/**
 * 个人通讯录的组织机构列表（与组织机构列表相同的行）
 */
public class ContactOrganizeSelfAdapter extends ContactOrganizeAdapter {

	public ContactOrganizeSelfAdapter(List<PersonBean> personList, Context context) {
		super(personList, context);
	}
}

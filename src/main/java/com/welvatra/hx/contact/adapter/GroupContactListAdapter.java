/*
 * Inherits all behaviour from ContactListAdapter unchanged; group members get the badge, name and
 * first-mobile rows defined there.
 */
package com.welvatra.hx.contact.adapter;

import android.content.Context;

import com.welvatra.hx.contact.bean.PersonBean;

import java.util.List;

/**
 * 分组成员列表（与联系人列表相同的行）
 */
public class GroupContactListAdapter extends ContactListAdapter {

	public GroupContactListAdapter(Context context, List<PersonBean> personList) {
		super(context, personList);
	}
}

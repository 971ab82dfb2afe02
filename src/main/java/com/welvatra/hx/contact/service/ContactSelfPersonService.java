/*
 * Binds the base person-book queries to tb_person_self, with no group or attention support. It
 * adds a paged name search that only returns entries shared with the user.
 */
package com.welvatra.hx.contact.service;

import android.content.Context;
import android.util.Log;

import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人通讯录（tb_person_self）
 */
public class ContactSelfPersonService extends PersonBookService {
	private static final String TAG = "ContactSelfPersonService";
	private static final String TABLE = "tb_person_self";

	public ContactSelfPersonService(Context context) {
		super(context, TAG, TABLE);
	}

	/**
	 * 分享通讯录：分页查询分享给我的人员（pe_person_type 为 "2"）
	 */
	public List<PersonBean> queryPersonByNum1(String name, int num, int position) {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			// Uses the same non-department filter, order and paging as queryPersonByNum, plus
			// pe_person_type = '2', which PersonTable.save stores only when the server sends it.
			// Example: num 20 and position 40 return rows 41 to 60.
			list = PersonTable.query(getDatabase(), "select * from " + TABLE + " where " + PersonTable.IS_PERSON
					+ " and pe_person_type = '2' and pe_name like ?" + PersonTable.ORDER + " limit ? offset ?",
					new String[] { "%" + name + "%", String.valueOf(num), String.valueOf(position) });
		} catch (Exception e) {
			Log.e(TAG, "分页查询分享人员异常：" + e.getMessage());
		}
		return list;
	}
}

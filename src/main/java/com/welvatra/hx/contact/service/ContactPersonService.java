/*
 * Binds the group and attention person-book logic to tb_person and adds queries that only this
 * table needs. These are persons flagged as followed, persons linked to a group through
 * tb_group_person, single lookups by user ID or login name, and saving edited contact fields.
 * Every method catches and logs its exception and returns an empty list or null instead of
 * throwing.
 */
package com.welvatra.hx.contact.service;

import android.content.Context;
import android.util.Log;

import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织机构通讯录（tb_person）
 */
public class ContactPersonService extends GroupPersonBookService {
	private static final String TAG = "ContactPersonService";
	private static final String TABLE = "tb_person";

	public ContactPersonService(Context context) {
		super(context, TAG, TABLE);
	}

	/**
	 * 已关注的人员
	 */
	public List<PersonBean> queryAttentionPersonList() {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			// The followed flag is stored in pe_skype, and setAttentionPerson writes "1" there, so
			// only rows flagged "1" match.
			list = PersonTable.query(getDatabase(), "select * from " + TABLE + " where pe_skype = ?" + PersonTable.ORDER,
					new String[] { "1" });
		} catch (Exception e) {
			Log.e(TAG, "查询关注人员异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 分组（tb_group_person）中的人员
	 */
	public List<PersonBean> queryPersonByGroup(String groupId) {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			// The join matches tb_group_person.person_id against pe_primary_id, so a link row
			// whose person is no longer in tb_person returns nothing.
			list = PersonTable.query(getDatabase(), "select p.* from " + TABLE + " p, tb_group_person g where g.person_id = p.pe_primary_id"
					+ " and g.group_id = ?" + PersonTable.ORDER, new String[] { groupId });
		} catch (Exception e) {
			Log.e(TAG, "查询分组人员异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 按用户ID查人员，没有为 null
	 */
	public PersonBean queryPersonByUserId(String userId) {
		// queryOne returns the first row the database yields when several rows share the user ID.
		return queryOne("pe_user_id", userId);
	}

	/**
	 * 按登录名查人员，没有为 null
	 */
	public PersonBean queryPersonByUserLogin(String loginName) {
		return queryOne("pe_login_name", loginName);
	}

	/**
	 * 保存修改后的个人信息
	 */
	public void updatePersonInfo(PersonBean bean) {
		try {
			// Only the six editable contact fields change, and rows are matched by pe_user_id.
			// Name, department and followed flag stay as stored. On failure the error is only
			// logged, and the caller gets no signal.
			getDatabase().execSQL("update " + TABLE + " set pe_qq = ?, pe_mobile = ?, pe_home_address = ?, pe_home_phone = ?,"
					+ " pe_work_phone = ?, pe_email = ? where pe_user_id = ?", new Object[] { bean.getQq(), bean.getMobile(),
					bean.getHomeAddress(), bean.getHomePhone(), bean.getWorkPhone(), bean.getEmail(), bean.getUserId() });
		} catch (Exception e) {
			Log.e(TAG, "修改个人信息异常：" + e.getMessage());
		}
	}
}

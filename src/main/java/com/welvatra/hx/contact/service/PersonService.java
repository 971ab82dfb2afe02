/*
 * Read-only lookups on tb_person for other modules: a user's display name, one level of the
 * department tree, the top level, and all non-department persons. Unlike PersonBookService, it
 * keeps the open database in a field and reuses it until it is closed, and it always targets
 * tb_person. Each method logs exceptions and returns an empty string or an empty list.
 */
package com.welvatra.hx.contact.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员查询（组织机构通讯录 tb_person），供内部邮件、待办、总经理信箱等使用
 */
public class PersonService {
	private static final String TAG = "PersonService";
	private DatabaseHelper m_databaseHelper;
	/**
	 * Cached handle that getDatabase reopens when it is null or closed, so a caller closing it
	 * does not break later calls.
	 */
	private SQLiteDatabase database;

	public PersonService(Context context) {
		m_databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 数据库（调用方用完后关闭）
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = m_databaseHelper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * 根据用户ID查姓名，查不到返回空串
	 */
	public String queryPerson(String userId) {
		String name = "";
		try {
			Cursor c = getDatabase().rawQuery("select pe_name from tb_person where pe_user_id = ?", new String[] { userId });
			// A missing row and a row with a null pe_name both yield the empty string.
			if (c.moveToFirst() && c.getString(0) != null) {
				name = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "查询人员姓名异常：" + e.getMessage());
		}
		return name;
	}

	/**
	 * 组织机构某节点的下级（部门在前，人员在后）
	 * @param personType 同事类别（0 内部同事）
	 * @param parentId 上级节点，"0" 为顶级
	 * @param name 姓名过滤，空串不过滤
	 * @param level 层级（未用）
	 * @param isTop 是否顶级
	 */
	public List<PersonBean> queryPersonByType(int personType, String parentId, String name, int level, boolean isTop) {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			// A null or empty name skips the like filter, so the method returns every child of
			// parentId.
			if (name == null || "".equals(name)) {
				// Ordering by the IS_PERSON expression puts false before true, so departments come
				// before persons. Each group is sorted by initial, then by name.
				list = PersonTable.query(getDatabase(), "select * from tb_person where pe_parent_id = ? order by "
						+ PersonTable.IS_PERSON + ", pe_sort_index, pe_name", new String[] { parentId });
			} else {
				list = PersonTable.query(getDatabase(), "select * from tb_person where pe_parent_id = ? and pe_name like ? order by "
						+ PersonTable.IS_PERSON + ", pe_sort_index, pe_name", new String[] { parentId, "%" + name + "%" });
			}
		} catch (Exception e) {
			Log.e(TAG, "查询组织机构异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 内部机构顶级（上级为 "0" 的部门与人员）
	 */
	public List<PersonBean> queryInterDept() {
		// Parent "0" marks the top level, and the empty name applies no filter.
		return queryPersonByType(0, "0", "", 0, true);
	}

	/**
	 * 所有内部人员（不含部门）
	 */
	public List<PersonBean> queryInternalPerson() {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			// Departments are excluded, and persons are sorted by initial, then by name.
			list = PersonTable.query(getDatabase(), "select * from tb_person where " + PersonTable.IS_PERSON + PersonTable.ORDER, null);
		} catch (Exception e) {
			Log.e(TAG, "查询内部人员异常：" + e.getMessage());
		}
		return list;
	}
}

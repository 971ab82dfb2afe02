/*
 * Base for the three person-book services. It holds the table name and log tag that a subclass
 * passes in, and runs every read and write against that table through PersonTable. Each public
 * method opens the writable database from the shared DatabaseHelper and catches any exception. It
 * logs the exception under the subclass tag and returns an empty list instead of failing.
 */
package com.welvatra.hx.contact.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个通讯录（tb_person、tb_person_self、tb_person_all）共有的查询与保存，表名与日志标签由子类给出
 */
class PersonBookService {
	/**
	 * Both fields are set once by the subclass constructor, and m_table is concatenated straight
	 * into the SQL text.
	 */
	final String m_tag;
	final String m_table;
	private DatabaseHelper m_databaseHelper;

	PersonBookService(Context context, String tag, String table) {
		m_tag = tag;
		m_table = table;
		m_databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Fetched again from the helper on every call rather than kept in a field.
	 */
	SQLiteDatabase getDatabase() {
		return m_databaseHelper.getWritableDatabase();
	}

	/**
	 * 分页查询人员（不含部门），按首字母排序
	 * @param name 姓名过滤，空串不过滤
	 * @param num 条数
	 * @param position 起始位置
	 */
	public List<PersonBean> queryPersonByNum(String name, int num, int position) {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			// An empty name gives the pattern %%, which matches every non-null name. Example: num
			// 20 with position 0 is the first page, and position 20 the second.
			list = PersonTable.query(getDatabase(), "select * from " + m_table + " where " + PersonTable.IS_PERSON
					+ " and pe_name like ?" + PersonTable.ORDER + " limit ? offset ?",
					new String[] { "%" + name + "%", String.valueOf(num), String.valueOf(position) });
		} catch (Exception e) {
			Log.e(m_tag, "分页查询人员异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 搜索人员：姓名、手机、办公电话、首字母
	 */
	public List<PersonBean> queryPersonInfo(String text) {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			String like = "%" + text + "%";
			// The text matches anywhere in name, mobile or work phone. pe_sort_index must equal
			// the lower-cased text exactly, so typing "Z" finds persons whose stored initial is
			// "z".
			list = PersonTable.query(getDatabase(), "select * from " + m_table + " where " + PersonTable.IS_PERSON
					+ " and (pe_name like ? or pe_mobile like ? or pe_work_phone like ? or pe_sort_index = ?)" + PersonTable.ORDER,
					new String[] { like, like, like, text.toLowerCase() });
		} catch (Exception e) {
			Log.e(m_tag, "搜索人员异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 组织机构树
	 * @param node 节点（部门的 groupId，"0" 为顶级）
	 * @param mode 0 为该节点的下级；1 为返回上一层（该节点所在的那一层）
	 */
	public List<PersonBean> queryContactTreeList(String node, int mode) {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			// Mode handling and the empty result for an unknown node live in PersonTable.tree.
			list = PersonTable.tree(getDatabase(), m_table, node, mode);
		} catch (Exception e) {
			Log.e(m_tag, "查询组织机构异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 有头像的人员
	 */
	public List<PersonBean> queryAllPersonListByAvatar() {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			// Rows with either null or empty pe_avatar are excluded.
			list = PersonTable.query(getDatabase(), "select * from " + m_table + " where pe_avatar is not null and pe_avatar != ''", null);
		} catch (Exception e) {
			Log.e(m_tag, "查询头像异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 保存同步下来的人员、部门（按主键有则更新，无则新增）
	 */
	public void personDataOperate(List<PersonBean> personList) {
		// A null or empty list returns before the database or a transaction is opened.
		if (personList == null || personList.isEmpty()) {
			return;
		}
		try {
			// The whole list is saved in one transaction, so any failure rolls back the entire
			// batch and is only logged.
			PersonTable.save(getDatabase(), m_table, personList);
		} catch (Exception e) {
			Log.e(m_tag, "保存通讯录数据异常：" + e.getMessage());
		}
	}
}

/*
 * Maps rows of the three identically shaped person tables to PersonBean and back, and holds the
 * SQL fragments the services share. query turns any result set into beans and closes its cursor.
 * save upserts a sync batch inside one transaction, and tree lists one level of the department
 * hierarchy. Departments and persons share a table: a non-empty pe_group_id marks a department,
 * and child rows name that department's ID in pe_parent_id.
 */
package com.welvatra.hx.contact.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录人员表的列与读写（tb_person 组织机构、tb_person_self 个人通讯录、tb_person_all 公共通讯录，列相同）。
 * 建表语句在 DatabaseHelper。pe_group_id 为空的是人员，否则是部门节点；pe_parent_id 为 "0" 的是顶级。
 */
class PersonTable {
	static final String PERSON = "tb_person";
	static final String SELF = "tb_person_self";
	static final String ALL = "tb_person_all";

	/** 排序：首字母、姓名 */
	static final String ORDER = " order by pe_sort_index, pe_name";

	/** 人员（非部门）条件 */
	static final String IS_PERSON = "(pe_group_id is null or pe_group_id = '')";

	/**
	 * Looks up every column by name, so the cursor must come from a select * or carry all of these
	 * columns. getColumnIndex returns -1 for a missing column.
	 */
	static PersonBean toBean(Cursor c) {
		PersonBean bean = new PersonBean();
		bean.setPrimaryId(c.getString(c.getColumnIndex("pe_primary_id")));
		bean.setUserId(c.getString(c.getColumnIndex("pe_user_id")));
		bean.setLoginName(c.getString(c.getColumnIndex("pe_login_name")));
		bean.setName(c.getString(c.getColumnIndex("pe_name")));
		bean.setText(c.getString(c.getColumnIndex("pe_text")));
		bean.setPost(c.getString(c.getColumnIndex("pe_post")));
		bean.setMobile(c.getString(c.getColumnIndex("pe_mobile")));
		bean.setWorkPhone(c.getString(c.getColumnIndex("pe_work_phone")));
		bean.setEmail(c.getString(c.getColumnIndex("pe_email")));
		bean.setQq(c.getString(c.getColumnIndex("pe_qq")));
		bean.setSkype(c.getString(c.getColumnIndex("pe_skype")));
		// Enable and group ID are read back as empty strings instead of null, so callers can
		// compare them with "".
		bean.setEnable(nn(c.getString(c.getColumnIndex("pe_enable"))));
		bean.setAvatar(c.getString(c.getColumnIndex("pe_avatar")));
		bean.setGroupId(nn(c.getString(c.getColumnIndex("pe_group_id"))));
		bean.setParentId(c.getString(c.getColumnIndex("pe_parent_id")));
		bean.setSortIndex(c.getString(c.getColumnIndex("pe_sort_index")));
		bean.setHomeAddress(c.getString(c.getColumnIndex("pe_home_address")));
		bean.setHomePhone(c.getString(c.getColumnIndex("pe_home_phone")));
		bean.setPersonType(c.getString(c.getColumnIndex("pe_person_type")));
		return bean;
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The cursor is closed in finally even when a row fails to convert. The exception still
	 * propagates to the service, which logs it.
	 */
	static List<PersonBean> query(SQLiteDatabase db, String sql, String[] args) {
		List<PersonBean> list = new ArrayList<PersonBean>();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				list.add(toBean(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 服务器下发的字段（本地的关注标记 pe_skype 不在其中） */
	private static ContentValues toValues(PersonBean b) {
		ContentValues v = new ContentValues();
		v.put("pe_primary_id", b.getPrimaryId());
		v.put("pe_user_id", b.getUserId());
		v.put("pe_login_name", b.getLoginName());
		v.put("pe_name", b.getName());
		v.put("pe_text", b.getText());
		v.put("pe_post", b.getPost());
		v.put("pe_mobile", b.getMobile());
		v.put("pe_work_phone", b.getWorkPhone());
		v.put("pe_email", b.getEmail());
		v.put("pe_qq", b.getQq());
		// Null enable and group ID are stored as "", matching how toBean normalises them when
		// reading.
		v.put("pe_enable", b.getEnable() == null ? "" : b.getEnable());
		v.put("pe_avatar", b.getAvatar());
		v.put("pe_group_id", b.getGroupId() == null ? "" : b.getGroupId());
		v.put("pe_parent_id", b.getParentId());
		v.put("pe_sort_index", b.getSortIndex());
		v.put("pe_home_address", b.getHomeAddress());
		v.put("pe_home_phone", b.getHomePhone());
		// 分享通讯录的记录由服务器标 "2"
		if (b.getPersonType() != null) {
			// Left out when null, so an update keeps the stored type, such as a shared entry's
			// "2".
			v.put("pe_person_type", b.getPersonType());
		}
		return v;
	}

	/** 同步：按主键有则更新，无则新增（保留本地关注标记） */
	static void save(SQLiteDatabase db, String table, List<PersonBean> list) {
		// endTransaction in finally commits only when setTransactionSuccessful was reached.
		// Otherwise it rolls back every row of the batch.
		db.beginTransaction();
		try {
			for (PersonBean b : list) {
				ContentValues v = toValues(b);
				// Updates by primary key first. toValues never contains pe_skype, so an existing
				// row keeps its local followed flag.
				int n = db.update(table, v, "pe_primary_id = ?", new String[] { b.getPrimaryId() });
				// Zero rows updated means the person is new. The insert then adds the defaults an
				// update must not touch: followed flag "0", and type "0" when the bean carries
				// none.
				if (n == 0) {
					v.put("pe_skype", b.getSkype() == null ? "0" : b.getSkype());
					if (b.getPersonType() == null) {
						v.put("pe_person_type", "0");
					}
					db.insert(table, null, v);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 组织树：mode 0 为 node 的下级；mode 1 为 node 所在的那一层（node 上级的下级），node 不是部门时为空 */
	static List<PersonBean> tree(SQLiteDatabase db, String table, String node, int mode) {
		// Mode 0, and any mode other than 1, lists the rows whose pe_parent_id equals node.
		String parent = node;
		if (mode == 1) {
			parent = null;
			// Finds the department whose pe_group_id is node and lists that department's level.
			// Example: node "D2" with parent "D1" returns all rows under "D1", including D2
			// itself.
			Cursor c = db.rawQuery("select pe_parent_id from " + table + " where pe_group_id = ?", new String[] { node });
			if (c.moveToFirst()) {
				parent = c.getString(0);
			}
			c.close();
			// When no department has that group ID, or its parent column is null, the method
			// returns an empty list without running a second query.
			if (parent == null) {
				return new ArrayList<PersonBean>();
			}
		}
		// 部门在前，人员在后
		return query(db, "select * from " + table + " where pe_parent_id = ? order by " + IS_PERSON
				+ ", pe_sort_index, pe_name", new String[] { parent });
	}
}

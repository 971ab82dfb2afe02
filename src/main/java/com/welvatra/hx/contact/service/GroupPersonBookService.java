/*
 * Adds the operations shared by tb_person and tb_person_all to the base person book: lookup by
 * primary key, listing groups from tb_group, linking persons to groups in tb_group_person, and
 * setting the followed flag. queryOne is the single-row helper that subclasses reuse with their
 * own column names. Every method logs failures under the subclass tag instead of throwing.
 */
package com.welvatra.hx.contact.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.crms.contact.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 组织机构（tb_person）与公共通讯录（tb_person_all）共有的：按主键查人员、分组、关注
 */
class GroupPersonBookService extends PersonBookService {

	GroupPersonBookService(Context context, String tag, String table) {
		super(context, tag, table);
	}

	/**
	 * 按主键查人员，没有为 null
	 */
	public PersonBean queryPersonById(String primaryId) {
		return queryOne("pe_primary_id", primaryId);
	}

	/**
	 * The column name is pasted into the SQL, so callers pass fixed column names, while the value
	 * is bound as an argument. Returns the first row, or null when no row matches or the query
	 * fails.
	 */
	PersonBean queryOne(String column, String value) {
		try {
			List<PersonBean> list = PersonTable.query(getDatabase(), "select * from " + m_table + " where " + column + " = ?",
					new String[] { value });
			if (!list.isEmpty()) {
				return list.get(0);
			}
		} catch (Exception e) {
			Log.e(m_tag, "查询人员异常：" + e.getMessage());
		}
		return null;
	}

	/**
	 * 所有分组（tb_group）
	 */
	public List<GroupBean> queryAllGroup(String groupName) {
		List<GroupBean> list = new ArrayList<GroupBean>();
		try {
			// Reads tb_group whatever person table this service uses, in the order the database
			// returns the rows.
			Cursor c = getDatabase().rawQuery("select primary_id, group_name from tb_group", null);
			while (c.moveToNext()) {
				GroupBean bean = new GroupBean();
				bean.setPrimaryId(c.getString(0));
				bean.setGroupName(c.getString(1));
				list.add(bean);
			}
			c.close();
		} catch (Exception e) {
			Log.e(m_tag, "查询分组异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 把人员加入分组，已在该分组中返回 false
	 */
	public boolean saveGroupByPerson(String groupId, String personId) {
		try {
			SQLiteDatabase db = getDatabase();
			Cursor c = db.rawQuery("select primary_id from tb_group_person where group_id = ? and person_id = ?",
					new String[] { groupId, personId });
			// Checking before inserting keeps a single link per group and person pair, so a
			// repeated call returns false without writing.
			boolean exists = c.moveToFirst();
			c.close();
			if (exists) {
				return false;
			}
			// The link's primary key is a random UUID with its dashes removed, leaving 32 hex
			// characters.
			db.execSQL("insert into tb_group_person(primary_id, group_id, person_id) values (?,?,?)",
					new Object[] { UUID.randomUUID().toString().replace("-", ""), groupId, personId });
			return true;
		} catch (Exception e) {
			Log.e(m_tag, "加入分组异常：" + e.getMessage());
			return false;
		}
	}

	/**
	 * 关注标记（"1" 关注，"0" 取消）
	 */
	public void setAttentionPerson(String flag, String primaryId) {
		try {
			// Writes the flag into pe_skype of this service's table. PersonTable.save never sets
			// that column when updating an existing row, so the flag survives a sync.
			getDatabase().execSQL("update " + m_table + " set pe_skype = ? where pe_primary_id = ?", new Object[] { flag, primaryId });
		} catch (Exception e) {
			Log.e(m_tag, "设置关注异常：" + e.getMessage());
		}
	}
}

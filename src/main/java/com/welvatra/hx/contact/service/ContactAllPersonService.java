package com.welvatra.hx.contact.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.crms.contact.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 公共通讯录（tb_person_all）
 */
public class ContactAllPersonService {
	private static final String TAG = "ContactAllPersonService";
	private static final String TABLE = "tb_person_all";
	private DatabaseHelper m_databaseHelper;

	public ContactAllPersonService(Context context) {
		m_databaseHelper = DatabaseHelper.getInstance(context);
	}

	private SQLiteDatabase getDatabase() {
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
			list = PersonTable.query(getDatabase(), "select * from " + TABLE + " where " + PersonTable.IS_PERSON
					+ " and pe_name like ?" + PersonTable.ORDER + " limit ? offset ?",
					new String[] { "%" + name + "%", String.valueOf(num), String.valueOf(position) });
		} catch (Exception e) {
			Log.e(TAG, "分页查询人员异常：" + e.getMessage());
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
			list = PersonTable.query(getDatabase(), "select * from " + TABLE + " where " + PersonTable.IS_PERSON
					+ " and (pe_name like ? or pe_mobile like ? or pe_work_phone like ? or pe_sort_index = ?)" + PersonTable.ORDER,
					new String[] { like, like, like, text.toLowerCase() });
		} catch (Exception e) {
			Log.e(TAG, "搜索人员异常：" + e.getMessage());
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
			list = PersonTable.tree(getDatabase(), TABLE, node, mode);
		} catch (Exception e) {
			Log.e(TAG, "查询组织机构异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 有头像的人员
	 */
	public List<PersonBean> queryAllPersonListByAvatar() {
		List<PersonBean> list = new ArrayList<PersonBean>();
		try {
			list = PersonTable.query(getDatabase(), "select * from " + TABLE + " where pe_avatar is not null and pe_avatar != ''", null);
		} catch (Exception e) {
			Log.e(TAG, "查询头像异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 按主键查人员，没有为 null
	 */
	public PersonBean queryPersonById(String primaryId) {
		return queryOne("pe_primary_id", primaryId);
	}

	private PersonBean queryOne(String column, String value) {
		try {
			List<PersonBean> list = PersonTable.query(getDatabase(), "select * from " + TABLE + " where " + column + " = ?",
					new String[] { value });
			if (!list.isEmpty()) {
				return list.get(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "查询人员异常：" + e.getMessage());
		}
		return null;
	}

	/**
	 * 保存同步下来的人员、部门（按主键有则更新，无则新增）
	 */
	public void personDataOperate(List<PersonBean> personList) {
		if (personList == null || personList.isEmpty()) {
			return;
		}
		try {
			PersonTable.save(getDatabase(), TABLE, personList);
		} catch (Exception e) {
			Log.e(TAG, "保存通讯录数据异常：" + e.getMessage());
		}
	}

	/**
	 * 所有分组（tb_group）
	 */
	public List<GroupBean> queryAllGroup(String groupName) {
		List<GroupBean> list = new ArrayList<GroupBean>();
		try {
			Cursor c = getDatabase().rawQuery("select primary_id, group_name from tb_group", null);
			while (c.moveToNext()) {
				GroupBean bean = new GroupBean();
				bean.setPrimaryId(c.getString(0));
				bean.setGroupName(c.getString(1));
				list.add(bean);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "查询分组异常：" + e.getMessage());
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
			boolean exists = c.moveToFirst();
			c.close();
			if (exists) {
				return false;
			}
			db.execSQL("insert into tb_group_person(primary_id, group_id, person_id) values (?,?,?)",
					new Object[] { UUID.randomUUID().toString().replace("-", ""), groupId, personId });
			return true;
		} catch (Exception e) {
			Log.e(TAG, "加入分组异常：" + e.getMessage());
			return false;
		}
	}

	/**
	 * 关注标记（"1" 关注，"0" 取消）
	 */
	public void setAttentionPerson(String flag, String primaryId) {
		try {
			getDatabase().execSQL("update " + TABLE + " set pe_skype = ? where pe_primary_id = ?", new Object[] { flag, primaryId });
		} catch (Exception e) {
			Log.e(TAG, "设置关注异常：" + e.getMessage());
		}
	}
}

/*
 * Reads and changes the selection state of the organization tree stored in tb_person, through
 * DatabaseHelper. Every read goes through query(), which turns each row into a PersonBean and maps
 * a null pe_group_id to "". After that, an empty group id marks a person and a non-empty one marks
 * a department. changeNodeState writes pe_person_type for a set of keys in one transaction, and
 * changeParentNodeState walks upward, recomputing each department from its enabled children.
 * iteratorList and collectChildren add keys to the shared updateNode list. That list grows across
 * calls until it is replaced through setUpdateNode; updateSelectDirectNode saves it and restores
 * it around its own use.
 */
package com.welvatra.hx.information.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人树（组织机构 tb_person）。部门节点的 pe_group_id 为部门号，其下级的 pe_parent_id 即此部门号；
 * 人员的 pe_group_id 为空。选中标记存于 pe_person_type（"1" 选中）。
 */
public class ContactPersonTreeService {
	private static final String TAG = "ContactPersonTreeService";
	/** 可发内部信息的节点（pe_enable 为 0 或未设） */
	private static final String ENABLED = " and (pe_enable is null or pe_enable = '' or pe_enable = '0')";
	/** 部门在前，人员在后 */
	private static final String ORDER = " order by (pe_group_id is null or pe_group_id = ''), pe_sort_index, pe_name";

	private DatabaseHelper dbHelper;
	// 取消选中时要清除的节点主键
	private ArrayList<String> updateNode = new ArrayList<String>();

	public ContactPersonTreeService(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 可发信息的节点：mode 0 为 parentId 的下级；mode 1 为部门号是 parentId 的节点本身
	 */
	public List<PersonBean> selectNodeByEnable(String parentId, int mode) {
		if (mode == 1) {
			// Mode 1 finds the department row whose own department number is parentId, with no
			// ordering, and callers take the first row. Any mode other than 1 behaves like 0.
			return query("select * from tb_person where pe_group_id = ?" + ENABLED, new String[] { parentId });
		}
		return query("select * from tb_person where pe_parent_id = ?" + ENABLED + ORDER, new String[] { parentId });
	}

	/**
	 * 同 selectNodeByEnable，不看 pe_enable
	 */
	public List<PersonBean> selectNodeData(String parentId, int mode) {
		if (mode == 1) {
			return query("select * from tb_person where pe_group_id = ?", new String[] { parentId });
		}
		return query("select * from tb_person where pe_parent_id = ?" + ORDER, new String[] { parentId });
	}

	/**
	 * 选中的节点：mode 0 只取上级未选中的（部门整个选中时只取部门）；mode 1 取全部
	 */
	public ArrayList<PersonBean> querySendNode(int mode) {
		String sql = "select * from tb_person p where pe_person_type = '1'";
		// Mode 0 drops selected nodes whose parent department is also selected, so a fully
		// selected department appears once instead of alongside its members. For example, if
		// department D and its members A and B are all "1", mode 0 returns only D, while mode 1
		// returns D, A and B.
		if (mode == 0) {
			sql += " and not exists (select 1 from tb_person q where q.pe_group_id = p.pe_parent_id"
					+ " and q.pe_group_id <> '' and q.pe_person_type = '1')";
		}
		return query(sql + ORDER, null);
	}

	/**
	 * nodes 中的人，部门换成其下所有可发的人
	 */
	public List<PersonBean> queryPersons(List<PersonBean> nodes) {
		List<PersonBean> list = new ArrayList<PersonBean>();
		for (PersonBean bean : nodes) {
			// A person is recognized by the "" group id that query() guarantees. Departments
			// recurse through their enabled children, so a department with no enabled members adds
			// nothing.
			if ("".equals(bean.getGroupId())) {
				list.add(bean);
			} else {
				list.addAll(queryPersons(selectNodeByEnable(bean.getGroupId(), 0)));
			}
		}
		return list;
	}

	/**
	 * 把主键在 primaryIds 中的节点设为 state（"1" 选中，"0" 未选）
	 */
	public void changeNodeState(ArrayList<String> primaryIds, String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All updates share one transaction. If any statement throws, the error is only logged,
		// and endTransaction without the success mark discards every update in the batch.
		db.beginTransaction();
		try {
			for (String primaryId : primaryIds) {
				db.execSQL("update tb_person set pe_person_type = ? where pe_primary_id = ?", new Object[] { state, primaryId });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "修改选中状态异常：" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 清除所有选中
	 */
	public void changeNodeStateToZero() {
		dbHelper.getWritableDatabase().execSQL("update tb_person set pe_person_type = '0'");
	}

	/**
	 * 级联修改上级：下级全部选中的部门为选中，否则为未选，一直到顶级
	 */
	public void changeParentNodeState(PersonBean bean) {
		String parentId = bean.getParentId();
		// The walk stops at a null, "" or "0" parent, or when no department row has that number.
		// For example, for a person under D1, which sits under D2, D1 is recomputed first and then
		// D2, from children that include D1's new state.
		while (parentId != null && !"".equals(parentId) && !"0".equals(parentId)) {
			List<PersonBean> parents = selectNodeData(parentId, 1);
			if (parents.isEmpty()) {
				break;
			}
			PersonBean parent = parents.get(0);
			String state = allSelected(parentId) ? "1" : "0";
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(parent.getPrimaryId());
			changeNodeState(ids, state);
			parentId = parent.getParentId();
		}
	}

	/**
	 * 进入部门前保存其选中状态：部门及其所有下级都设为 bean 的 personType
	 */
	public void updateSelectDirectNode(PersonBean bean) {
		// Any personType other than "1", including null, writes "0".
		String state = "1".equals(bean.getPersonType()) ? "1" : "0";
		List<PersonBean> list = new ArrayList<PersonBean>();
		list.add(bean);
		// The pending list is set aside so collectChildren fills a fresh one. It is restored
		// afterwards, so keys gathered earlier by iteratorList are neither written with this state
		// nor lost.
		ArrayList<String> saved = updateNode;
		updateNode = new ArrayList<String>();
		collectChildren(list);
		changeNodeState(updateNode, state);
		updateNode = saved;
	}

	/**
	 * 取消选中时收集要清除的节点：list 中的节点及其所有下级，以及它们的上级（不再是全部选中）
	 */
	public void iteratorList(List<PersonBean> list, int flag) {
		// Parents are added without checking their current state. A parent shared by several nodes
		// is added once per node, and the duplicates just repeat the same update.
		collectChildren(list);
		for (PersonBean bean : list) {
			String parentId = bean.getParentId();
			while (parentId != null && !"".equals(parentId) && !"0".equals(parentId)) {
				List<PersonBean> parents = selectNodeData(parentId, 1);
				if (parents.isEmpty()) {
					break;
				}
				updateNode.add(parents.get(0).getPrimaryId());
				parentId = parents.get(0).getParentId();
			}
		}
	}

	public ArrayList<String> getUpdateNode() {
		return updateNode;
	}

	public void setUpdateNode(ArrayList<String> updateNode) {
		this.updateNode = updateNode;
	}

	/** 节点及其所有下级的主键加入 updateNode */
	private void collectChildren(List<PersonBean> list) {
		for (PersonBean bean : list) {
			updateNode.add(bean.getPrimaryId());
			if (bean.getGroupId() != null && !"".equals(bean.getGroupId())) {
				// Uses selectNodeData, so disabled children are also collected and get the same
				// state.
				collectChildren(selectNodeData(bean.getGroupId(), 0));
			}
		}
	}

	/** 部门的可发下级是否全部选中 */
	private boolean allSelected(String groupId) {
		for (PersonBean child : selectNodeByEnable(groupId, 0)) {
			// A null state counts as not selected. A department with no enabled children returns
			// true and is marked selected.
			if (!"1".equals(child.getPersonType())) {
				return false;
			}
		}
		return true;
	}

	private ArrayList<PersonBean> query(String sql, String[] args) {
		ArrayList<PersonBean> list = new ArrayList<PersonBean>();
		Cursor c = null;
		try {
			// On any failure, the error is logged and the rows read so far are returned, possibly
			// none. The cursor is closed in every case.
			c = dbHelper.getReadableDatabase().rawQuery(sql, args);
			while (c.moveToNext()) {
				PersonBean bean = new PersonBean();
				bean.setPrimaryId(c.getString(c.getColumnIndex("pe_primary_id")));
				bean.setUserId(c.getString(c.getColumnIndex("pe_user_id")));
				bean.setName(c.getString(c.getColumnIndex("pe_name")));
				bean.setMobile(c.getString(c.getColumnIndex("pe_mobile")));
				String groupId = c.getString(c.getColumnIndex("pe_group_id"));
				// Normalizing null to "" here is what lets queryPersons and collectChildren tell
				// persons from departments.
				bean.setGroupId(groupId == null ? "" : groupId);
				bean.setParentId(c.getString(c.getColumnIndex("pe_parent_id")));
				bean.setSortIndex(c.getString(c.getColumnIndex("pe_sort_index")));
				bean.setEnable(c.getString(c.getColumnIndex("pe_enable")));
				bean.setPersonType(c.getString(c.getColumnIndex("pe_person_type")));
				list.add(bean);
			}
		} catch (Exception e) {
			Log.e(TAG, "查询组织机构异常：" + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
}

/*
 * Keeps a local SQLite copy of approval template data and reads it back, using three tables:
 * template types, templates and template fields. templateOperate applies a server response's
 * insert, update and delete instructions to all three tables inside one transaction. The query
 * methods load rows filtered by parent id. The max-time methods report the newest updateDate in
 * each table. Each public method opens its own database handle from the helper and closes it
 * before returning, so calls need no setup beyond construction. Exceptions are printed and
 * swallowed rather than thrown to the caller.
 */
package com.welvatra.hx.approval.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateFieldBean;
import com.welvatra.hx.approval.bean.TemplateTypeBean;
import com.welvatra.hx.approval.bean.rsp.TemplateRspJsonBean;
import com.welvatra.hx.common.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TemplateDb {

	/**
	 * Helper returned by DatabaseHelper.getInstance; every method takes a fresh database handle
	 * from it instead of keeping one open between calls.
	 */
	private DatabaseHelper dbOpenHelper;

	public TemplateDb(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 模板信息批量操作
	 */
	public void templateOperate(TemplateRspJsonBean templateBean) {
		// All three lists are applied in one transaction. If any statement or list access throws,
		// the catch skips setTransactionSuccessful and endTransaction rolls back everything this
		// call changed, so the tables keep their previous contents. For example, if
		// getTemplateType returns null, size() fails and nothing is written.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// 1、先向模板类型表插入数据
			List<TemplateTypeBean> typeList = templateBean.getTemplateType();
			// operateType is compared case-insensitively, so "u" acts like "U". "I" inserts, "U"
			// replaces and "D" deletes by templateTypeId. Any other value, including null, leaves
			// the table unchanged for that entry.
			for (int i = 0; i < typeList.size(); i++) {
				// A new local primary key is made for each entry: the 36-character random UUID
				// minus its four hyphens gives 32 hex characters.
				String uuid = UUID.randomUUID().toString().replace("-", "");
				TemplateTypeBean bean = typeList.get(i);
				if ("I".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("insert into templateType(primaryKey,templateTypeId,templateTypeName,updateDate) values(?,?,?,?)", new Object[] { uuid, bean.getTemplateTypeId(), bean.getTemplateTypeName(), bean.getUpdateDate() });
				} else if ("U".equalsIgnoreCase(bean.getOperateType())) {
					// An update deletes every row with this templateTypeId and then inserts one
					// new row, so the row gets a new primaryKey. Duplicates left by repeated "I"
					// entries for the same id also collapse into a single row.
					db.execSQL("delete from templateType where templateTypeId=?", new Object[] { bean.getTemplateTypeId() });
					db.execSQL("insert into templateType(primaryKey,templateTypeId,templateTypeName,updateDate) values(?,?,?,?)", new Object[] { uuid, bean.getTemplateTypeId(), bean.getTemplateTypeName(), bean.getUpdateDate() });
				} else if ("D".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("delete from templateType where templateTypeId=?", new Object[] { bean.getTemplateTypeId() });
				}
			}
			// 2、先向审批模板表插入数据
			List<TemplateBean> templateList = templateBean.getTemplate();
			for (int i = 0; i < templateList.size(); i++) {
				String uuid = UUID.randomUUID().toString().replace("-", "");
				TemplateBean bean = templateList.get(i);
				if ("I".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("insert into template(primaryKey,templateId,templateTypeId,templateName,templateExplain,templateFieldLayouType,updateDate) values(?,?,?,?,?,?,?)", new Object[] { uuid, bean.getTemplateId(), bean.getTemplateTypeId(), bean.getTemplateName(), bean.getTemplateExplain(), bean.getTemplateFieldLayouType(), bean.getUpdateDate() });
				} else if ("U".equalsIgnoreCase(bean.getOperateType())) {
					// This is the same delete-then-insert replacement as for types, keyed on
					// templateId. Fields of that template are not touched here; the field table
					// changes only through its own entries below.
					db.execSQL("delete from template where templateId=?", new Object[] { bean.getTemplateId() });
					db.execSQL("insert into template(primaryKey,templateId,templateTypeId,templateName,templateExplain,templateFieldLayouType,updateDate) values(?,?,?,?,?,?,?)", new Object[] { uuid, bean.getTemplateId(), bean.getTemplateTypeId(), bean.getTemplateName(), bean.getTemplateExplain(), bean.getTemplateFieldLayouType(), bean.getUpdateDate()
							});
				} else if ("D".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("delete from template where templateId=?", new Object[] { bean.getTemplateId() });
				}
			}
			// 3、再审批模板字段表插入数据
			List<TemplateFieldBean> templateFieldList = templateBean.getTemplateField();
			// Field entries are keyed by templateFieldId. queryTemplateField reads them back
			// without an ORDER BY clause, so templateFieldSortNum is stored but not applied by
			// this class.
			for (int i = 0; i < templateFieldList.size(); i++) {
				String uuid = UUID.randomUUID().toString().replace("-", "");
				TemplateFieldBean bean = templateFieldList.get(i);
				if ("I".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("insert into templateField(primaryKey,templateFieldId,templateId,templateFieldName,templateFieldNameIsShow,templateFieldIsDetailed,fieldType,templateFieldSortNum,updateDate,fieldSelectData) values(?,?,?,?,?,?,?,?,?,?)", new Object[] { uuid, bean.getTemplateFieldId(), bean.getTemplateId(), bean.getTemplateFieldName(), bean.getTemplateFieldNameIsShow(), bean.getTemplateFieldIsDetailed(), bean.getFieldType(), bean.getTemplateFieldSortNum(), bean.getUpdateDate(), bean.getFieldSelectData()
							});
				} else if ("U".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("delete from templateField where templateFieldId=?", new Object[] { bean.getTemplateFieldId() });
					db.execSQL("insert into templateField(primaryKey,templateFieldId,templateId,templateFieldName,templateFieldNameIsShow,templateFieldIsDetailed,fieldType,templateFieldSortNum,updateDate,fieldSelectData) values(?,?,?,?,?,?,?,?,?,?)", new Object[] { uuid, bean.getTemplateFieldId(), bean.getTemplateId(), bean.getTemplateFieldName(), bean.getTemplateFieldNameIsShow(), bean.getTemplateFieldIsDetailed(), bean.getFieldType(), bean.getTemplateFieldSortNum(), bean.getUpdateDate(), bean.getFieldSelectData()
							});
				} else if ("D".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("delete from templateField where templateFieldId=?", new Object[] { bean.getTemplateFieldId() });
				}
			}

			// This line is reached only if every entry in all three lists ran without an
			// exception, and only then does endTransaction commit.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			// The transaction is ended before the handle is closed, since SQLiteDatabase needs an
			// open handle to finish it.
			db.close();
		}
	}

	/**
	 * 查询系统内置的模板类型信息
	 */
	public List<TemplateTypeBean> queryTemplateType() {
		// Reads every templateType row with no filter or ordering. Only primaryKey, templateTypeId
		// and templateTypeName are copied, not updateDate. An empty table yields an empty list.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<TemplateTypeBean> list = new ArrayList<TemplateTypeBean>();
		Cursor cursor = null;
		try {
			StringBuilder sb = new StringBuilder("select * from templateType");
			cursor = db.rawQuery(sb.toString(), new String[] {});
			while (cursor.moveToNext()) {
				TemplateTypeBean stBean = new TemplateTypeBean();
				stBean.setPrimaryKey(cursor.getString(cursor.getColumnIndex("primaryKey")));
				stBean.setTemplateTypeId(cursor.getString(cursor.getColumnIndex("templateTypeId")));
				stBean.setTemplateTypeName(cursor.getString(cursor.getColumnIndex("templateTypeName")));
				list.add(stBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 查询审批模板信息
	 */
	public List<TemplateBean> queryTemplate(String templateTypeId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<TemplateBean> list = new ArrayList<TemplateBean>();
		Cursor cursor = null;
		try {
			// Only templates whose templateTypeId equals the argument are returned, such as an id
			// taken from queryTemplateType. A type id that matches nothing gives an empty list.
			StringBuilder sb = new StringBuilder("select * from template where templateTypeId = ?");
			cursor = db.rawQuery(sb.toString(), new String[] { templateTypeId });
			while (cursor.moveToNext()) {
				TemplateBean stBean = new TemplateBean();
				stBean.setPrimaryKey(cursor.getString(cursor.getColumnIndex("primaryKey")));
				stBean.setTemplateExplain(cursor.getString(cursor.getColumnIndex("templateExplain")));
				stBean.setTemplateFieldLayouType(cursor.getString(cursor.getColumnIndex("templateFieldLayouType")));
				stBean.setTemplateId(cursor.getString(cursor.getColumnIndex("templateId")));
				stBean.setTemplateName(cursor.getString(cursor.getColumnIndex("templateName")));
				stBean.setTemplateTypeId(cursor.getString(cursor.getColumnIndex("templateTypeId")));
				list.add(stBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 查询审批模板字段信息
	 */
	public List<TemplateFieldBean> queryTemplateField(String templateId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<TemplateFieldBean> list = new ArrayList<TemplateFieldBean>();
		Cursor cursor = null;
		try {
			// Fields are filtered by a templateId such as one returned by queryTemplate. Every
			// column except updateDate is copied into the bean.
			StringBuilder sb = new StringBuilder("select * from templateField where templateId = ?");
			cursor = db.rawQuery(sb.toString(), new String[] { templateId });
			while (cursor.moveToNext()) {
				TemplateFieldBean stBean = new TemplateFieldBean();
				stBean.setPrimaryKey(cursor.getString(cursor.getColumnIndex("primaryKey")));
				stBean.setTemplateFieldId(cursor.getString(cursor.getColumnIndex("templateFieldId")));
				stBean.setTemplateFieldIsDetailed(cursor.getString(cursor.getColumnIndex("templateFieldIsDetailed")));
				stBean.setTemplateFieldName(cursor.getString(cursor.getColumnIndex("templateFieldName")));
				stBean.setTemplateFieldNameIsShow(cursor.getString(cursor.getColumnIndex("templateFieldNameIsShow")));
				stBean.setTemplateFieldSortNum(cursor.getString(cursor.getColumnIndex("templateFieldSortNum")));
				stBean.setTemplateId(cursor.getString(cursor.getColumnIndex("templateId")));
				stBean.setFieldType(cursor.getString(cursor.getColumnIndex("fieldType")));
				stBean.setFieldSelectData(cursor.getString(cursor.getColumnIndex("fieldSelectData")));
				list.add(stBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 查询模板类型信息中，最新的时间戳
	 * 
	 * @return 时间戳，当查询table中没有数据的时候，返回null。
	 */
	public String queryMaxTemplateTypeTime() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String time = null;
		if (db != null) {
			Cursor cursor = null;
			try {
				// MAX over an empty table still returns one row holding NULL, so moveToFirst
				// succeeds and getString(0) gives the null the doc promises. Values are compared
				// as SQLite compares the stored updateDate values, so text dates order correctly
				// only if they share one sortable format.
				StringBuilder sb = new StringBuilder("select max(updateDate) from templateType");
				cursor = db.rawQuery(sb.toString(), null);
				cursor.moveToFirst();
				time = cursor.getString(0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		return time;
	}

	/**
	 * 查询审批模板信息中，最新的时间戳
	 * 
	 * @return 时间戳，当查询table中没有数据的时候，返回null。
	 */
	public String queryMaxTemplateTime() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String time = null;
		if (db != null) {
			Cursor cursor = null;
			try {
				// Same empty-table behaviour as queryMaxTemplateTypeTime: one row holding NULL,
				// returned as null.
				StringBuilder sb = new StringBuilder("select max(updateDate) from template");
				cursor = db.rawQuery(sb.toString(), null);
				cursor.moveToFirst();
				time = cursor.getString(0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		return time;
	}

	/**
	 * 查询审批模板字段信息中，最新的时间戳
	 * 
	 * @return 时间戳，当查询table中没有数据的时候，返回null。
	 */
	public String queryMaxTemplateFieldTime() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String time = null;
		if (db != null) {
			Cursor cursor = null;
			try {
				// Same rule applies for the field table: with no rows, null comes back.
				StringBuilder sb = new StringBuilder("select max(updateDate) from templateField");
				cursor = db.rawQuery(sb.toString(), null);
				cursor.moveToFirst();
				time = cursor.getString(0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		return time;
	}
}

/*
 * Keeps report templates in three local tables (types, templates and fields) and applies server
 * deltas to them. templateOperate writes one TemplateRspJsonBean in a single transaction. The
 * query methods read the rows back by type and by template, and the queryMax methods give the
 * newest updateDate stored in each table. Every method gets its database from the shared
 * DatabaseHelper and closes it before returning.
 */
package com.welvatra.hx.report.db;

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

/**
 * 上报模板的本地表（reportTemplateType、reportTemplate、reportTemplateField），列与审批模板的 TemplateDb 相同；
 * 两套模板分表存放，各自的同步时间戳互不影响
 */
public class ReportTemplateDb {

	private DatabaseHelper dbOpenHelper;

	public ReportTemplateDb(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 模板信息批量操作（I 插入，U 先删后插，D 删除）
	 */
	public void templateOperate(TemplateRspJsonBean templateBean) {
		// All three lists go through one transaction. If any statement throws, the exception is
		// only printed, setTransactionSuccessful is skipped, and endTransaction rolls back every
		// change from this call, so the tables are never left half-updated.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (TemplateTypeBean bean : templateBean.getTemplateType()) {
				// U and D delete every row with that id, so a U leaves exactly one copy even if
				// several were stored.
				if ("U".equalsIgnoreCase(bean.getOperateType()) || "D".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("delete from reportTemplateType where templateTypeId=?", new Object[] { bean.getTemplateTypeId() });
				}
				if ("I".equalsIgnoreCase(bean.getOperateType()) || "U".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("insert into reportTemplateType(primaryKey,templateTypeId,templateTypeName,updateDate) values(?,?,?,?)", new Object[] { uuid(), bean.getTemplateTypeId(), bean.getTemplateTypeName(), bean.getUpdateDate() });
				}
			}
			for (TemplateBean bean : templateBean.getTemplate()) {
				if ("U".equalsIgnoreCase(bean.getOperateType()) || "D".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("delete from reportTemplate where templateId=?", new Object[] { bean.getTemplateId() });
				}
				if ("I".equalsIgnoreCase(bean.getOperateType()) || "U".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("insert into reportTemplate(primaryKey,templateId,templateTypeId,templateName,templateExplain,templateFieldLayouType,updateDate) values(?,?,?,?,?,?,?)", new Object[] { uuid(), bean.getTemplateId(), bean.getTemplateTypeId(), bean.getTemplateName(), bean.getTemplateExplain(), bean.getTemplateFieldLayouType(), bean.getUpdateDate() });
				}
			}
			for (TemplateFieldBean bean : templateBean.getTemplateField()) {
				if ("U".equalsIgnoreCase(bean.getOperateType()) || "D".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("delete from reportTemplateField where templateFieldId=?", new Object[] { bean.getTemplateFieldId() });
				}
				if ("I".equalsIgnoreCase(bean.getOperateType()) || "U".equalsIgnoreCase(bean.getOperateType())) {
					db.execSQL("insert into reportTemplateField(primaryKey,templateFieldId,templateId,templateFieldName,templateFieldNameIsShow,templateFieldIsDetailed,fieldType,templateFieldSortNum,updateDate,fieldSelectData) values(?,?,?,?,?,?,?,?,?,?)", new Object[] { uuid(), bean.getTemplateFieldId(), bean.getTemplateId(), bean.getTemplateFieldName(), bean.getTemplateFieldNameIsShow(), bean.getTemplateFieldIsDetailed(), bean.getFieldType(), bean.getTemplateFieldSortNum(), bean.getUpdateDate(), bean.getFieldSelectData() });
				}
			}
			// Reached only when every statement succeeded; without it endTransaction discards
			// everything written above.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * randomUUID gives 36 characters; removing the 4 hyphens leaves 32 hex digits.
	 */
	private static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 查询上报模板类型
	 */
	public List<TemplateTypeBean> queryTemplateType() {
		// Returns every stored type in table order; updateDate is not copied into the beans.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<TemplateTypeBean> list = new ArrayList<TemplateTypeBean>();
		Cursor cursor = db.rawQuery("select * from reportTemplateType", new String[] {});
		try {
			while (cursor.moveToNext()) {
				TemplateTypeBean bean = new TemplateTypeBean();
				bean.setPrimaryKey(cursor.getString(cursor.getColumnIndex("primaryKey")));
				bean.setTemplateTypeId(cursor.getString(cursor.getColumnIndex("templateTypeId")));
				bean.setTemplateTypeName(cursor.getString(cursor.getColumnIndex("templateTypeName")));
				list.add(bean);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 查询某类型的上报模板
	 */
	public List<TemplateBean> queryTemplate(String templateTypeId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<TemplateBean> list = new ArrayList<TemplateBean>();
		// templateTypeId is bound as an argument, so a null id makes the bind throw. updateDate is
		// not read back.
		Cursor cursor = db.rawQuery("select * from reportTemplate where templateTypeId = ?", new String[] { templateTypeId });
		try {
			while (cursor.moveToNext()) {
				TemplateBean bean = new TemplateBean();
				bean.setPrimaryKey(cursor.getString(cursor.getColumnIndex("primaryKey")));
				bean.setTemplateExplain(cursor.getString(cursor.getColumnIndex("templateExplain")));
				bean.setTemplateFieldLayouType(cursor.getString(cursor.getColumnIndex("templateFieldLayouType")));
				bean.setTemplateId(cursor.getString(cursor.getColumnIndex("templateId")));
				bean.setTemplateName(cursor.getString(cursor.getColumnIndex("templateName")));
				bean.setTemplateTypeId(cursor.getString(cursor.getColumnIndex("templateTypeId")));
				list.add(bean);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 查询某上报模板的字段
	 */
	public List<TemplateFieldBean> queryTemplateField(String templateId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<TemplateFieldBean> list = new ArrayList<TemplateFieldBean>();
		// Rows come back in table order, not by templateFieldSortNum, which is read as a string,
		// so a caller that needs display order must sort them itself.
		Cursor cursor = db.rawQuery("select * from reportTemplateField where templateId = ?", new String[] { templateId });
		try {
			while (cursor.moveToNext()) {
				TemplateFieldBean bean = new TemplateFieldBean();
				bean.setPrimaryKey(cursor.getString(cursor.getColumnIndex("primaryKey")));
				bean.setTemplateFieldId(cursor.getString(cursor.getColumnIndex("templateFieldId")));
				bean.setTemplateFieldIsDetailed(cursor.getString(cursor.getColumnIndex("templateFieldIsDetailed")));
				bean.setTemplateFieldName(cursor.getString(cursor.getColumnIndex("templateFieldName")));
				bean.setTemplateFieldNameIsShow(cursor.getString(cursor.getColumnIndex("templateFieldNameIsShow")));
				bean.setTemplateFieldSortNum(cursor.getString(cursor.getColumnIndex("templateFieldSortNum")));
				bean.setTemplateId(cursor.getString(cursor.getColumnIndex("templateId")));
				bean.setFieldType(cursor.getString(cursor.getColumnIndex("fieldType")));
				bean.setFieldSelectData(cursor.getString(cursor.getColumnIndex("fieldSelectData")));
				list.add(bean);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	public String queryMaxTemplateTypeTime() {
		return queryMaxTime("reportTemplateType");
	}

	public String queryMaxTemplateTime() {
		return queryMaxTime("reportTemplate");
	}

	public String queryMaxTemplateFieldTime() {
		return queryMaxTime("reportTemplateField");
	}

	/**
	 * 表中最新的时间戳，无数据时返回null
	 */
	private String queryMaxTime(String table) {
		// The aggregate always yields exactly one row, so moveToFirst succeeds even on an empty
		// table, where the value is SQL NULL. If updateDate holds text, max compares it lexically,
		// so it is the latest only while all values share one sortable format such as yyyy-MM-dd
		// HH:mm:ss.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// table is only ever one of the three fixed names passed above, because a table name
		// cannot be bound as an argument.
		Cursor cursor = db.rawQuery("select max(updateDate) from " + table, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
			db.close();
		}
	}
}

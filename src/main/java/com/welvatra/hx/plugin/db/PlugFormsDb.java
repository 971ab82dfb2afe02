/*
 * Reads the local tb_plug_forms table into PlugBean objects through the shared DatabaseHelper
 * instance. queryPlugForms opens, reads and closes the database in one call.
 */
package com.welvatra.hx.plugin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.plugin.bean.PlugBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地的插件表 tb_plug_forms（导入的插件）
 */
public class PlugFormsDb {

	private DatabaseHelper dbOpenHelper;

	public PlugFormsDb(Context context) {
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 全部插件，按导入顺序
	 */
	public List<PlugBean> queryPlugForms() {
		List<PlugBean> list = new ArrayList<PlugBean>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Columns are read by position 0 to 2, so the select order must stay id, template_name,
		// client_menu_name. Ordering by rowid returns rows in insertion order.
		Cursor cursor = db.rawQuery("select id, template_name, client_menu_name from tb_plug_forms order by rowid", null);
		while (cursor.moveToNext()) {
			PlugBean bean = new PlugBean();
			bean.setId(cursor.getString(0));
			bean.setTemplateName(cursor.getString(1));
			bean.setClientMenuName(cursor.getString(2));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}
}

/*
 * Checks the app's SQLite helper. Opening the database must create every table the Db classes rely
 * on. GroupDb must also be able to write, close and reopen the database within one flow. Both
 * tests use the Robolectric application, which is created anew for each test.
 */
package com.welvatra.hx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.crms.contact.bean.GroupBean;
import com.welvatra.hx.crms.contact.db.GroupDb;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	// 第一次提交中各 Db 类使用的表
	private static final String[] TABLES = { "templateType", "template", "templateField", "talk_msg", "file_ass",
			"tb_contacts", "tb_group", "tb_group_person", "tb_customer", "tb_visit", "tb_attachment", "tb_dataupload",
			"tb_diary", "tb_work_norm", "tb_duty", "tb_gps_location", "tb_contact_noticemeet",
			"tb_contact_noticemeet_detail", "tb_contact_task", "tb_contact_taskdetail", "tb_schedule", "tb_workplanlist",
			"tb_information", "tb_email_set", "tb_email_list", "tb_email_list_list", "tb_email_list_list_info",
			"tb_person" };

	@Test
	public void createsEveryTable() {
		// Getting a readable database makes the helper create the schema if it does not exist yet.
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Set<String> names = new HashSet<String>();
		// sqlite_master lists every table in the file, SQLite's own included, so the check only
		// requires each expected name to be present, not an exact match of the set.
		Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table'", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		// Every expected name is checked, and the failure message names the first one that is
		// missing.
		for (String table : TABLES) {
			assertTrue("missing table " + table, names.contains(table));
		}
	}

	@Test
	public void groupDbRoundTripReopensAfterClose() {
		GroupDb groupDb = new GroupDb(RuntimeEnvironment.getApplication());
		GroupBean bean = new GroupBean();
		bean.setGroupName("销售组");
		List<GroupBean> list = new ArrayList<GroupBean>();
		list.add(bean);
		// insertGroup 关闭数据库后，selectAllGroup 须能重新打开
		groupDb.insertGroup(list);
		// Reads back after the close inside insertGroup: one group goes in, one comes out, with
		// its name intact.
		List<GroupBean> groups = groupDb.selectAllGroup();
		assertEquals(1, groups.size());
		assertEquals("销售组", groups.get(0).getGroupName());
		// The bean was given no id, so the 32-character primary id is assigned during the insert.
		assertEquals(32, groups.get(0).getPrimaryId().length());
	}
}

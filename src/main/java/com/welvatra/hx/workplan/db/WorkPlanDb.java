/*
 * Caches work plans per user in the local SQLite table tb_workplanlist, split by an isFlag value.
 * saveWorkPlanList replaces every row for the given flag and the current user inside one
 * transaction, and getWorkPlanList reads them back into WorkPlanBean objects. Both methods key on
 * Constants.userId, so it must be set before either is called.
 */
package com.welvatra.hx.workplan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.workplan.bean.WorkPlanBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 工作计划数据库
 */
public class WorkPlanDb {
	private DatabaseHelper dbOpenHelper;

	public WorkPlanDb(Context context) {
		this.dbOpenHelper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Both branches run the same query with the same arguments. A null isFlag throws inside the
	 * try block, so the method returns an empty list.
	 */
	public List<WorkPlanBean> getWorkPlanList(String isFlag) {
		List<WorkPlanBean> workPlanList = new ArrayList<WorkPlanBean>();
		Cursor cursor = null;
		// The database is closed in the finally block after each call, whether the read succeeds
		// or not.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder(
				"select * from tb_workplanlist where userId = ? and isFlag = ? ");
		try {
			if (isFlag.equals("0")) {
				cursor = db.rawQuery(sql.toString(), new String[] { Constants.userId, isFlag });
			} else {
				cursor = db.rawQuery(sql.toString(), new String[] { Constants.userId, isFlag });
			}
			// Any exception while reading stops the loop, and the rows collected so far are
			// returned.
			while (cursor.moveToNext()) {
				WorkPlanBean workPlanBean = new WorkPlanBean();
				workPlanBean.setPlanId(cursor.getString(cursor
						.getColumnIndex("id")));
				workPlanBean.setPlanName(cursor.getString(cursor.getColumnIndex("planName")));
				workPlanBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				workPlanBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				workPlanBean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				workPlanBean.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
				workPlanList.add(workPlanBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return workPlanList;
	}

	public void saveWorkPlanList(List<WorkPlanBean> workPlanList,String isFlag) {
		String sql;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			// The delete and all inserts share one transaction; if any statement throws,
			// setTransactionSuccessful is skipped, endTransaction rolls back, and the old rows
			// remain.
			db.beginTransaction();
			// An empty list still runs this delete, clearing the cached plans for that flag.
			db.execSQL("delete from tb_workplanlist where isFlag = ? and userId = ? ",new String[]{isFlag,Constants.userId});
			int size = workPlanList.size();
			for (int i = 0; i < size; i++) {
				WorkPlanBean workPlanBean = workPlanList.get(i);
				// Each row gets a fresh 32-character key with the dashes removed; the plan's own
				// id goes in the id column, so repeated plan ids are stored as separate rows.
				String primaryId = UUID.randomUUID().toString().replace("-", "");
				sql = "insert into tb_workplanlist(primary_id,userId,id,endTime,planName,startTime,status,typeName,isFlag) values(?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql,
						new Object[] { primaryId,Constants.userId, workPlanBean.getPlanId(), workPlanBean.getEndTime(),
								workPlanBean.getPlanName(),workPlanBean.getStartTime(),workPlanBean.getStatus(),workPlanBean.getTypeName(),isFlag });

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
			
		}
	}
	

}

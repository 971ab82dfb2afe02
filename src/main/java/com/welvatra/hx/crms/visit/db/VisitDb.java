/*
 * Reads and writes visit records in tb_visit through the shared DatabaseHelper. Each public method
 * opens the database, runs one statement or one transaction, and closes it in finally, so nothing
 * stays open between calls. All reads go through query, which maps every column of a row into a
 * VisitInfoBean through get. The single-row updates go through update, which turns any exception
 * into a false result. Rows are matched on primary_id, the local key.
 */
package com.welvatra.hx.crms.visit.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Desc description 拜访记录数据操作对象（tb_visit）
 * 状态：0 计划，1 已签退，2 已总结
 */
public class VisitDb {
	private static final String TAG = "VisitDb";
	private DatabaseHelper dbOpenHelper;

	public VisitDb(Context context) {
		// Uses the helper's shared instance, so every VisitDb works on the same database.
		dbOpenHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 保存拜访记录，主键为空时生成
	 * @param visitList
	 */
	public void insertCustomsInfo(List<VisitInfoBean> visitList) {
		// Runs all inserts in one transaction. If any row throws, the catch skips
		// setTransactionSuccessful, so endTransaction rolls back every row in the batch. The
		// caller is not told, since the method returns nothing.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// An empty list commits an empty transaction. A null list throws inside the try and is
			// caught and logged like any other failure.
			for (VisitInfoBean bean : visitList) {
				if (bean.getPrimaryKey() == null || "".equals(bean.getPrimaryKey())) {
					// The key is generated on the caller's bean, so after the call the caller can
					// read the key that was stored.
					bean.setPrimaryKey(UUID.randomUUID().toString().replace("-", ""));
				}
				// Twenty-six columns and twenty-six arguments, in the same order. Adding a column
				// means extending both lists at the same position.
				db.execSQL(
						"insert into tb_visit(primary_id,id,custom_id,visit_custom,telephone,visit_target_id,visit_target,start_date,end_date,content,theme,partakes,detail_content,visit_state,visit_status,visit_content,sign_in_time,sign_in_address,sign_out_time,sign_out_address,create_user,create_user_id,create_time,update_user_id,update_time,operate_type) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { bean.getPrimaryKey(), bean.getId(), bean.getCustom_id(), bean.getVisitCustom(),
								bean.getTelephone(), bean.getVisitTargetId(), bean.getVisitTarget(), bean.getStartDate(),
								bean.getEndDate(), bean.getContent(), bean.getTheme(), bean.getPartakes(),
								bean.getDetailContent(), bean.getVisitState(), bean.getVisitStatus(), bean.getVisitContent(),
								bean.getSignInTime(), bean.getSignInAddress(), bean.getSignOutTime(),
								bean.getSignOutAddress(), bean.getCreate_user(), bean.getCreateUserId(),
								bean.getCreate_time(), bean.getUpdate_user_id(), bean.getUpdate_time(),
								bean.getOperateType() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "保存拜访记录异常", e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 获取指定时间之后修改的拜访记录
	 */
	public List<VisitInfoBean> queryByUpdateTime(String updateTime) {
		// Strictly greater than, so a row whose update_time equals the argument is not returned.
		// Passing the value from getMenuUpdateTime therefore excludes the newest row already seen.
		return query("select * from tb_visit where update_time > ?", new String[] { updateTime });
	}

	/**
	 * 最新一条拜访记录的修改时间
	 */
	public String getMenuUpdateTime() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		// Returned when the table is empty. max over no rows yields one row holding NULL, so
		// moveToFirst succeeds but getString is null.
		String strTime = "0";
		try {
			// Unlike query, this method has no catch, so a failing rawQuery reaches the caller
			// after finally closes everything.
			cursor = db.rawQuery("select max(update_time) from tb_visit", null);
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				strTime = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return strTime;
	}

	/**
	 * 拜访计划：全部记录，按开始时间倒序
	 */
	public List<VisitInfoBean> selectVisitPlan() {
		// An empty argument array binds nothing, matching the placeholder-free SQL.
		return query("select * from tb_visit order by start_date desc", new String[] {});
	}

	/**
	 * 指定状态的待执行记录
	 */
	public List<VisitInfoBean> selectExecuteRecords(String state) {
		// Filters on visit_state like queryall, but orders by start time ascending instead of by
		// last update descending.
		return query("select * from tb_visit where visit_state = ? order by start_date", new String[] { state });
	}

	/**
	 * 指定状态的拜访记录
	 */
	public List<VisitInfoBean> queryall(String state) {
		return query("select * from tb_visit where visit_state = ? order by update_time desc", new String[] { state });
	}

	/**
	 * 拜访历史：已执行的记录
	 */
	public List<VisitInfoBean> selectVisitHistoryRecords() {
		// visit_status <> '0' is NULL for rows whose status is NULL, so those rows are excluded
		// too.
		return query("select * from tb_visit where visit_status <> ? order by start_date desc", new String[] { "0" });
	}

	/**
	 * 签到
	 */
	public boolean updateVisitSignIn(VisitInfoBean bean) {
		// Touches only sign-in and audit columns, and both status columns stay as they were. A
		// primary key matching no row still executes without error, so the result is true.
		return update("update tb_visit set sign_in_time=?,sign_in_address=?,update_user_id=?,update_time=? where primary_id=?",
				new Object[] { bean.getSignInTime(), bean.getSignInAddress(), bean.getUpdate_user_id(), bean.getUpdate_time(),
						bean.getPrimaryKey() });
	}

	/**
	 * 签退
	 */
	public boolean updateVisitSignOut(VisitInfoBean bean) {
		// Writes visit_state and visit_status from the bean as given. A null on the bean stores
		// NULL, which drops the row from the status-based queries.
		return update("update tb_visit set sign_out_time=?,sign_out_address=?,visit_state=?,visit_status=?,update_user_id=?,update_time=? where primary_id=?",
				new Object[] { bean.getSignOutTime(), bean.getSignOutAddress(), bean.getVisitState(), bean.getVisitStatus(),
						bean.getUpdate_user_id(), bean.getUpdate_time(), bean.getPrimaryKey() });
	}

	/**
	 * 拜访总结
	 */
	public boolean updateVisitDown(VisitInfoBean bean) {
		// Like sign-out, this overwrites both status columns, so the bean must carry the values
		// wanted after the summary.
		return update("update tb_visit set visit_content=?,visit_state=?,visit_status=?,update_user_id=?,update_time=? where primary_id=?",
				new Object[] { bean.getVisitContent(), bean.getVisitState(), bean.getVisitStatus(), bean.getUpdate_user_id(),
						bean.getUpdate_time(), bean.getPrimaryKey() });
	}

	/**
	 * 修改拜访计划
	 */
	public boolean updateVisitRecord(List<VisitInfoBean> visitList) {
		// Each row is updated in its own call, with no transaction. With three beans where the
		// second fails, the result is false but the first and third stay updated. An empty list
		// returns true.
		boolean bIsSuccess = true;
		for (VisitInfoBean bean : visitList) {
			// Only the planning columns and both status fields change. Telephone, theme, sign-in
			// and sign-out columns keep their stored values.
			bIsSuccess &= update("update tb_visit set custom_id=?,visit_custom=?,visit_target_id=?,visit_target=?,content=?,start_date=?,end_date=?,visit_state=?,visit_status=?,update_user_id=?,update_time=? where primary_id=?",
					new Object[] { bean.getCustom_id(), bean.getVisitCustom(), bean.getVisitTargetId(), bean.getVisitTarget(),
							bean.getContent(), bean.getStartDate(), bean.getEndDate(), bean.getVisitState(),
							bean.getVisitStatus(), bean.getUpdate_user_id(), bean.getUpdate_time(), bean.getPrimaryKey() });
		}
		return bIsSuccess;
	}

	/**
	 * Opens and closes the database on every call, so a loop in updateVisitRecord reopens it once
	 * per row.
	 */
	private boolean update(String sql, Object[] args) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, args);
			// execSQL reports no row count, so true means only that the statement ran, not that a
			// row matched.
			return true;
		} catch (Exception e) {
			Log.e(TAG, "修改拜访记录异常", e);
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * On an exception, the rows mapped so far are returned and the failure is only logged. An
	 * empty list can therefore mean either no matches or an error before the first row.
	 */
	private List<VisitInfoBean> query(String sql, String[] args) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<VisitInfoBean> list = new ArrayList<VisitInfoBean>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				VisitInfoBean bean = new VisitInfoBean();
				// Every column name read here must exist in the result of select *. A missing one
				// makes get fail for the first row and ends the loop through the catch.
				bean.setPrimaryKey(get(cursor, "primary_id"));
				bean.setId(get(cursor, "id"));
				bean.setCustom_id(get(cursor, "custom_id"));
				bean.setVisitCustom(get(cursor, "visit_custom"));
				bean.setTelephone(get(cursor, "telephone"));
				bean.setVisitTargetId(get(cursor, "visit_target_id"));
				bean.setVisitTarget(get(cursor, "visit_target"));
				bean.setStartDate(get(cursor, "start_date"));
				bean.setEndDate(get(cursor, "end_date"));
				bean.setContent(get(cursor, "content"));
				bean.setTheme(get(cursor, "theme"));
				bean.setPartakes(get(cursor, "partakes"));
				bean.setDetailContent(get(cursor, "detail_content"));
				bean.setVisitState(get(cursor, "visit_state"));
				bean.setVisitStatus(get(cursor, "visit_status"));
				bean.setVisitContent(get(cursor, "visit_content"));
				bean.setSignInTime(get(cursor, "sign_in_time"));
				bean.setSignInAddress(get(cursor, "sign_in_address"));
				bean.setSignOutTime(get(cursor, "sign_out_time"));
				bean.setSignOutAddress(get(cursor, "sign_out_address"));
				bean.setCreate_user(get(cursor, "create_user"));
				bean.setCreateUserId(get(cursor, "create_user_id"));
				bean.setCreate_time(get(cursor, "create_time"));
				bean.setUpdate_user_id(get(cursor, "update_user_id"));
				bean.setUpdate_time(get(cursor, "update_time"));
				bean.setOperateType(get(cursor, "operate_type"));
				list.add(bean);
			}
		} catch (Exception e) {
			Log.e(TAG, "查询拜访记录异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	private String get(Cursor cursor, String column) {
		// getColumnIndex returns -1 for an unknown name, and getString then throws. A SQL NULL
		// comes back as Java null.
		return cursor.getString(cursor.getColumnIndex(column));
	}
}

/*
 * Stores and reads schedule rows in the tb_schedule table through a DatabaseHelper obtained from
 * the Context. The single-statement writers (insertSche, both updateSche overloads and deleteSche)
 * catch and print any exception from their statement. scheduleDataOperate applies a synced list
 * inside one transaction, calling selectScheduleBeanForId to choose per record between insert,
 * update and delete by the id column. The date lookups build a zero-padded yyyy-MM-dd or yyyy-MM
 * fragment and match it anywhere in tb_begin_time with LIKE, keeping only status "0" rows;
 * updateSche(String) sets status to "1", which drops a row from those lookups. The row-to-bean
 * mapping is written out separately in each of the three list readers, so a new column must be
 * added to all three.
 */
package com.welvatra.hx.task.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.task.bean.ScheduleBean;
import com.welvatra.hx.task.calendar.ScheduleDateTag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every method reads or writes through m_helper; scheduleDataOperate also writes through its own
 * dbOpenHelper.
 */
public class ScheduleDb {

	/**
	 * Log tag for the message scheduleDataOperate writes when a delete record has an empty id.
	 */
	private String TAG;
	private DatabaseHelper m_helper;
	/**
	 * Filled by the first scheduleDataOperate call and reused by later calls; no other method
	 * reads it.
	 */
	private DatabaseHelper dbOpenHelper;

	private Context context;
	private Cursor cursor = null;

	public ScheduleDb(Context context) {
		m_helper = DatabaseHelper.getInstance(context);
		this.context = context;
	}

	public void insertSche(ScheduleBean sche) {
		// If the helper field is null, asks DatabaseHelper again with the stored context before
		// opening the database.
		if (m_helper == null) {
			m_helper = DatabaseHelper.getInstance(context);
		}
		// primary_id is the current millisecond time as decimal text with its first four
		// characters dropped, e.g. 1234567890123 becomes 567890123; scheduleDataOperate uses a
		// UUID instead, so rows get primary keys in two different formats.
		String primaryID = System.currentTimeMillis() + "";
		primaryID = primaryID.substring(4, primaryID.length());
		SQLiteDatabase db = m_helper.getWritableDatabase();
		try {
			StringBuilder sb = new StringBuilder();
			// The 18 columns and the 18 values below are matched by position, so a column added
			// here needs its getter at the same place in the array.
			sb.append("insert into tb_schedule")
					.append("(primary_id,id,tb_content,tb_trans_type,tb_begin_time,tb_end_time," +
							"tb_remind_type,tb_remind_time,tb_color,tb_cycles,tb_index," +
							"tb_operate_type,tb_update_time,tb_assignerName,tb_assignerId,tb_task_feedback,tb_fullname,status)")
					.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			db.execSQL(sb.toString(), new String[] { primaryID, sche.getId(), sche.getTransactionContent(), sche.getTransactionType(), sche.getBeginTime(), sche.getEndTime(), sche.getRemindType(), sche.getRemindTime(),
					sche.getTransactionColor(), sche.getTransactionCycles(), sche.getIndex(), sche.getOperateType(), sche.getUpdateTime(), sche.getAssignerName(),
					sche.getAssignerId(), sche.getFeedback(), sche.getFullname(), sche.getStatus() });

		} catch (Exception e) {
			// Failures are only printed; the caller gets no signal that the row was not written.
			e.printStackTrace();
		}

	}

	/**
	 * Sets status "1" on every row with this id; getSchedBeansForDate, getScheduleByTagDate and
	 * getTagDate return only status "0", so such rows disappear from the date views but still
	 * appear in selectAll.
	 */
	public void updateSche(String id) {
		SQLiteDatabase database = m_helper.getReadableDatabase();
		if (database != null) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append("update tb_schedule set status = ? where id=?");
				database.execSQL(sql.toString(), new String[] { "1", id });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes all rows whose id matches, whatever their status; errors are printed and ignored.
	 */
	public void deleteSche(String id) {
		SQLiteDatabase database = m_helper.getReadableDatabase();
		if (database != null) {
			try {
				StringBuilder sql = new StringBuilder();

				sql.append("delete from tb_schedule where id=?");
				database.execSQL(sql.toString(), new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites every content column of the rows with this id but leaves primary_id and status
	 * untouched, so a row marked "1" keeps that status.
	 */
	public void updateSche(ScheduleBean sche) {
		System.out.println("日程原本ID为：------" + sche.getId());
		SQLiteDatabase database = m_helper.getReadableDatabase();
		if (database != null) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append("update tb_schedule set tb_content = ?," +
						"tb_trans_type = ?," +
						"tb_begin_time = ?," +
						"tb_end_time = ?," +
						"tb_remind_type = ?," +
						"tb_remind_time = ?," +
						"tb_cycles = ?," +
						"tb_index = ?," +
						"tb_operate_type=?," +
						"tb_update_time=?," +
						"tb_color=?," +
						"tb_assignerName=?," +
						"tb_assignerId=?," +
						"tb_task_feedback=? ," +
						"tb_fullname=? " +
						"where id = ?");

				// Parameter order follows the SET list, not insertSche's column order:
				// tb_update_time comes before tb_color here, and the id for the WHERE clause goes
				// last.
				database.execSQL(
						sql.toString(),
						new String[] { sche.getTransactionContent(),
								sche.getTransactionType(), sche.getBeginTime(),
								sche.getEndTime(), sche.getRemindType(),
								sche.getRemindTime(), sche.getTransactionCycles(),
								sche.getIndex(),sche.getOperateType(),
								sche.getUpdateTime(),sche.getTransactionColor(),
								sche.getAssignerName(), sche.getAssignerId(),
								sche.getFeedback(), sche.getFullname(), sche.getId() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询指定日期中状态为0的日程
	 * 
	 * @param currentYear
	 * @param currentMonth
	 * @param dayOfMonth
	 * @return 没有记录时返回null
	 */
	public List<ScheduleBean> getSchedBeansForDate(int currentYear,
			int currentMonth, int dayOfMonth) {
		List<ScheduleBean> scheduleBeans = new ArrayList<ScheduleBean>();
		String year = currentYear + "";
		String month = "";
		// Month and day are padded to two digits so the pattern matches stored yyyy-MM-dd text;
		// month 3 and day 12 give the fragment -03-12.
		if (currentMonth < 10) {
			month = "0" + currentMonth;
		} else {
			month = currentMonth + "";
		}
		String day = "";
		if (dayOfMonth < 10) {
			day = "0" + dayOfMonth;
		} else {
			day = dayOfMonth + "";
		}
		String time = year + "-" + month + "-" + day;
		SQLiteDatabase db = m_helper.getReadableDatabase();
		// The % on both sides makes this a substring match, so begin times with more text after
		// the date, such as a time of day, still match.
		Cursor cursor = db.rawQuery(
				"select * from tb_schedule where tb_begin_time like ? and status = ?",
				new String[] { "%" + time + "%", "0" });
		try {
			while (cursor.moveToNext()) {
				ScheduleBean bean = new ScheduleBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setBeginTime(cursor.getString(cursor
						.getColumnIndex("tb_begin_time")));
				bean.setEndTime(cursor.getString(cursor
						.getColumnIndex("tb_end_time")));
				bean.setRemindTime(cursor.getString(cursor
						.getColumnIndex("tb_remind_time")));
				bean.setRemindType(cursor.getString(cursor
						.getColumnIndex("tb_remind_type")));
				bean.setTransactionColor(cursor.getString(cursor
						.getColumnIndex("tb_color")));
				bean.setIndex(cursor.getString(cursor.getColumnIndex("tb_index")));
				bean.setTransactionContent(cursor.getString(cursor
						.getColumnIndex("tb_content")));
				bean.setTransactionCycles(cursor.getString(cursor
						.getColumnIndex("tb_cycles")));
				bean.setTransactionType(cursor.getString(cursor
						.getColumnIndex("tb_trans_type")));
				bean.setOperateType(cursor.getString(cursor
						.getColumnIndex("tb_operate_type")));
				bean.setUpdateTime(cursor.getString(cursor
						.getColumnIndex("tb_update_time")));
				bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				bean.setAssignerName(cursor.getString(cursor.getColumnIndex("tb_assignerName")));
				bean.setAssignerId(cursor.getString(cursor.getColumnIndex("tb_assignerId")));
				bean.setFeedback(cursor.getString(cursor.getColumnIndex("tb_task_feedback")));
				bean.setFullname(cursor.getString(cursor.getColumnIndex("tb_fullname")));
				scheduleBeans.add(bean);
			}
			// Besides the no-rows case, an exception while mapping a row also ends in null,
			// discarding rows already read; the finally closes the cursor on both paths.
			if (scheduleBeans != null && scheduleBeans.size() > 0) {
				return scheduleBeans;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * 同步后返回回来的数据操作(包括增、删、改)
	 * 
	 * @param scheduleList
	 */
	public void scheduleDataOperate(List<ScheduleBean> scheduleList) {
		m_helper.getReadableDatabase();
		SQLiteDatabase database = null;
		try {
			// Both branches open the writable database and begin a transaction; only the first
			// call also stores the helper in dbOpenHelper.
			if (dbOpenHelper == null) {
				dbOpenHelper = DatabaseHelper.getInstance(context);
				database = dbOpenHelper.getWritableDatabase();
				database.beginTransaction(); // 手动设置开始事务
			} else {
				database = dbOpenHelper.getWritableDatabase();
				database.beginTransaction(); // 手动设置开始事务
			}
			for (int i = 0; i < scheduleList.size(); i++) {// 对数据进行循环操作，进行增、删、改
				// 先找查找,然后操作（根据独立标识的ID）
				ScheduleBean bean = scheduleList.get(i);
				// Each record is looked up by id before acting; selectScheduleBeanForId returns an
				// empty list rather than null, so size() is safe here. The lookup reads through
				// m_helper while the writes below go through dbOpenHelper.
				List<ScheduleBean> beans = selectScheduleBeanForId(bean);
				if (beans.size() == 0) {
					// 新增
					if ("I".equals(bean.getOperateType())|| "".equals(bean.getOperateType())) {
						// Primary key here is a random UUID with its hyphens removed, leaving 32
						// hex characters.
						String primaryID = UUID.randomUUID().toString()
								.replace("-", "");
						database.execSQL(
								"insert into tb_schedule"
										+ "(primary_id,id,tb_content,tb_trans_type,tb_begin_time,tb_end_time,"+
											"tb_remind_type,tb_remind_time,tb_color,tb_cycles,tb_index,"+
											"tb_operate_type,tb_update_time,tb_assignerName,"+
											"tb_assignerId,tb_task_feedback,tb_fullname,status)"
										+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
										new Object[] { primaryID, bean.getId(), bean.getTransactionContent(),
												bean.getTransactionType(), bean.getBeginTime(),
												bean.getEndTime(), bean.getRemindType(), bean.getRemindTime(),
												bean.getTransactionColor(), bean.getTransactionCycles(),
												bean.getIndex(), bean.getOperateType(), bean.getUpdateTime(),
												bean.getAssignerName(), bean.getAssignerId(), bean.getFeedback(),
												bean.getFullname(), bean.getStatus()});
					}
				} else if (beans.size() >= 0) {
					// 修改
					if ("U".equals(bean.getOperateType())) {
						// Unlike updateSche(ScheduleBean), this statement also writes status, so a
						// synced record can move a row between status values; parameter order
						// again follows the SET list with id last.
						StringBuilder strSql = new StringBuilder();
						strSql.append("update tb_schedule set tb_content = ?," +
								"tb_trans_type = ?," +
								"tb_begin_time = ?," +
								"tb_end_time = ?," +
								"tb_remind_type = ?," +
								"tb_remind_time = ?," +
								"tb_cycles = ?," +
								"tb_index = ?," +
								"tb_operate_type=?," +
								"tb_update_time=?," +
								"tb_color=?," +
								"tb_assignerName=?," +
								"tb_assignerId=?," +
								"tb_task_feedback=?, " +
								"tb_fullname=?," +
								"status=?" +
								" where id = ?");
						database.execSQL(
								strSql.toString(),
								new String[] { bean.getTransactionContent(), bean.getTransactionType(),
									bean.getBeginTime(), bean.getEndTime(), bean.getRemindType(),
									bean.getRemindTime(), bean.getTransactionCycles(), bean.getIndex(),
									bean.getOperateType(), bean.getUpdateTime(), bean.getTransactionColor(),
									bean.getAssignerName(), bean.getAssignerId(), bean.getFeedback(),
									bean.getFullname(), bean.getStatus(), bean.getId() });
					}
					// 删除
					else if ("D".equals(bean.getOperateType())) {
						// A delete needs a non-empty id; an empty one is only logged. Every row
						// sharing the id is removed.
						if (!"".equals(bean.getId())) {
							StringBuilder strSql = new StringBuilder();
							strSql.append("delete from tb_schedule where id=?");
							database.execSQL(strSql.toString(), new String[] { bean.getId() });

						} else
							Log.i(TAG, "当前记录的操作类型不清楚");
					}
				}
			}// 循环结束

			// Reached only if every record succeeded; any exception skips it, so endTransaction
			// below rolls back the whole batch, including rows already applied earlier in this
			// loop.
			database.setTransactionSuccessful();// 设置事务的标志为True

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// inTransaction guards the case where beginTransaction was never reached, such as
			// getWritableDatabase throwing.
			if (database != null && database.inTransaction())
				database.endTransaction();// 提交事务 当事务中未使用该方法是则自动回滚事务
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * 根据TagDate 查找 ID
	 * 
	 * @param year
	 * @param month
	 * @param date
	 * @return
	 */
	public String[] getScheduleByTagDate(int year, int month, int date) {
		ArrayList<ScheduleDateTag> list = new ArrayList<ScheduleDateTag>();
		SQLiteDatabase db = m_helper.getReadableDatabase();
		String strmonth;
		// Same two-digit padding as getSchedBeansForDate, so month 7 becomes "07".
		if (month < 10) {
			strmonth = "0" + month;
		} else {
			strmonth = month + "";
		}
		String strday;
		if (date < 10) {
			strday = "0" + date;
		} else {
			strday = date + "";
		}
		String time = year + "-" + strmonth + "-" + strday;
		// The selection text is assembled directly from the padded date, giving tb_begin_time like
		// '%yyyy-MM-dd%' and status='0' with no bound arguments; only the id column is fetched.
		Cursor cursor = db
				.query("tb_schedule", new String[] { "id" },
						"tb_begin_time like " + " '%" + time + "%'"
								+ " and status='0'", new String[] {}, null,
						null, null);
		// The array is sized from the cursor count and filled in row order, so no matching rows
		// give a zero-length array, not null as in the other date lookups.
		String id[] = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			String str = cursor.getString(cursor.getColumnIndex("id"));
			id[i] = str;
			i++;
		}
		cursor.close();
		return id;
	}

	/**
	 * 根据所给的年月查找所对应的标签有的日期
	 * 
	 * @param currentYear
	 * @param currentMonth
	 * @return
	 */
	public ArrayList<ScheduleDateTag> getTagDate(int currentYear,
			int currentMonth) {
		String year = currentYear + "";
		String month = "";
		if (currentMonth < 10) {
			month = "0" + currentMonth;
		} else {
			month = currentMonth + "";
		}
		// Month-only fragment: month 9 gives yyyy-09, so every status "0" row whose begin time
		// contains that year and month is returned.
		String time = year + "-" + month;
		ArrayList<ScheduleDateTag> list = new ArrayList<ScheduleDateTag>();
		SQLiteDatabase db = m_helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from tb_schedule where tb_begin_time like ? and status = ?",
						new String[] { "%" + time + "%", "0" });
		while (cursor.moveToNext()) {
			String arrangementTime = cursor.getString(cursor
					.getColumnIndex("tb_begin_time"));
			// Rows with a null begin time are skipped rather than tagged.
			if (arrangementTime != null) {
				// Assumes tb_begin_time starts with yyyy-MM-dd: characters 0-3 are the year, 5-6
				// the month and 8-9 the day; a shorter or non-numeric value throws out of this
				// method.
				int y = Integer.parseInt(arrangementTime.substring(0, 4));
				int m = Integer.parseInt(arrangementTime.substring(5, 7));
				int d = Integer.parseInt(arrangementTime.substring(8, 10));
				// The id column must hold an integer once surrounding whitespace is trimmed, or
				// parseInt throws NumberFormatException.
				int id = Integer.parseInt(cursor.getString(
						cursor.getColumnIndex("id")).trim());
				ScheduleDateTag tag = new ScheduleDateTag(1, y, m, d, id);
				list.add(tag);
			}
		}
		cursor.close();
		// Returns null instead of an empty list when no tag was built.
		if (list != null && list.size() > 0) {
			return list;
		}
		return null;
	}

	/**
	 * 查询数据中所有的信息
	 * 
	 * @return
	 */
	public List<ScheduleBean> selectAll() {
		List<ScheduleBean> scheduleBeans = new ArrayList<ScheduleBean>();
		SQLiteDatabase db = m_helper.getReadableDatabase();
		// Sorts by tb_begin_time as text, descending; with the zero-padded yyyy-MM-dd form this
		// puts the newest first. Rows of every status are included.
		Cursor cursor = db.rawQuery(
				"select * from tb_schedule  order by tb_begin_time desc",
				new String[] {});

		try {
			while (cursor.moveToNext()) {
				ScheduleBean bean = new ScheduleBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setBeginTime(cursor.getString(cursor
						.getColumnIndex("tb_begin_time")));
				bean.setEndTime(cursor.getString(cursor
						.getColumnIndex("tb_end_time")));
				bean.setRemindTime(cursor.getString(cursor
						.getColumnIndex("tb_remind_time")));
				bean.setRemindType(cursor.getString(cursor
						.getColumnIndex("tb_remind_type")));
				bean.setTransactionColor(cursor.getString(cursor
						.getColumnIndex("tb_color")));
				bean.setTransactionContent(cursor.getString(cursor
						.getColumnIndex("tb_content")));
				bean.setTransactionCycles(cursor.getString(cursor
						.getColumnIndex("tb_cycles")));
				bean.setTransactionType(cursor.getString(cursor
						.getColumnIndex("tb_trans_type")));
				bean.setOperateType(cursor.getString(cursor
						.getColumnIndex("tb_operate_type")));
				bean.setUpdateTime(cursor.getString(cursor
						.getColumnIndex("tb_update_time")));
				bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				bean.setIndex(cursor.getString(cursor.getColumnIndex("tb_index")));
				bean.setAssignerName(cursor.getString(cursor.getColumnIndex("tb_assignerName")));
				bean.setAssignerId(cursor.getString(cursor.getColumnIndex("tb_assignerId")));
				bean.setFeedback(cursor.getString(cursor.getColumnIndex("tb_task_feedback")));
				bean.setFullname(cursor.getString(cursor.getColumnIndex("tb_fullname")));
				scheduleBeans.add(bean);
			}
			// Null on no rows or on a read error, the same contract as getSchedBeansForDate.
			if (scheduleBeans != null && scheduleBeans.size() > 0) {
				return scheduleBeans;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * 根据新增过来的ID 查找判断当前有没有存在的ID 存在 ： 进行修改，删除操作 不存在： 进行插入操作
	 * 
	 * @param scheduleBean
	 * @return
	 */
	public List<ScheduleBean> selectScheduleBeanForId(ScheduleBean scheduleBean) {
		List<ScheduleBean> scheduleBeans = new ArrayList<ScheduleBean>();
		SQLiteDatabase db = m_helper.getReadableDatabase();
		// Every row carrying the given id is returned, not just the first.
		Cursor cursor = db.rawQuery("select * from tb_schedule where id= ?",
				new String[] { scheduleBean.getId() });

		try {
			while (cursor.moveToNext()) {
				ScheduleBean bean = new ScheduleBean();
				bean.setId(cursor.getString(cursor.getColumnIndex("id")));
				bean.setBeginTime(cursor.getString(cursor.getColumnIndex("tb_begin_time")));
				bean.setEndTime(cursor.getString(cursor.getColumnIndex("tb_end_time")));
				bean.setRemindTime(cursor.getString(cursor.getColumnIndex("tb_remind_time")));
				bean.setRemindType(cursor.getString(cursor.getColumnIndex("tb_remind_type")));
				bean.setTransactionColor(cursor.getString(cursor.getColumnIndex("tb_color")));
				bean.setTransactionContent(cursor.getString(cursor.getColumnIndex("tb_content")));
				bean.setTransactionCycles(cursor.getString(cursor.getColumnIndex("tb_cycles")));
				bean.setTransactionType(cursor.getString(cursor.getColumnIndex("tb_trans_type")));
				bean.setOperateType(cursor.getString(cursor.getColumnIndex("tb_operate_type")));
				bean.setIndex(cursor.getString(cursor.getColumnIndex("tb_index")));
				bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				bean.setUpdateTime(cursor.getString(cursor.getColumnIndex("tb_update_time")));
				bean.setAssignerName(cursor.getString(cursor.getColumnIndex("tb_assignerName")));
				bean.setAssignerId(cursor.getString(cursor.getColumnIndex("tb_assignerId")));
				bean.setFeedback(cursor.getString(cursor.getColumnIndex("tb_task_feedback")));
				bean.setFullname(cursor.getString(cursor.getColumnIndex("tb_fullname")));
				scheduleBeans.add(bean);
			}
			if (scheduleBeans != null && scheduleBeans.size() > 0) {
				return scheduleBeans;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		// Unlike the other readers, no rows or a read error yields a fresh empty list, never null,
		// which scheduleDataOperate relies on when it calls size().
		scheduleBeans = new ArrayList<ScheduleBean>();
		return scheduleBeans;
	}

}

/*
 * Stores received messages in the local SQLite table tb_information, and reads them back, and
 * looks up sender avatars in tb_person. Each public method gets its own database handle from the
 * shared DatabaseHelper instance and closes it in finally, so callers need no open or close step.
 * Rows are keyed by primary_id, which is a fresh UUID generated on each insert, while id holds the
 * value carried in the bean. Reads go through getInformationBeanList or an inline copy of it in
 * queryInfoByType, and both call the avatar lookups for every row. Exceptions are caught and
 * printed or logged, and the method then returns an empty list, null, "" or -100 instead of
 * throwing.
 */
package com.welvatra.hx.outinfomation.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.information.pojo.InformationBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InformationService {
	
	/**
	 * Shared helper obtained once per service; every method asks it for a handle on each call and
	 * closes that handle before returning.
	 */
	private DatabaseHelper dbOpenHelper;
    private static final String TAG = "InformationService";
	
	public InformationService(Context context) {
		this.dbOpenHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 保存收到的小纸鸟信息
	 */
	public void saveInfo(List<InformationBean> list){
		// All rows are written in one transaction: if any insert throws, setTransactionSuccessful
		// is skipped and endTransaction rolls the whole batch back, so either every bean in the
		// list is stored or none is. An empty list commits nothing.
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		if(database != null){
			try {
				int size = list.size();
				String sql = "insert into tb_information(primary_id,id,title,received_time,send_user,attachment," +
						"isread,ismark,group_name,content,received_user,received_userid," +
						"group_id,flag,userid,localfilename,in_attachment,in_attachmentid)" +
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				for(int i = 0; i < size;i++){
					// primary_id is a new random UUID with its dashes removed, a 32-character hex
					// string, so saving the same bean twice creates two rows rather than failing
					// on a duplicate key.
					String id = UUID.randomUUID().toString().replace("-", "");
					InformationBean info = list.get(i);
					// Values bind in column order, and the group_name column receives
					// getSendUserId; the read side maps that column back into sendUserId and uses
					// it as the tb_person user id. userid comes from Constants.userId, which ties
					// each row to the current user for queryInfoByType.
					database.execSQL(sql,new Object[]{
							id,info.getId(),info.getTitle(),info.getReceivedTime(),
							info.getSendUser(),info.getAttachment(),info.getIsRead(),
							info.getIsMark(),info.getSendUserId(),info.getContent(),
							info.getReceivedUser(),info.getReceivedUserId(),info.getGroupId(),
							info.getFlag(),Constants.userId,info.getLocalFileName(),info.getHasAttachment(),info.getAttachmentIds()});
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				database.endTransaction();
				database.close();
			}
		}
	}
	
	
	/**
	 * 取小纸鸟列表中的Id大值，失败时返回-100
	 */
	public int getMaxId(){
		// An aggregate without GROUP BY returns one row even on an empty table (holding NULL), so
		// the -100 fallback is reached only when the query throws or yields no row.
		String sql = "select max(id) from tb_information";
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbOpenHelper.getReadableDatabase();
			if(database != null){
				cursor = database.rawQuery(sql, null);
				// The aggregate gives a single row, so the loop body runs at most once and
				// returns; finally still closes cursor and database.
				while(cursor.moveToNext()){
					int id = cursor.getInt(0);
					return id;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(database != null){
				database.close();
			}
		}
		return -100;
	}
	
	/**
	 * 取小纸鸟列表中的Id小值，失败时返回-100
	 */
	public int getMinId(){
		// Same flow as getMaxId, with min instead of max and the same -100 fallback.
		String sql = "select min(id) from tb_information";
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbOpenHelper.getReadableDatabase();
			if(database != null){
				cursor = database.rawQuery(sql, null);
				while(cursor.moveToNext()){
					int id = cursor.getInt(0);
					return id;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(database != null){
				database.close();
			}
		}
		return -100;
	}

	
	/**
	 * 根据ID查询小纸鸟
	 */
	public InformationBean queryInfoById(String id) {
		// Matches on id, the value carried in the bean, not on the generated primary_id. If
		// several rows share an id, only the first mapped one is returned; no match gives null.
		String sql = "select * from tb_information where id = ?";
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbOpenHelper.getReadableDatabase();
			if(database!=null){
				cursor = database.rawQuery(sql, new String[]{id});
				List<InformationBean> list = getInformationBeanList(cursor);
				if(list.size()>0){
					InformationBean infomation = list.get(0);
					return infomation;
				}
			}	
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(database != null){
				database.close();
			}
		}
		return null;
	}


	/**
	 * 将cursor转化为小纸鸟实体集合
	 */
	private List<InformationBean> getInformationBeanList(Cursor cursor) {
		// Walks the cursor from its current position to the end, producing one bean per row, and a
		// null cursor gives an empty list. Unlike the inline mapping in queryInfoByType, it leaves
		// localFileName and sendTime unset.
		List<InformationBean> list = new ArrayList<InformationBean>();
		if(cursor != null){
			while(cursor.moveToNext()){
				InformationBean info = new InformationBean();
				info.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
				info.setId(cursor.getString(cursor.getColumnIndex("id")));
				info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				info.setReceivedTime(cursor.getString(cursor.getColumnIndex("received_time")));
				// send_user fills both userName and sendUser.
				info.setUserName(cursor.getString(cursor.getColumnIndex("send_user")));
				info.setSendUser(cursor.getString(cursor.getColumnIndex("send_user")));
                info.setAttachment(cursor.getString(cursor.getColumnIndex("attachment")));
				info.setIsRead(cursor.getString(cursor.getColumnIndex("isread")));
				info.setIsMark(cursor.getString(cursor.getColumnIndex("ismark")));
				info.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
				info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
				// group_name is read into both groupName and sendUserId, matching saveInfo, which
				// stores the sender id in that column.
				info.setSendUserId(cursor.getString(cursor.getColumnIndex("group_name")));
				info.setContent(cursor.getString(cursor.getColumnIndex("content")));
				info.setReceivedUser(cursor.getString(cursor.getColumnIndex("received_user")));
				info.setReceivedUserId(cursor.getString(cursor.getColumnIndex("received_userid")));
				// Runs one tb_person query per row while the caller's cursor is still open, so a
				// list of n rows costs n extra queries.
				info.setAvatar(selectAvatar(info.getGroupName()));
				info.setHasAttachment(cursor.getString(cursor.getColumnIndex("in_attachment")));
				info.setAttachmentIds(cursor.getString(cursor.getColumnIndex("in_attachmentid")));
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * 根据userId获取头像地址
	 */
	public String selectAvatar(String userId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// acquireReference adds one reference to the handle and the close() in finally releases
		// exactly that one, leaving the count as it was before the call. This matters because the
		// method is also called per row from getInformationBeanList and queryInfoByType while
		// their cursors are open.
		db.acquireReference();
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder("select * from tb_person where pe_user_id =?");
			cursor = db.rawQuery(sql.toString(), new String[]{userId});
			// No matching person gives "" rather than null. With several matches, only the first
			// row's pe_avatar is used.
			if(!cursor.moveToFirst()) return "";
			String avatar = cursor.getString(cursor.getColumnIndex("pe_avatar"));
			return avatar;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
		return "";
	}
	
	/**
	 * 根据用户名获取头像地址，只取名字中第一个空格前的部分
	 */
	public String selectAvatarByName(String name) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Same reference pairing as in selectAvatar.
		db.acquireReference();
		Cursor cursor = null;
		try {
			// Example: " Li Wei " trims to "Li Wei" and is then cut at the first space to "Li",
			// which must equal pe_name exactly. A null name throws here and ends in the catch,
			// returning "".
			name = name.trim();
			if(name.contains(" ")){
				int endindex = name.indexOf(" ");
				name = name.substring(0, endindex);
			}
			StringBuilder sql = new StringBuilder("select * from tb_person where pe_name =?");
			cursor = db.rawQuery(sql.toString(), new String[]{name});
			if(!cursor.moveToFirst()) return "";
			String avatar = cursor.getString(cursor.getColumnIndex("pe_avatar"));
			return avatar;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
		return "";
	}
	
	/**
	 * 根据条件查询当前用户的小纸鸟
	 */
	public List<InformationBean> queryInfoByType(String param, int flag) {
		List<InformationBean> list = new ArrayList<InformationBean>();
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		if(database!=null){
			Cursor cursor = null;
			try {
				StringBuilder sql = new StringBuilder("select * from tb_information where userid = ? ");
				// flag picks the second filter, and param fills its placeholder. With 0, param is
				// a flag value; with 1, a primary_id; with 3, a send_user name, with flag fixed at
				// 0.
				switch (flag) {
				case 0: //按flag查询，按接收时间降序
					sql.append("and flag = ? order by received_time desc");
					break;
				case 1: //按主键查询单条
					sql.append("and primary_id = ?");
					break;
				case 3: //按发送人查询flag为0的记录，按接收时间降序
					sql.append("and send_user = ? and flag = 0 order by received_time desc");
					break;
				default:
					break;
				}
				// The first placeholder is always the current user, so rows saved under another
				// Constants.userId are never returned.
				cursor = database.rawQuery(sql.toString(), new String[]{Constants.userId,param});
				while(cursor.moveToNext()){
					InformationBean info = new InformationBean();
					info.setPrimaryId(cursor.getString(cursor.getColumnIndex("primary_id")));
					info.setId(cursor.getString(cursor.getColumnIndex("id")));
					info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					info.setReceivedTime(cursor.getString(cursor.getColumnIndex("received_time")));
					info.setUserName(cursor.getString(cursor.getColumnIndex("send_user")));
					info.setSendUser(cursor.getString(cursor.getColumnIndex("send_user")));
	                info.setAttachment(cursor.getString(cursor.getColumnIndex("attachment")));
					info.setIsRead(cursor.getString(cursor.getColumnIndex("isread")));
					info.setIsMark(cursor.getString(cursor.getColumnIndex("ismark")));
					info.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
					info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
					info.setSendUserId(cursor.getString(cursor.getColumnIndex("group_name")));
					info.setContent(cursor.getString(cursor.getColumnIndex("content")));
					info.setAttachmentIds(cursor.getString(cursor.getColumnIndex("in_attachmentid")));
					info.setReceivedUser(cursor.getString(cursor.getColumnIndex("received_user")));
					info.setReceivedUserId(cursor.getString(cursor.getColumnIndex("received_userid")));
					// sendTime is copied from received_time; no separate send-time column is read.
					info.setSendTime(cursor.getString(cursor.getColumnIndex("received_time")));
					// With group_name empty there is no user id to look up, so the avatar is found
					// by the receiver's name instead. A null group_name is not equal to "" and
					// takes the user-id branch.
					if("".equals(info.getGroupName())){
						info.setAvatar(selectAvatarByName(info.getReceivedUser()));
					}else{
						info.setAvatar(selectAvatar(info.getGroupName()));
					}
					info.setHasAttachment(cursor.getString(cursor.getColumnIndex("in_attachment")));
					info.setAttachmentIds(cursor.getString(cursor.getColumnIndex("in_attachmentid")));
					info.setLocalFileName(cursor.getString(cursor.getColumnIndex("localfilename")));
					list.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
				database.close();
			}
		}
		return list;
	}
	
	/**
	 * 查询数据表中最新小纸鸟时间
	 */
	public String queryLatestInfoTime(){
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		String result = null;
		if(database!=null){
			Cursor cursor = null;
			try {
				// Only rows with flag 0 count, and max compares the stored received_time values as
				// stored, so their format decides which one counts as latest.
				StringBuilder sql = new StringBuilder("select max(received_time) from tb_information  where flag = 0");
				cursor = database.rawQuery(sql.toString(), null);
				// With no flag-0 rows the single result row holds NULL and getString gives null,
				// the same value returned when the query fails.
				cursor.moveToFirst();
				result =  cursor.getString(0);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
				database.close();
			}
		}
		return result;
	}

	/**
	 * 按ID更新小纸鸟
	 */
	public void updateInfoById(InformationBean info) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		if(database != null){
			try {
				// Rows are matched by primary_id; if none match, nothing changes and nothing is
				// reported. Only these five columns change, and title, receiver and flag stay as
				// stored.
				StringBuilder sql = new StringBuilder("update tb_information set attachment = ?,group_name = ?,content = ?,isread = ?,in_attachmentid=? where primary_id = ?");
				database.execSQL(sql.toString(),new String[]{
						info.getAttachment(),
						info.getGroupName(),
						info.getContent(),
						info.getIsRead(),
						info.getAttachmentIds(),
						info.getPrimaryId()
				});
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				database.close();
			}
		}
	}
	
	/**
	 * 更新小纸鸟的已读、标记状态
	 */
	public void updateInfoMark(InformationBean info) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		if(database != null){
			try {
				// Touches only isread and ismark of the row with this primary_id.
				StringBuilder sql = new StringBuilder("update tb_information set isread = ?,ismark = ? where primary_id = ?");
				database.execSQL(sql.toString(),new String[]{info.getIsRead(),info.getIsMark(),info.getPrimaryId()});
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				database.close();
			}
		}
	}
	
	/**
	 * 按ID集合批量删除小纸鸟
	 */
	public void deleteInfoById(List<String> sendId) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		if(database != null){
			try {
				// 每个ID一个占位符
				StringBuilder placeholders = new StringBuilder();
				// Builds one placeholder per id, so three ids give "?,?,?". The ids are bound as
				// arguments and never pasted into the SQL text.
				for(int i = 0; i < sendId.size(); i++){
					placeholders.append(i == 0 ? "?" : ",?");
				}
				String sql = "delete from tb_information where primary_id in (" + placeholders + ")";
				database.execSQL(sql,sendId.toArray());
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				database.close();
			}
		}
	}

	/**
	 * 更新未发送的小纸鸟信息
	 */
	public void updateUnSendInfoById(InformationBean info) {
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		if(database != null){
			try {
				// Rewrites title, receiver, time, group, flag and local file name of the row with
				// this primary_id. Changing flag here changes which queryInfoByType and
				// queryLatestInfoTime filters the row matches.
				StringBuilder sql = new StringBuilder("update tb_information set title = ?,content = ?,received_user = ?," +
						"received_userid = ?,received_time = ?,group_id = ?,flag = ? ,localfilename = ? where primary_id = ?");
				database.execSQL(sql.toString(),new String[]{
					info.getTitle(),info.getContent(),
					info.getReceivedUser(),info.getReceivedUserId(),
					info.getReceivedTime(),info.getGroupId(),
					info.getFlag(),info.getLocalFileName(),
					info.getPrimaryId()
				});
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				database.close();
			}
		}
	}
}

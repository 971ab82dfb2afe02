/*
 * Shows the notice list for Constants.userId by drawing the cached rows from tb_contact_noticemeet
 * at once, then fetching the server's list and replacing that user's cache with it. After a
 * successful fetch, showCache runs again, so the screen always reflects the database, never the
 * raw response. The notices list is the same object the SimpleAdapter was built with, so it is
 * changed in place (clear and add) and never reassigned. Tapping a row opens
 * NoticeMettIntroActivity with that row's title, time, publisher and id.
 */
package com.welvatra.hx.notice;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.noticemeet.NoticeMettIntroActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知公告列表：先显示缓存（tb_contact_noticemeet），再从服务器取最新的列表并缓存；点击打开公告详情
 */
public class NoticeActivity extends BaseActivity {
	private static final String TAG = "NoticeActivity";
	private ListView noticeListView;
	/**
	 * Shared with the SimpleAdapter; replacing this reference instead of mutating it would leave
	 * the adapter drawing the old list.
	 */
	private List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String titleName = getIntent().getStringExtra("titleName");
		// A launching Intent without a "titleName" extra falls back to the default heading.
		setTitleText(titleName == null ? "通知公告" : titleName);
		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View view = getLayoutInflater().inflate(R.layout.notice_list, null);
		mainView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		noticeListView = (ListView) view.findViewById(R.id.noticeListView);
		adapter = new SimpleAdapter(this, notices, R.layout.notice_list_item,
				new String[] { "title", "startTime", "releaseName" },
				new int[] { R.id.noticeTitleTv, R.id.noticeTimeTv, R.id.noticeNameTv });
		noticeListView.setAdapter(adapter);
		noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes straight into notices, which works because the adapter
				// renders that same list with no header rows.
				Map<String, String> notice = notices.get(position);
				Intent intent = new Intent(NoticeActivity.this, NoticeMettIntroActivity.class);
				intent.putExtra("title", notice.get("title"));
				intent.putExtra("time", notice.get("startTime"));
				intent.putExtra("name", notice.get("releaseName"));
				intent.putExtra("noticeId", notice.get("id"));
				startActivity(intent);
			}
		});
		// The cache is shown first so the screen has content while the request is in flight;
		// getNotices later rebuilds the list from the refreshed cache.
		showCache();
		getNotices();
	}

	/**
	 * 显示本用户缓存的公告，置顶的在前，按时间倒序
	 */
	private void showCache() {
		notices.clear();
		SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
		// Only this user's rows are read; pinned rows sort first by "top" descending, then by
		// startTime descending within each group; both are compared as stored, with no conversion.
		Cursor c = db.rawQuery("select id, title, startTime, releaseName from tb_contact_noticemeet where userId = ?"
				+ " order by top desc, startTime desc", new String[] { Constants.userId });
		while (c.moveToNext()) {
			Map<String, String> notice = new HashMap<String, String>();
			notice.put("id", c.getString(0));
			notice.put("title", c.getString(1));
			notice.put("startTime", c.getString(2));
			notice.put("releaseName", c.getString(3));
			notices.add(notice);
		}
		c.close();
		// Needed because the rows were changed directly in the shared list, which the adapter does
		// not observe on its own.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 取公告列表，替换本用户的缓存
	 */
	private void getNotices() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		try {
			// The call result arrives only through the listener; a MAdaptorException thrown by
			// doAction itself is caught below and only printed.
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.MeetingAction$getMeetingList",
					requestMap, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							// 没有公告时答 {}
							JSONArray ary = returnObject.getData() instanceof JSONArray ? (JSONArray) returnObject
									.getData() : new JSONArray();
							SQLiteDatabase db = DatabaseHelper.getInstance(NoticeActivity.this).getWritableDatabase();
							db.beginTransaction();
							try {
								// Deleting before inserting inside one transaction means a failure
								// partway through rolls both steps back and leaves the previous
								// cache untouched.
								db.execSQL("delete from tb_contact_noticemeet where userId = ?", new Object[] { Constants.userId });
								for (int i = 0; i < ary.length(); i++) {
									JSONObject json = ary.getJSONObject(i);
									// Each row gets a fresh 32-character primary_id (a random UUID
									// with its dashes removed); optString turns missing keys into
									// empty strings, and "bool" is always written as "0".
									db.execSQL("insert into tb_contact_noticemeet(primary_id,userId,id,top,topDate,title,startTime,"
											+ "releaseName,details,briefIntroduction,bool) values(?,?,?,?,?,?,?,?,?,?,?)",
											new Object[] { UUID.randomUUID().toString().replace("-", ""), Constants.userId,
													json.optString("id"), json.optString("top"), json.optString("topDate"),
													json.optString("title"), json.optString("startTime"),
													json.optString("releaseName"), json.optString("details"),
													json.optString("briefIntroduction"), "0" });
								}
								// Reached only if every insert succeeded; otherwise endTransaction
								// discards the delete and the inserts together.
								db.setTransactionSuccessful();
							} catch (Exception e) {
								Log.e(TAG, "公告列表存入数据库异常：" + e.getMessage());
							} finally {
								db.endTransaction();
							}
							// Runs whether or not the write committed, so the list shows either
							// the new rows or the unchanged old cache.
							showCache();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							// On error only a log entry is added; the cached list that is already
							// shown stays as it is.
							super.onError(returnObject);
							Log.i(TAG, "error" + returnObject.getMessage());
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lists diaries waiting for review from a local DiaryService cache and refreshes them from the
 * server's getJournalListReviewed action. onResume reads the cache each time the screen comes to
 * the foreground and only calls the server when the cache is empty. Pull-to-refresh always calls
 * the server. The reply string goes through a Handler message 0, where it is parsed, saved to the
 * cache, read back and shown in a new DiaryListAdapter. Tapping a row opens DiaryReviewActivity
 * for that diary.
 */
package com.welvatra.hx.diary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.diary.adapter.DiaryListAdapter;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;
import com.welvatra.hx.diary.pojo.WorkDiaryBeanJsonUtil;
import com.welvatra.hx.diary.service.DiaryService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReviewDiaryListActivity extends BaseActivity implements RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {

	private static final String TAG = "ReviewDiaryListActivity";

	private RefreshListView workdiaryListView;

	private DiaryService diaryService;

	private ProgressDialog pd;

	private Handler handler;

	private DiaryListAdapter diaryListAdapter;
	private List<WorkDiaryBean> diaryList;

	private RadioButton radioButton,radioButton2;

	private RadioGroup topRadioGroup;

	
	/**
	 * First argument of the cache query in onResume; initView sets it to "1" again.
	 */
	private String type = "1";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 0:
					String jsonData = bundle.getString("respData");
					JSONArray json;
					try {
						// A null reply or the literal "{}" only shows a toast; the cache and the
						// list shown stay as they were.
						if (jsonData == null||jsonData.equals("{}")) {
							Toast.makeText(ReviewDiaryListActivity.this, "暂无点评日志更新", Toast.LENGTH_SHORT).show();
						} else {
							if("{}".equals(jsonData)){//服务器端有可能返回一个"{}"
								 diaryList = new ArrayList<WorkDiaryBean>();
							}else{
								json = new JSONArray(jsonData);			
								diaryList = WorkDiaryBeanJsonUtil.getDiaryList(json);
							}
							// 写入数据库
							diaryService.saveDiaryListByUserId(diaryList,"1");
							// 再次从本地数据库中获取数据
							diaryList = diaryService.queryDiaryByUserId("1","1");
							// diaryList has been replaced, so the adapter is rebuilt with it; the
							// item click listener reads the same field.
							diaryListAdapter = new DiaryListAdapter(ReviewDiaryListActivity.this, diaryList,"1");
							workdiaryListView.setAdapter(diaryListAdapter);
						}
					} catch (JSONException e) {
						// A malformed reply is only printed; the list shown before stays on
						// screen.
						e.printStackTrace();
					}
					break;
				}
				return false;
			}
		});
	}
	// 主界面初始化
		private void initView() {
			Log.d(TAG, "in onCreate method");
			View listView = getLayoutInflater().inflate(R.layout.refresh_list_view, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			this.mainView.addView(listView, layoutParams);
			// The view is looked up from the whole activity after the layout is added, so the id
			// must be unique on screen.
			workdiaryListView = (RefreshListView) this.findViewById(R.id.refreshListView);
			workdiaryListView.setCacheColorHint(0);
			workdiaryListView.setDivider(getResources().getDrawable(R.drawable.line));
			workdiaryListView.setOnItemClickListener(diaryItemClickListener);
			workdiaryListView.setOnRefreshListener(this);
			workdiaryListView.setOnLoadMoreListener(this);
			diaryList = new ArrayList<WorkDiaryBean>();
			diaryService = new DiaryService(this);
			
			setTitleText("待点评日志");
			setTitleLeftButtonBack("", R.drawable.back_selector,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ReviewDiaryListActivity.this.finish();
						}
					});
			type = "1";
		}

	AdapterView.OnItemClickListener diaryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// List positions are one ahead of diaryList indices, so position 1 opens
			// diaryList.get(0).
			intent.putExtra("diaryBean", (Serializable) diaryList.get(position-1));
			intent.setClass(ReviewDiaryListActivity.this, DiaryReviewActivity.class);
			startActivityForResult(intent, 1);
		}
	};
	/**
	 * 获取点评日志列表
	 * 
	 */
	private void getJournalListReviewedAction(String url, HashMap<String,Object> requestMap) {
		
		try{
			ServerAdaptor.getInstance(this).doAction(1,url, 
					requestMap, 
			new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 0;
					// The reply data is passed as its string form under "respData", which
					// handleMessage parses as a JSON array.
					bundle.putString("respData",  returnObject.getData().toString());
					msg.setData(bundle);
					handler.sendMessage(msg);
					// The refresh indicator stops as soon as the message is queued, before the
					// Handler has parsed or shown the data.
					workdiaryListView.onRefreshComplete();
				}

				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					workdiaryListView.onRefreshComplete();
					MAMessage.ShowMessage(ReviewDiaryListActivity.this, "数据获取失败",
							returnObject.getMessage());
				}

			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	
	@Override
	public void OnLoadMore() {
	}

	@Override
	protected void onResume() {
		// Reads the cache before calling the server, so a diary changed in DiaryReviewActivity
		// appears as soon as the screen returns.
		diaryList = diaryService.queryDiaryByUserId(type, "1");
		diaryListAdapter = new DiaryListAdapter(this, diaryList,"1");
		workdiaryListView.setAdapter(diaryListAdapter);
		// The server is asked only when the cache is empty; otherwise the user must pull to
		// refresh.
		if( diaryList.size()==0) {
			updateDate();
		}
		Log.d(TAG, "onResume");
		super.onResume();
	}
	/**
	 * 发送网络请求更新数据
	 */
	private void updateDate() {
		// 发送获取日志数据的请求
		HashMap<String,Object> requestMap = new HashMap<String,Object>();
		// lastReceivedTime comes from the cache via diaryService.time("1"), using the same "1" as
		// the save and query calls.
		requestMap.put("lastReceivedTime", diaryService.time("1"));
		requestMap.put("userId", Constants.userId);
		getJournalListReviewedAction(Constants.UrlHead
				+ "client.action.JournalAction$getJournalListReviewed",
				requestMap);
	}

	@Override
	public void OnRefresh() {
		// Pull-to-refresh calls the server whether or not the cache already has rows.
		updateDate();
		
	}

}

/*
 * Shows the shared work-diary list from the local diary store and refreshes it from the server.
 * initView loads the stored entries and calls updateDate when there are none. updateDate, and the
 * title's right button, send the first row's time to the server through doAsyncJsonAction. Its
 * success callback hands the response text to the handler as message 0. The handler parses it,
 * stores each diary's attachments and the diaries, reloads the list from the store and binds a new
 * adapter. Tapping a row opens WorkDiaryDetailActivity with that diary.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.service.AttachmentBeanService;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.diary.adapter.DiaryListAdapter;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;
import com.welvatra.hx.diary.pojo.WorkDiaryBeanJsonUtil;
import com.welvatra.hx.diary.service.DiaryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 共享日志
 */
public class ShareDiaryListActivity extends BaseActivity {
	
	private static final String TAG="ShareDiaryListActivity";
	private ListView sharediaryListView;
	private ProgressDialog pd;
	private Handler handler;
	/**
	 * Holds the rows in adapter order. The item listener indexes it by position, and updateDate
	 * reads index 0, so it is replaced whenever a new adapter is built from it.
	 */
	private List<WorkDiaryBean> diaryList;
	private DiaryService diaryService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initView();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 0:
						try{
							String jsonData = bundle.getString("respData");
							// An empty JSON object means no shared diaries, so it becomes an empty
							// list instead of being parsed as an array, which would throw a
							// JSONException.
							if ("{}".equals(jsonData)) {
								diaryList=new ArrayList<WorkDiaryBean>();
							} else {
								JSONArray json = new JSONArray(jsonData);
								diaryList = WorkDiaryBeanJsonUtil.getShareDiaryList(json);
							}
							// 存储附件,返回id（详情页按附件id取附件）
							for (WorkDiaryBean bean : diaryList) {
								bean.setAttachmentIds(new AttachmentBeanService(ShareDiaryListActivity.this).saveAttachmentList(bean.getAttachBeans()));
							}
							diaryService.saveDiaryListByUserId(diaryList, "2");
							// The list is re-read after saving, with the same query initView uses,
							// so the adapter shows what the store returns rather than only the
							// rows just received.
							diaryList=diaryService.queryDiaryByUserId("1", "2");
							DiaryListAdapter diaryListAdapter = new DiaryListAdapter(ShareDiaryListActivity.this, diaryList, "1");
							sharediaryListView.setAdapter(diaryListAdapter);
							pd.dismiss();
						}catch (Exception e) {
							Log.i(TAG, e.getMessage(),e);
						}
						break;
				}
				return false;
			}
		});
	}
	
	private void initView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		sharediaryListView = new ListView(this);
		sharediaryListView.setDivider(getResources().getDrawable(R.drawable.line));
		sharediaryListView.setCacheColorHint(0);
		sharediaryListView.setOnItemClickListener(diaryItemClickListener);
		mainView.addView(sharediaryListView, params);

		diaryService=new DiaryService(this);
		diaryList=diaryService.queryDiaryByUserId("1", "2");
		// Only an empty local store triggers an automatic server request. Otherwise the stored
		// rows stay on screen until the user taps update.
		if(diaryList.size()==0) {
			updateDate();
		}
		DiaryListAdapter diaryListAdapter = new DiaryListAdapter(this, diaryList, "1");
		sharediaryListView.setAdapter(diaryListAdapter);
		
		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleText(getResources().getString(R.string.diary_shareType));
		setTitleRightButton(getResources().getString(R.string.update), R.drawable.title_rightbutton_selector, requestClickListener);
	}
	
	MOAOnClickListener requestClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_rightBtn:
				// Copies the first row's time into a global before refreshing. With an empty list,
				// the earlier global value is left unchanged.
				if (diaryList.size() > 0) {
					Constants.SharelastReceivedTime = diaryList.get(0).getTime();
				}
				updateDate();
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener diaryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("position", position + "");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The position indexes diaryList directly, which matches the rows because the adapter
			// was built from this same list.
			WorkDiaryBean workDiaryBean = diaryList.get(position);
			intent.putExtra("diaryBean", workDiaryBean);
			intent.setClass(ShareDiaryListActivity.this, WorkDiaryDetailActivity.class);
			startActivity(intent);
		}
	};

	public void updateDate() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The first row's time is sent as lastReceivedTime. An empty string is sent when nothing
		// is stored locally.
		if (diaryList.size() > 0) {
			map.put("lastReceivedTime", diaryList.get(0).getTime());
		} else {
			map.put("lastReceivedTime", "");
		}
		map.put("userId", Constants.userId);
		doAsyncJsonAction(getResources().getString(R.string.getsharediary),Constants.UrlHead+"client.action.JournalAction$getJournalShare", map);
	}

	private void doAsyncJsonAction(String msgWhat, String method, HashMap<String, Object> map) {
		// The dialog is indeterminate and cancelable, so the callbacks dismiss it only if it is
		// still showing.
		pd = ProgressDialog.show(this, "", msgWhat, true, true);
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, map, new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// The result reaches the handler as message 0, with the raw data string under
					// respData, the only code and key the handler reads.
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 0;
					bundle.putString("respData", returnObject.getData().toString());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Code 3 suppresses the error dialog. Any other failure shows the server's
					// message.
					if (returnObject.getCode() !=3) {
						MAMessage.ShowMessage(ShareDiaryListActivity.this, "数据传送失败", returnObject.getMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

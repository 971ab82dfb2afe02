/*
 * Shows the current user's data reports as a pull-to-refresh list with two tabs: unprocessed (type
 * 0) and processed (type 1). Rows are always read from the local DataUploadDb through
 * showProcessData. In this file the server is asked for data only on the first run, tracked by the
 * "isFirstDataupload" preference, and on pull-to-refresh. A request goes from updateData to
 * doAsyncJsonAction, whose success callback posts a message. The Handler built in onCreate then
 * stores the fetched reports and their attachments and redraws the tab. Tapping a row opens
 * DataUploadDetailActivity with that row's bean.
 */
package com.welvatra.hx.data.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.data.adapter.DataUploadHistoryAdaptor;
import com.welvatra.hx.data.bean.DataUploadBean;
import com.welvatra.hx.data.db.DataAttachmentDb;
import com.welvatra.hx.data.db.DataUploadDb;
import com.welvatra.hx.data.json.DataUploadJsonUtil;
import com.welvatra.hx.data.view.ContactBottomGroupView;
import com.welvatra.hx.data.view.ContactBottomView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DataHistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RefreshListView.IOnRefreshListener,
		RefreshListView.IOnLoadMoreListener {

	/**
	 * Holds the launching intent, which onItemClick later reuses to start the detail screen.
	 */
	private Intent intent = null;
	private RefreshListView dataUploadListView;
	private DataUploadHistoryAdaptor adapter;
	private ContactBottomGroupView buttonGroup;
	private static final String TAG = "DataHistoryActivity";
	private List<DataUploadBean> dataList;
	/**
	 * Holds timestamps from the local store. The first entry becomes the lastReceivedTime sent to
	 * the server, so this list must be loaded before updateData reads it.
	 */
	private List<String> timeList;
	private DataUploadDb dataUploadDb;
	private SharedPreferences sf;
	/**
	 * Stays true until the first parsed server response. While it is true, updateData always sends
	 * an empty lastReceivedTime.
	 */
	private boolean isFirst;
	private DataAttachmentDb attachmentDb;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();
		// Only message 0, posted on success, is handled. Message 1, posted on error, falls to
		// default and is ignored.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				int processType = bundle.getInt("processType");
				String jsonData = bundle.getString("respData");
				switch (msg.what) {
				case 0:
					try {
						// The response string is parsed as a JSON array. A parse failure drops
						// into the catch below, which leaves the stored data and the first-run
						// flag unchanged.
						JSONArray json = new JSONArray(jsonData);
						if (!"{}".equals(jsonData)) {
							dataList = DataUploadJsonUtil.getDrList(json);
							for (int i = 0; i < dataList.size(); i++) {
								// Each fetched report's attachment beans are saved first. The
								// returned id string then replaces the report's attachment id, so
								// the stored report refers to the saved attachment rows.
								dataList.get(i)
										.setAttachmentId(
												attachmentDb
														.saveInfoAttachment(dataList
																.get(i)
																.getAttachmentBeans()));
							}
						}

						// The flag is cleared only after a successful parse. A failure before this
						// point makes the next launch request the full history again.
						SharedPreferences.Editor editor = sf.edit();
						editor.putBoolean("isFirstDataupload", false);
						editor.commit();
						isFirst = false;
						// Persists the fetched list, then rereads the tab named in the message.
						// That is the tab active when the request started, which may not be the
						// tab shown now.
						dataUploadDb.updateDataUpload(dataList);
						showProcessData(processType);
						Log.d(TAG, processType + "");
					} catch (Exception e) {
						Log.i(TAG, e.getMessage(), e);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Holds the tab currently shown. Each success message copies it, so the result is redrawn on
	 * the tab that was active when the request was made.
	 */
	private int processType = 0;

	private void initViews() {

		intent = getIntent();
		View view = View.inflate(this, R.layout.refresh_list_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		setTitleText(getString(R.string.stringDataHistory));
		setTitleLeftButtonBack("", R.drawable.back_selector, this);

		mainView.addView(view, params);

		dataUploadListView = (RefreshListView) findViewById(R.id.refreshListView);
		dataUploadListView.setDivider(getResources()
				.getDrawable(R.drawable.line));
		dataUploadListView.setCacheColorHint(0);
		dataUploadListView.setDivider(getResources()
				.getDrawable(R.drawable.line));
		dataUploadListView.setOnItemClickListener(this);
		dataUploadListView.setOnRefreshListener(this);
		dataUploadListView.setOnLoadMoreListener(this);
		adapter = new DataUploadHistoryAdaptor(this);
		dataUploadListView.setAdapter(adapter);
		dataUploadDb = new DataUploadDb(this);
		attachmentDb = new DataAttachmentDb(this);
		buttonGroup = new ContactBottomGroupView();
		addBottomView();

		// Mode 0 is Context.MODE_PRIVATE.
		sf = getSharedPreferences("basic_info", 0);
		isFirst = sf.getBoolean("isFirstDataupload", true);

		// 刷新
		showProcessData(0);
		if (isFirst)
			updateData();
	}

	private void showProcessData(int processType) {
		this.processType = processType;
		Log.d(TAG, processType + "");
		buttonGroup.changeBottomBg(processType);

		dataList = dataUploadDb.queryDataOrderByTime(Constants.userId,
				processType);

		timeList = dataUploadDb.queryDataOrderByTime(Constants.userId);
		adapter.dataNotify(dataList);
	}

	/**
	 * 从服务器上刷新数据
	 */
	private void updateData() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		// With stored times, the first one is sent; with none, an empty string is sent. On the
		// first run the check below overwrites either value with an empty string, so the request
		// is not limited by any earlier time.
		if (timeList.size() > 0) {
			requestMap.put("lastReceivedTime", timeList.get(0));
		} else {
			requestMap.put("lastReceivedTime", "");
		}
		if (isFirst) {
			requestMap.put("lastReceivedTime", "");
		}
		// 获取数据列表url
		String url = Constants.UrlHead
				+ "client.action.DataReportAction$getDataReportList";
		doAsyncJsonAction(url, requestMap);
	}

	/**
	 * Both callbacks show a notification and end the list's refresh indicator. Only success passes
	 * data on, as message 0 carrying respData and the current processType. Exceptions thrown while
	 * starting the request are only printed.
	 */
	private void doAsyncJsonAction(final String method,
			final HashMap<String, Object> requestMap) {
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, requestMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("respData", returnObject.getData()
									.toString());
							bundle.putInt("processType", processType);
							msg.setData(bundle);
							handler.sendMessage(msg);
							showNotification(
									R.drawable.icon_notification_success_bar,
									getString(R.string.stringUpdateSuccess),
									returnObject.getMessage(), "");
							dataUploadListView.onRefreshComplete();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = returnObject;
							handler.sendMessage(msg);
							showNotification(
									R.drawable.icon_notification_error,
									getString(R.string.stringNoUpdateData),
									returnObject.getMessage(), "");
							dataUploadListView.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each bottom button to a tab, using the ids set in addBottomView: the first button shows
	 * type 0 and the second shows type 1.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, v.getId() + "");
			switch (v.getId()) {
			// 未处理（新上报的 processType 为 0）
			case R.style.DialogPrompt:
				showProcessData(0);
				break;
			// 已处理
			case R.style.MMThem_DataSheet:
				showProcessData(1);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Builds two buttons of equal weight (1 each, sum 2) side by side in a horizontal row. It
	 * registers them with buttonGroup in the order unprocessed, then processed.
	 */
	private void addBottomView() {

		ContactBottomView bottomView1 = new ContactBottomView(this,
				getString(R.string.stringUnProcess), 0,
				R.drawable.work_diary_normal, R.drawable.work_diary_pressed);
		bottomView1.setId(R.style.DialogPrompt);
		bottomView1.setOnClickListener(buttonClickListener);
		buttonGroup.addButtonView(bottomView1);

		ContactBottomView bottomView2 = new ContactBottomView(this,
				getString(R.string.stringProcess), 1,
				R.drawable.share_diary_normal, R.drawable.share_diary_pressed);
		bottomView2.setId(R.style.MMThem_DataSheet);
		bottomView2.setOnClickListener(buttonClickListener);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setWeightSum(2f);
		layout.addView(bottomView1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1f));
		layout.addView(bottomView2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1f));
		buttonGroup.addButtonView(bottomView2);

		// Clears whatever the bottom bar already held before adding this row.
		bottomView.removeAllViews();
		bottomView.setBackgroundResource(R.drawable.bg_compose_bottom);
		bottomView.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams paramsBottomView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		bottomView.addView(layout, paramsBottomView);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftBtnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of dataList indexes, so position 1 opens element 0.
		DataUploadBean bean = dataList.get(position - 1);
		intent.setClass(this, DataUploadDetailActivity.class);
		intent.putExtra("bean", bean);
		this.startActivity(intent);
	}

	@Override
	public void OnRefresh() {
		updateData();
	}

	@Override
	public void OnLoadMore() {
		// 加载更多

	}
}

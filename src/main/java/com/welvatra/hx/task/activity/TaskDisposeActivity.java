/*
 * Lets the user complete or refuse a task while showing the device's current address and the
 * photos taken for it. onCreate starts the map manager and registers listener. Each location fix
 * goes through locationHandler to a reverse-geocode search, and MySearchListener writes the
 * resulting address into mainText. The bottom buttons post completion or refusal to the server. On
 * success, handler records the new state in TaskDb, returns the enter_flag value as the result
 * code and finishes. Paths returned from TaskCameraActivity are listed as text views in fujian,
 * and onDestroy unregisters listener before destroying the map manager.
 */
package com.welvatra.hx.task.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.task.db.TaskDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TaskDisposeActivity extends BaseActivity {

	Button camera;
	EditText editText;
	/**
	 * 接收后台数据的Handler
	 */
	private Handler handler;

	/**
	 * 进度调
	 */
	private ProgressDialog pd;
	LocationListener mLocationListener = null;
	String taskid = "";
	public LinearLayout fujian = null;
	public Context context = this;

	private String enterFlag; // 进入Activity标识

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("任务处理");

		// 标题左侧的返回按钮
		this.setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back returns the fixed result code 5, whereas a successful update
						// returns the enter_flag value instead.
						TaskDisposeActivity.this.setResult(5);
						TaskDisposeActivity.this.finish();
					}
				});

		LinearLayout bar = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.bottom, null);
		this.bottomViewBtn.addView(bar);
		this.setBottomView();

		View taskdetail_mainView = this.getLayoutInflater().inflate(
				R.layout.taskdispose, null);
		this.mainView.addView(taskdetail_mainView);
		this.fujian = (LinearLayout) findViewById(R.id.fujian);
		mainText = (TextView) findViewById(R.id.location);
		editcontent = (EditText) this.findViewById(R.id.editcontent);
		// Color 0 is fully transparent, so the edit box shows the layout behind it.
		editcontent.setBackgroundColor(0);

		Intent intent = this.getIntent();
		// The extra key here is taskID, with capital ID. enter_flag must hold an integer string,
		// because handler passes it to Integer.valueOf.
		taskid = intent.getStringExtra("taskID");
		enterFlag = intent.getStringExtra("enter_flag");
		mapManager = new BMapManager(getApplication());
		mapManager.init("YOUR_BAIDU_MAP_KEY",
				new MyGeneralListener());
		mapManager.start();

		// 定位
		mLocationManager = mapManager.getLocationManager();
		// listener posts each non-null fix to locationHandler, which is assigned further down in
		// this method.
		mLocationManager.requestLocationUpdates(listener);
		// 注册通知，用来接受位置更新
		mLocationManager.setNotifyInternal(3, 1);
		mMKSearch = new MKSearch();
		// Reverse-geocode results come back to MySearchListener, which updates mainText.
		mMKSearch.init(mapManager, new MySearchListener());

		// 调用照相
		camera = (Button) findViewById(R.id.camera);
		camera.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(TaskDisposeActivity.this,
						TaskCameraActivity.class);
				// Request code 0. onActivityResult does not check it and branches on the result
				// code instead.
				startActivityForResult(intent, 0); // 照相回调
			}

		});

		taskDb = new TaskDb(this);

		// 数据接收
		this.handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 关闭进度条
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(TaskDisposeActivity.this, "任务已完成", 0).show();
					// Local state "1" marks the task completed, and the refusal branch writes "2".
					// Only server success reaches these branches, so the local record changes only
					// after the server accepts the update.
					taskDb.updateTaskState(taskid, "1");
					TaskDisposeActivity.this.setResult(Integer
							.valueOf(enterFlag));
					TaskDisposeActivity.this.finish();
					break;
				case 1:
					Toast.makeText(TaskDisposeActivity.this, "任务已拒绝", 0).show();
					taskDb.updateTaskState(taskid, "2");
					TaskDisposeActivity.this.setResult(Integer
							.valueOf(enterFlag));
					TaskDisposeActivity.this.finish();
					break;

				}
				return false;
			}
		});

		// Turns each posted Location into a reverse-geocode request.
		this.locationHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					Location local = (Location) msg.obj;
					String info = String.format(
							"当前位置:\r\n" + "纬度:%f\r\n" + "经度:%f", local
									.getLatitude(), local.getLongitude());
					System.out.println(info);
					// Coordinates are scaled to microdegrees and truncated to int. For example,
					// latitude 30.5 becomes 30500000 and longitude 120.25 becomes 120250000.
					String jing = Double.toString(local.getLongitude());
					String wei = Double.toString(local.getLatitude());
					int j;
					int w;
					j = (int) (Double.parseDouble(jing) * 1E6);
					w = (int) (Double.parseDouble(wei) * 1E6);

					// GeoPoint takes latitude first, then longitude, both in microdegrees.
					mMKSearch.reverseGeocode(new GeoPoint(w, j));

					break;

				}
				return false;
			}
		});

	}

	BMapManager mapManager;
	MKLocationManager mLocationManager = null;
	/**
	 * Created as a field initializer, so it already exists when onCreate registers it. Null fixes
	 * are dropped.
	 */
	LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				Message msg = locationHandler.obtainMessage();
				msg.obj = location;
				msg.what = 1;
				msg.sendToTarget();
			}
		}
	};
	/**
	 * 回调handlder
	 */
	private Handler locationHandler;

	private MKSearch mMKSearch;

	/**
	 * 常用事件监听，用来处理通常的网络错误，授权验证错误等
	 */
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Network and permission errors are only logged; nothing is shown to the user.
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "
					+ iError);
		}
	}

	/**
	 * 地址查询回调
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			// The error code is ignored, and a null result leaves the previous text in place.
			if (result != null) {
				StringBuffer sb = new StringBuffer();
				sb.append(result.strAddr);
				if (null != result.poiList) {
					for (MKPoiInfo info : result.poiList) {
						// After the main address, each POI address is appended with the label
						// prefix and no separator between entries.
						sb.append("地址：").append(info.address);
					}
				}
				mainText.setText(sb.toString());
			}
		}

		/**
		 * The remaining search callbacks do nothing, since reverse geocoding is the only search
		 * this screen issues.
		 */
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetRGCShareUrlResult(String url, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

		}
	}

	public void setBottomView() {
		this.setBottomButton1("完成", new MOAOnClickListener() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Completion sends whatever text is in editcontent, even an empty string; only
				// refusal requires text.
				getTaskOk(taskid);
			}
		});
		this.setBottomButton2("拒绝", new MOAOnClickListener() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				getTaskNo(taskid);
			}
		});
	}

	/**
	 * 完成数据发送
	 */
	private void getTaskOk(String taskid) {
		// Dismissed either by onError below or by handler after a success.
		pd = ProgressDialog.show(this, "", "数据上传中", true, true);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		requestMap.put("taskId", taskid);
		requestMap.put("completeUserId", Constants.userId);
		requestMap.put("content", editcontent.getText().toString());
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1. Fields are not zero-padded, so a time of
		// 9:05:07 is sent as 9:5:7.
		String da = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
				+ "-" + c.get(Calendar.DAY_OF_MONTH) + " "
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE)
				+ ":" + c.get(Calendar.SECOND);
		requestMap.put("completeTime", da);
		try {
			ServerAdaptor.getInstance(TaskDisposeActivity.this).doAction(
					1,
					Constants.UrlHead + "client.action.TaskAction$completeTask",
					requestMap, new ServiceSyncListener() {

						// On failure the dialog is closed here and the server's message is shown.
						// The task stays open and the local record is unchanged.
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							MAMessage.ShowMessage(TaskDisposeActivity.this,
									"任务完成失败", returnObject.getMessage());
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							// Success defers dismissal, the database update and finish to handler
							// message 0.
							handler.sendEmptyMessage(0);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 不完成数据发送
	 */
	private void getTaskNo(String taskid) {
		String content = editcontent.getText().toString();

		if ("".equals(content)) {
			// A Toast duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(TaskDisposeActivity.this, "请填写拒绝理由", 0).show();
		} else {

			pd = ProgressDialog.show(this, "", "数据上传中", true, true);
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", Constants.userId);
			requestMap.put("taskId", taskid);
			requestMap.put("refuseUserId", Constants.userId);
			// The reason the user typed goes in both refuseReason and content.
			requestMap.put("refuseReason", content);
			requestMap.put("content", editcontent.getText().toString());
			Calendar c = Calendar.getInstance();
			String da = c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH) + " "
					+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE)
					+ ":" + c.get(Calendar.SECOND);
			// Same unpadded timestamp format as completeTime.
			requestMap.put("refuseTime", da);
			try {

				ServerAdaptor.getInstance(TaskDisposeActivity.this).doAction(
						1,
						Constants.UrlHead + "client.action.TaskAction$refuseTask",
						requestMap, new ServiceSyncListener() {

							public void onError(ActionResponse returnObject) {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								MAMessage.ShowMessage(TaskDisposeActivity.this,
										"任务拒绝失败", returnObject.getMessage());
							}

							@Override
							public void onSuccess(ActionResponse returnObject) {
								// Message 1 takes handler's refusal branch, which writes state
								// "2".
								handler.sendEmptyMessage(1);
							}

						});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocationManager != null) {
			// Unregister the listener before destroying mapManager, which supplied
			// mLocationManager. Nulling mapManager makes a repeated call skip the destroy.
			mLocationManager.removeUpdates(listener);
		}
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		super.onDestroy();
	}

	private TaskDb taskDb;

	TextView mainText;
	EditText editcontent;

	// 在这个方法里获取返回的结果集
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照页按返回键离开时没有结果数据
		if (data == null) return;
		Bundle bundle = data.getExtras();
		ArrayList<String> listpicpath = bundle.getStringArrayList("list");
		// Only result code 0 is handled; any other code is ignored.
		switch (resultCode) {
		case 0:
			if (listpicpath.size() > 0) {
				for (int index = 0; index < listpicpath.size(); index++) {
					// One TextView is added per returned path. Earlier entries are never cleared,
					// so each camera visit adds to the list.
					TextView textview = new TextView(context);
					System.out.println("picpath:" + listpicpath.get(index));
					textview.setText(listpicpath.get(index));
					fujian.addView(textview);
				}
			}

			break;
		default:
		}

	}

}

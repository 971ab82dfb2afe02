/*
 * Records a mobile clock-in or clock-out from a photo, the current coordinates and a
 * reverse-geocoded address. initViews starts two Baidu map managers and registers
 * locationListener; each fix updates the coordinate fields and starts a reverse-geocode search,
 * and MyMKSearchListener fills the address and the position label. Tapping the image view sends
 * the camera to write into file, and onActivityResult sets isPickPic and posts message 100 so the
 * photo is shown. Either button fills the shared reqMap and sets workState, then uploads the photo
 * through doAsyncJsonAction, whose success passes the returned fileId on to
 * doLocationAsyncJsonAction to save the duty record. Results are also kept locally through
 * gpsService, and failed photo uploads with code 1 are queued in unSendDb.
 */
package com.welvatra.hx.gpswork.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.chinamobile.salary.R;
import com.welvatra.hx.application.bean.UnSendBean;
import com.welvatra.hx.application.service.UnSendDb;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.BitmapUtil;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ImageCompressUtil;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.gpswork.db.WorkNormDb;
import com.welvatra.hx.gpswork.pojo.GpsAttendanceBean;
import com.welvatra.hx.gpswork.pojo.GpsWorkBean;
import com.welvatra.hx.gpswork.service.GpsWorkService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机考勤
 */
public class GpsWorkAttendanceActivity extends BaseActivity {

	/**
	 * Log tag, also read by the static MyGeneralListener.
	 */
	private static final String TAG = "GpsWorkAttendanceActivity";
	private static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Drawable built from the captured photo for the image view; its bitmap is recycled in
	 * onDestroy.
	 */
	private BitmapDrawable bd;
	/**
	 * bitmap holds the compressed photo that is written back over file before upload.
	 */
	private Bitmap bitmap, cameraBitmap;
	/**
	 * Path of the current photo, set when the camera is launched and read later by the upload, the
	 * message 100 handler and the local records; isPickPic only becomes true after the camera
	 * returns, which keeps it set before a photo upload.
	 */
	private File file;
	private TextView offWorkView, onWorkView;
	private Handler handler;
	/**
	 * True once the camera returns RESULT_OK and false again after a saved record; it gates
	 * sign-in and decides whether sign-out uploads a photo.
	 */
	private boolean isPickPic = false;
	private FileOutputStream fileOutputStream = null;
	/**
	 * Shared by both actions and never cleared, so each action overwrites only the keys it puts
	 * and keeps any value an earlier action left.
	 */
	private HashMap<String, Object> reqMap;
	private WorkNormDb workNormDb;
	/**
	 * Last fix from locationListener; while it is null, local records store empty latitude and
	 * longitude strings.
	 */
	private Location currentLocation;
	private GpsWorkService gpsService;
	/**
	 * "1" for sign-in and "2" for sign-out; the asynchronous callbacks read it to tag the local
	 * record and to choose the button text for the queued title.
	 */
	private String workState;
	private Handler timehandler;
	private TextView textView1, textView2, textView3, textView4, textView5;
	private UnSendDb unSendDb;
	/**
	 * Both coordinates stay 0.0 until the first fix, and they are sent to the server as they are.
	 */
	private double m_dLontitude = 0.0; // 经度
	private double m_dLatitude = 0.0; // 纬度
	public BMapManager m_mapManager = null; // 百度地图管理器
	/**
	 * Full address from reverse geocoding, province included; it is empty until a result arrives
	 * or when the result is null.
	 */
	private String m_strAddress = "";		// 当前经纬度所对应的中文地址

	 /**
	  * Each fix stores the coordinates, then starts a new MKSearch whose reply arrives in
	  * MyMKSearchListener.onGetAddrResult.
	  */
	 private LocationListener locationListener = new LocationListener() {

	        @Override
	        public void onLocationChanged(Location location) {
	        	
	        	try {
					m_dLontitude = location.getLongitude();
					m_dLatitude = location.getLatitude();
					// 本地考勤记录的经纬度取自 currentLocation
					currentLocation = location;

					// GeoPoint takes integer micro-degrees: 39.915123 * 1E6 casts to 39915123, and
					// the cast truncates any fraction below one micro-degree.
					int iLongitude = (int)(location.getLongitude() * 1E6);	// 经度坐标点
					int iLatitude = (int)(location.getLatitude() * 1E6);	// 纬度坐标点
					
					// 地址搜索解析器
					MKSearch search = new MKSearch();
					//初始化地址搜索模块，注意，搜索的回调接口是传入MKSearchListener对象，如果此处为空则无法收到回调结果
					search.init(m_mapManager, new MyMKSearchListener());
					// GeoPoint takes latitude first, then longitude.
					search.reverseGeocode(new GeoPoint(iLatitude, iLongitude));
					
				} catch (Exception e) {
					m_dLontitude = 0.0;
					m_dLatitude = 0.0;
					Log.e(TAG, "定位失败，未能获取到当前点经纬度。。。");
				}
				
				
	        }
	    };
	    
	    
	    /**
	     * Only logs what the map manager reports; it is static, so it holds no reference to the
	     * activity. Permission codes other than 300 are ignored.
	     */
	    public static class MyGeneralListener implements MKGeneralListener {
	        
	        @Override
	        public void onGetNetworkState(int iError) {
	            Log.d(TAG, "onGetNetworkState error is "+ iError);
	        }

	        @Override
	        public void onGetPermissionState(int iError) {
	            if (iError == 300) {
	                //授权Key错误： 
	                Log.d(TAG, "onGetPermissionState error is "+ iError);
	            }
	        }
	    }
		
	    
	    /**
	     * Only reverseGeocode is issued, so onGetAddrResult is the only callback that does work
	     * and the rest stay empty.
	     */
	    class MyMKSearchListener implements MKSearchListener{ 
	    	 @Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				// On a null result the address is cleared but the position label keeps its
				// previous text.
				if (null == arg0) {
					Log.i(TAG, "没有获取想要的位置");
					m_strAddress = "";
				}else{ 
					// The label drops everything up to the first "省": "A省B市C路" shows "B市C路". An
					// address that ends at "省" splits into one piece and leaves the label
					// unchanged, while m_strAddress keeps the full text for the request.
					m_strAddress = arg0.strAddr; 
					if (m_strAddress != null && !m_strAddress.equals("") && m_strAddress.contains("省")) {
						String[] adress = m_strAddress.split("省");
						if (adress.length > 1) {
							textView2.setText("位置:"+adress[1]);	
						}						
					}else{
						textView2.setText("位置:"+m_strAddress);
					}
				}
			}
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				
			}
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}
			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {
				
			}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				
			}
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				
			}
	    }
	    
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		Log.d(TAG, "in onCreate method");
		// Runs on the main thread. Message 100, sent from onActivityResult, reads file with its
		// rotation corrected, shows it as the background, and locks the view so no new photo can
		// be taken until a record is saved.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				// 拍照完成后显示照片
				switch (msg.what) {
				case 100:
					bd = new BitmapDrawable(BitmapUtil.rotaingImageView(file));	// 读取图片，并处理旋转角度
					workImgView.setBackgroundDrawable(bd);		// 设置选中的图片为背景图
					workImgView.setClickable(false);
					break;
				default:
					break;
				}
				// Returning false passes the message on to Handler.handleMessage, which does
				// nothing by default.
				return false;
			}
		});
	}

	private void initViews() {
		
		// The layout goes into mainView before any findViewById call, so the ids below resolve
		// against it.
		View view = getLayoutInflater().inflate(R.layout.work_attendance, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainView.addView(view, layoutParams);
		workNormDb = new WorkNormDb(this);
		workNormDb.queryWorkNorm();
		setTitleText("手机考勤");
		setTitleRightButton("历史",0, btnClickListener);
		setTitleLeftButtonBack("", R.drawable.back_selector, btnClickListener);
		
		goWorkBtn = (Button) findViewById(R.id.goWorkBtn);
		goWorkBtn.setOnClickListener(btnClickListener);
		offWorkBtn = (Button) findViewById(R.id.offWorkBtn);
		offWorkBtn.setOnClickListener(btnClickListener);
		workImgView = (ImageView) findViewById(R.id.workImgView);
		workImgView.setOnClickListener(btnClickListener);
		
		// 百度地图
		mapManager = new BMapManager(getApplication());
		// This first manager is started with MyGeneralListener, which logs network and key errors.
		mapManager.init(BAIDU_MAP_KEY, new MyGeneralListener());
		mapManager.start();
		mLocationManager = mapManager.getLocationManager();
		mLocationManager.setNotifyInternal(5, 3);
		
		gpsService = new GpsWorkService(this);	
		onWorkView=(TextView) findViewById(R.id.onWorkView);
		offWorkView=(TextView) findViewById(R.id.offWorkView);
		attendanceBean = new GpsAttendanceBean();
		// The caller must pass "gpsAttendanceBean", because its getters are called below and in
		// the click handler without a null check.
		attendanceBean = (GpsAttendanceBean)getIntent().getSerializableExtra("gpsAttendanceBean");
		
		LocationClientOption logOption = new LocationClientOption();
		logOption.setOpenGps(true);	// 打开GPS
		logOption.setAddrType("all"); // 返回的定位结果包含地址信息
		logOption.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
		logOption.setScanSpan(5000); // 设置定时定位的时间间隔。单位毫秒
		logOption.disableCache(true); // 禁止启用缓存定位

		textView1 = (TextView) findViewById(R.id.tv_worker);
		textView2 = (TextView) findViewById(R.id.tv_position1);
		textView3 = (TextView) findViewById(R.id.tv_range1);
		textView4 = (TextView) findViewById(R.id.tv_time11);
		textView5 = (TextView) findViewById(R.id.tv_wtime);
		// Appends the user name to the label text that comes from the layout.
		textView1.setText(textView1.getText().toString()+Constants.userName);
		// The 100 m range is a fixed display string.
		textView3.setText(textView3.getText().toString()+"100米");
		textView5.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		// This first value is unpadded (9:5:7); updateThread, posted at the end of this method,
		// replaces it with the padded form on its first run.
		textView4.setText(hour+":"+minute+":"+sec);
		
		// 获取地址
		m_mapManager = new BMapManager(getApplicationContext());
		m_mapManager.init(BAIDU_MAP_KEY, null);
		m_locationListener = locationListener; // 注册监听函数
		// The listener is also kept in m_locationListener so that onDestroy removes the same
		// instance.
		m_mapManager.getLocationManager().requestLocationUpdates(m_locationListener);

		if (m_mapManager != null) {
			m_mapManager.start();
		}
		
		// Shows the sign-in window (start to end) and the sign-out window (early-off to sign-out)
		// that come with the bean.
		onWorkView.setText(onWorkView.getText().toString()+attendanceBean.getStartSignin()+"~"+attendanceBean.getEndSignin());
		offWorkView.setText(offWorkView.getText().toString()+attendanceBean.getEarlyOffTime()+"~"+attendanceBean.getSignOutTime());
		
		reqMap = new HashMap<String, Object>();
		unSendDb = new UnSendDb(this);
		timehandler = new Handler();
		// post runs the clock once right away; after that it keeps itself going.
		timehandler.post(updateThread);
	}
	
	
	/**
	 * Reposts itself every second before updating the label, which forms a loop that lasts until
	 * onDestroy removes the callback. Minutes and seconds are zero-padded but hours are not: hour
	 * 9, minute 5, second 7 shows "9:05:07".
	 */
	Runnable updateThread = new Runnable(){
		
		@Override
		public void run() {
			timehandler.postDelayed(updateThread,1000);
			Calendar  c= Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int sec = c.get(Calendar.SECOND);
			if(minute<10){
				if(sec<10){
					textView4.setText(String.valueOf(hour)+":"+"0"+minute+":"+"0"+sec);
				}else{
					textView4.setText(String.valueOf(hour)+":"+"0"+minute+":"+sec);
				}
			}else{
				if(sec<10){
					textView4.setText(String.valueOf(hour)+":"+minute+":"+"0"+sec);
				}else{
					textView4.setText(String.valueOf(hour)+":"+minute+":"+sec);
				}

			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, and this screen only starts request 4. The camera wrote into
		// file through EXTRA_OUTPUT, so data is unused. A cancelled capture leaves isPickPic as it
		// was.
		if (resultCode == RESULT_OK) {
			isPickPic = true;
			handler.sendEmptyMessage(100);
		}
	}
	
	MOAOnClickListener btnClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays null if the photo file cannot be opened, and is then passed to the upload as
			// null.
			InputStream inputStream = null;
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.title_rightBtn:
				//查看历史记录
				Intent intent3 = new Intent(GpsWorkAttendanceActivity.this,GpsWorkHistoryActivity.class);
				intent3.putExtra("dutyTypeId",attendanceBean.getSectionId());
				intent3.putExtra("dutyTypeName",attendanceBean.getSectionName());
				startActivity(intent3);
				break;
			case R.id.offWorkBtn:
				// 签退
				if (!isPickPic && Constants.PHOTOGRAPH.trim().equals("1")) {	// 配置要求拍照时必须先拍照
					Toast.makeText(GpsWorkAttendanceActivity.this, "请先拍照再签退",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Coordinates and address are whatever the listeners have produced so far, which
				// is 0.0 and "" before the first fix.
				reqMap.put("latitude",m_dLatitude);
				reqMap.put("longitude",m_dLontitude);
				reqMap.put("userId", Constants.userId);
				reqMap.put("flag", "2");
				reqMap.put("partyId", Constants.partyId);
				// This value never reaches the server as it is: it is replaced by "" below when
				// there is no photo, or by the returned id after the upload succeeds.
				reqMap.put("fileId", bitmap);
				reqMap.put("sectionId", attendanceBean.getSectionId());
				reqMap.put("address", m_strAddress);
				reqMap.put("actionName",Constants.UrlHead + "client.action.AppDutyManagerAction$saveDuty");
				
				// Shown before the branch, so it appears whether or not a photo is sent.
				showNotification(R.drawable.notificationicon, "下班签退中",
						"下班签退中", "");
				// Without a photo there is no upload step, and the duty record is saved directly
				// with an empty fileId.
				if (!isPickPic) {	// 不要求拍照且未拍照：不传照片，直接登记签退
					reqMap.put("fileId", "");
					workState = "2";
					offWorkBtn.setClickable(false);
					doLocationAsyncJsonAction(Constants.UrlHead + "client.action.AppDutyManagerAction$saveDuty", reqMap);
					break;
				}
				// The compressed bitmap is written back over the same file at JPEG quality 100, so
				// the stream opened next uploads the smaller image.
				bitmap = ImageCompressUtil.getimage(file.getPath()); // 读取压缩后的图片
				try {
					fileOutputStream = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				
				// 将图片写回文件
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,	// 质量 100
						fileOutputStream);
				file = new File(file.getPath());
				try {
					inputStream = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(GpsWorkAttendanceActivity.this,
							"拍照出错请重新拍照", Toast.LENGTH_SHORT).show();
				}
				
				workState = "2";
				// Blocked until a callback enables it again, which stops a double submission while
				// the request runs.
				offWorkBtn.setClickable(false);
				doAsyncJsonAction("jpg", inputStream);
				break;
			case R.id.workImgView:
				
				
				// 检测sd卡是否可用
				if (!isSdCardAvailable()) {
					Toast.makeText(GpsWorkAttendanceActivity.this, "当前SD卡不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The directory is created first (mkdirs does nothing if it exists), then the
				// photo path is built inside it from the capture time; the camera writes the full
				// image to that path.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				DateFormat Formatter = new DateFormat();
				String fileName = Formatter.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				file = new File(Constants.SAVE_IMAGE_PATH);
				file.mkdirs();
				file = new File(Constants.SAVE_IMAGE_PATH + fileName);	// 创建文件
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, 4);
				break;
			case R.id.goWorkBtn:
				// 签到
				if (!isPickPic) {	// 必须签到时拍照
					Toast.makeText(GpsWorkAttendanceActivity.this, "请先拍照再签到",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Same request as sign-out except flag "1"; fileId is set later from the upload
				// response.
				reqMap.put("latitude",m_dLatitude);
				reqMap.put("longitude",m_dLontitude);
				reqMap.put("userId", Constants.userId);
				reqMap.put("flag", "1");
				reqMap.put("partyId", Constants.partyId);
				reqMap.put("sectionId", attendanceBean.getSectionId());
				reqMap.put("address", m_strAddress);
				reqMap.put("actionName",Constants.UrlHead + "client.action.AppDutyManagerAction$saveDuty");

				bitmap = ImageCompressUtil.getimage(file.getPath()); // 读取压缩后的图片
				try {
					fileOutputStream = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						fileOutputStream);
				file = new File(file.getPath());
				try {
					inputStream = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(GpsWorkAttendanceActivity.this,
							"拍照出错请重新拍照", Toast.LENGTH_SHORT).show();
				}

				// Set before the upload so the callbacks know which action they are finishing.
				workState = "1";

				showNotification(R.drawable.notificationicon, "上班签到中", "上班签到中", "");
				goWorkBtn.setClickable(false);
				doAsyncJsonAction("jpg", inputStream);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only MEDIA_MOUNTED counts, so a card mounted read-only is reported as unavailable.
	 */
	private boolean isSdCardAvailable() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = true;
		}
		return flag;
	}
	/**
	 * First of two steps: upload the photo stream with reqMap, then save the duty record with the
	 * returned file id.
	 */
	private void doAsyncJsonAction(String type, InputStream inputStream) {
		ServerAdaptor.getInstance(this).gpsUploadFile(type, "gps_path", reqMap,
				inputStream, 
				new ServiceSyncListener() {

					@Override
					public void onSuccess(ActionResponse returnObject) {
						super.onSuccess(returnObject);
						String fileId = "";
						// If the response lacks fileId or fails to parse, fileId stays "" and the
						// duty record is still saved.
						try {
							JSONObject jsonObject = new JSONObject(returnObject
									.getData().toString());
							if (!jsonObject.isNull("fileId")) {
								fileId = (String) jsonObject.getString("fileId");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						reqMap.put("fileId", fileId);

						//上传数据
						doLocationAsyncJsonAction(Constants.UrlHead
								+ "client.action.AppDutyManagerAction$saveDuty",
								reqMap);

					}

					// 失败
					@Override
					public void onError(ActionResponse returnObject) {
						// A failed photo upload is still saved locally with sendState "0". The
						// date keeps only the day (yyyy-MM-dd), not the time.
						GpsWorkBean bean = new GpsWorkBean();
						bean.setFlag(workState);
						bean.setLatitude(currentLocation != null ? currentLocation.getLatitude()+"":"");
						bean.setLongitude(currentLocation != null ? currentLocation.getLongitude()+"":"");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentDate = sdf.format(new Date());
						bean.setLocTime(currentDate);
						bean.setImagePath(file.getPath());
						bean.setSendState("0");
						String primaryId = gpsService.saveGpsLocation(bean);
						// isPickPic stays true and the photo view stays locked, so the user can
						// retry with the same photo.
						goWorkBtn.setClickable(true);
						offWorkBtn.setClickable(true);
						// Only code 1 queues a resend entry. The entry points to the local record
						// by its returned id in tb_gps_location, and its title is built from the
						// login name and the text of the button that was used.
						if (returnObject.getCode() == 1) {
							UnSendBean unSendBean = new UnSendBean();
							unSendBean.setImagePath(file.getPath());
							unSendBean.setMsgId(primaryId);
							unSendBean.setMsgSendTime(currentDate);
							unSendBean.setMsgTitle(Constants.loginName+"的"+("1".equals(workState) ? goWorkBtn.getText().toString() : offWorkBtn.getText().toString())+"记录");
							unSendBean.setTableName("tb_gps_location");
							unSendDb.saveUnSendData(unSendBean);
						}
						showNotification(R.drawable.icon_notification_error,
								returnObject.getMessage(),
								returnObject.getMessage(), "");
						super.onError(returnObject);
					}

				});

	}	
	/**
	 * Sends the duty record as action type 1. Success and code 4 both reset the photo view, save
	 * the record locally with sendState "1", clear isPickPic and unlock the buttons and the
	 * camera.
	 */
	private void doLocationAsyncJsonAction(String action,
			HashMap<String, Object> reqMap) {

		try {
			ServerAdaptor.getInstance(this).doAction(1, action, reqMap,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							BitmapDrawable d = new BitmapDrawable(getResources().openRawResource(R.drawable.clickphoto1));
							workImgView.setBackgroundDrawable(d);
							GpsWorkBean bean = new GpsWorkBean();
							bean.setFlag(workState);
							bean.setLatitude(currentLocation != null ? currentLocation.getLatitude()+"":"");
							bean.setLongitude(currentLocation != null ? currentLocation.getLongitude()+"":"");
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							String currentDate = sdf.format(new Date());
							bean.setLocTime(currentDate);
							// The image path is stored only when a photo was taken; a sign-out
							// without a photo stores "".
							bean.setImagePath(isPickPic ? file.getPath() : "");
							bean.setSendState("1");
							gpsService.saveGpsLocation(bean);
							goWorkBtn.setClickable(true);
							offWorkBtn.setClickable(true);
							isPickPic = false;
							showNotification(R.drawable.icon_notification_success_bar, returnObject
									.getMessage(), returnObject.getMessage(),
									"");
							workImgView.setClickable(true);	// 上传成功才可以重新拍照
						}

						@Override
						public void onError(ActionResponse returnObject) {
							
							// Code 4 takes the same path as onSuccess and is recorded as sent.
							if (returnObject.getCode() == 4) {
								BitmapDrawable d = new BitmapDrawable(getResources().openRawResource(R.drawable.clickphoto1));
								workImgView.setBackgroundDrawable(d);
								GpsWorkBean bean = new GpsWorkBean();
								bean.setFlag(workState);
								bean.setLatitude(currentLocation != null ? currentLocation.getLatitude()+"":"");
								bean.setLongitude(currentLocation != null ? currentLocation.getLongitude()+"":"");
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								String currentDate = sdf.format(new Date());
								bean.setLocTime(currentDate);
								bean.setImagePath(isPickPic ? file.getPath() : "");
								bean.setSendState("1");
								gpsService.saveGpsLocation(bean);
								goWorkBtn.setClickable(true);
								offWorkBtn.setClickable(true);
								isPickPic = false;
								showNotification(R.drawable.icon_notification_success_bar, returnObject
										.getMessage(), returnObject.getMessage(),
										"");
								workImgView.setClickable(true);	// 上传成功才可以重新拍照
							} else {
							// For any other code the buttons are enabled again and a notification is
							// shown; the photo view stays locked, so the user can retry with the same photo.
							goWorkBtn.setClickable(true);
							offWorkBtn.setClickable(true);
							showNotification(R.drawable.icon_notification_error,
									returnObject.getMessage(),
									returnObject.getMessage(), "");
							}
						}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	@Override
	protected void onDestroy() {
		// Recycles the bitmap behind the shown photo so its memory is released with the activity.
		if (bd != null && !bd.getBitmap().isRecycled()) {
			bd.getBitmap().recycle();  
		}
		if (cameraBitmap != null && cameraBitmap.isRecycled()) {
			cameraBitmap.recycle();
		}
		if (timehandler != null) {
			// Stops the one-second clock loop; without this it would keep reposting after the
			// activity is gone.
			timehandler.removeCallbacks(updateThread);
		}
		if (m_mapManager != null) {
			// The listener is removed before the manager is stopped and destroyed, so no fix is
			// delivered to a destroyed activity.
			m_mapManager.getLocationManager().removeUpdates(m_locationListener);
			m_mapManager.stop();
			m_mapManager.destroy();
		}
		// The first manager, started in initViews, is shut down in the same way.
		if (mapManager != null) {
			mapManager.stop();
			mapManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * These fields are declared last but used throughout, and each is assigned in initViews.
	 */
	private ImageView workImgView;
	private BMapManager mapManager;
	private MKLocationManager mLocationManager;
	private Button goWorkBtn;
	private Button offWorkBtn;
	private GpsAttendanceBean attendanceBean;
	/**
	 * Holds the same instance as locationListener so onDestroy can unregister it.
	 */
	private LocationListener m_locationListener = null;
}

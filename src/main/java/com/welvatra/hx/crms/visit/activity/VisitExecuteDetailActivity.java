/*
 * Shows one planned customer visit and lets the user sign in and later sign out of it, storing the
 * time and the displayed address in the local visit database. Two location sources run side by
 * side: a Baidu LocationClient keeps the latest fix in bdlocation, while the BMapManager location
 * listener reverse-geocodes each position into m_strAddress. The location button and a phone shake
 * both copy m_strAddress into the location text view when it is filled. Otherwise, from the third
 * attempt on, they ask the server for the address of bdlocation. Sign-in and sign-out read the
 * address only from that text view, so an address must be displayed before either can be saved.
 */
package com.welvatra.hx.crms.visit.activity;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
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
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;
import com.welvatra.hx.notice.listener.ShakeListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 *拜访执行详情页面
 */
public class VisitExecuteDetailActivity extends BaseActivity{
	private final static String TAG = "VisitExecuteDetailActivity";
	private TextView m_nameTextView; //拜访客户
	private TextView m_targetTextView; //拜访目标
	private TextView m_contentTextView; //拜访内容
	private TextView m_startTimeTextView; //拜访开始时间
	private TextView m_endTimeTextView; //拜访结束时间
	private TextView m_locationTextView; //定位
	private Button m_signInButton; //签到按钮
	private Button m_signOutButton; //签退按钮
	private TextView m_signInTimeTextView; //签到时间
	private ImageButton m_locationButton; //定位按钮
	private VisitInfoBean m_visitInfoBean; //拜访信息
	private VisitDb visitDb; //数据库操作信息
	private View view; 
	private Intent intent; //意图对象
	private ProgressDialog pd; //定位时显示对话框
	private BMapManager m_mapManager; //mapManager
	private LocationListener m_locationListener;
	private ShakeListener m_shakeListener;
	private Vibrator m_vibrator;
	
	
	/**
	 * Started in onCreate and stopped in onDestroy; the tap and shake handlers call start again
	 * before the server lookup.
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Its callback overwrites bdlocation with each non-null fix, so bdlocation stays null until
	 * the first fix arrives.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	public BDLocation bdlocation;
	
	/**
	 * Longitude and latitude are written by both the map listener and localtion, and reset to 0
	 * when the map listener fails to read a position.
	 */
	private double m_dLontitude = 0; // 经度
	private double m_dLatitude = 0; // 纬度
	/**
	 * Filled by the reverse-geocode callback and cleared when it returns no result; the tap and
	 * shake handlers treat a non-empty value as an address ready to show.
	 */
	private String m_strAddress= ""; //地址
	
	private String m_strSignInTime = ""; //签到时间
	private String m_strSignOutTime = ""; //签退时间
	private String m_strSignInAddress = ""; //签到地址
	private String m_strSignOutAddress = ""; //签退地址
	
	/**
	 * Counts taps or shakes that found m_strAddress empty and is never reset, so the first two
	 * such attempts only show "定位失败" and every attempt from the third on tries the server lookup.
	 */
	private int m_iLocationCount = 0; //定位次数，用来区分是第几次定位
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		setTitleText("拜访执行");
		this.view = getLayoutInflater().inflate(R.layout.visit_execute_detail, null);
		mainView.addView(view, param);
		
		this.m_nameTextView = (TextView)view.findViewById(R.id.textViewVisitExecuteName);
		this.m_contentTextView = (TextView)view.findViewById(R.id.textViewVisitExecuteContent);
		this.m_targetTextView = (TextView)view.findViewById(R.id.textViewVisitExecuteTarget);
		this.m_startTimeTextView = (TextView)view.findViewById(R.id.textViewVisitExecuteStartTime);
		this.m_endTimeTextView  = (TextView)view.findViewById(R.id.textViewVisitExecuteEndTime);
		this.m_locationTextView = (TextView)view.findViewById(R.id.textViewVisitExecuteLocation);
		this.m_signInButton = (Button)view.findViewById(R.id.buttonVisitExecuteRegister);
		this.m_signOutButton = (Button)view.findViewById(R.id.buttonVisitExecuteSignOut);
		this.m_signInTimeTextView = (TextView)view.findViewById(R.id.textViewVisitExecuteSignInTime);
		this.m_locationButton =  (ImageButton)view.findViewById(R.id.imageButtonExecuteLocation);
		
		
		this.intent = getIntent();
		// The caller must put a VisitInfoBean under this key; without it the getter calls on the
		// next lines throw.
		this.m_visitInfoBean = (VisitInfoBean)intent.getSerializableExtra("conventinfomation");		
		String strSignInTime = m_visitInfoBean.getSignInTime(); //签到时间
		String strSignOutTime = m_visitInfoBean.getSignOutTime(); //签退时间
		
		// Exactly one of the two buttons stays visible: a bean that already has a sign-in time
		// shows that time and the sign-out button, and any other bean shows only the sign-in
		// button.
		if(strSignInTime != null && !"".equals(strSignInTime)){
			m_signInButton.setVisibility(View.GONE); //隐藏签到按钮
			m_signInTimeTextView.setText(strSignInTime);
		}else{
			m_signOutButton.setVisibility(View.GONE); //隐藏签退按钮
		}
		setTitleLeftButtonBack("", R.drawable.back_selector, this); //返回按钮
		this.visitDb  = new VisitDb(this);
		
		m_signInButton.setOnClickListener(signInClickListener);
		m_signOutButton.setOnClickListener(signOutClickListener);
		m_locationButton.setOnClickListener(locationButtonClickListener);
		
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps

		// "all" asks for address details with each fix, and "bd09ll" returns latitude and
		// longitude in Baidu's coordinate system.
		option.setAddrType("all");// 返回的定位结果开起来
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 5000 ms with the cache disabled, so bdlocation keeps being
		// refreshed while the page is open.
		option.setScanSpan(5000);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		
		m_mapManager = new BMapManager(getApplicationContext());
		m_mapManager
				.init("YOUR_BAIDU_MAP_KEY", null);
		
		// The listener is kept in a field so that onDestroy can pass the same instance to
		// removeUpdates.
		m_locationListener = locationListener;
		m_mapManager.getLocationManager().requestLocationUpdates(m_locationListener);
		if(m_mapManager != null){
			m_mapManager.start();
		}
		
		/**
		 * 声明震动对象
		 */
		m_vibrator = (Vibrator) getApplication()
				.getSystemService(Service.VIBRATOR_SERVICE);

		// 摇一摇
		m_shakeListener = new ShakeListener(VisitExecuteDetailActivity.this);

		// 启动监听
		m_shakeListener.start();
		
		// Each shake stops the listener, which is restarted only after the delayed work, so
		// further shakes during the 2000 ms wait do not queue more lookups.
		m_shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				Log.i(TAG,"检测到摇一摇的震动事件，获取用户当前位置信息。。。。。");
				m_shakeListener.stop();
				startVibrato(); // 开始 震动
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The delayed task can run after the page has been closed; returning early
						// keeps it from touching views and location clients of a finishing
						// activity.
						if(isFinishing()) return;
						// 执行动作
						//显示手机当前位置的信息
						if(!"".equals(m_strAddress)){
							m_locationTextView.setText(m_strAddress);
							
						}else{
							// Same steps as locationButtonClickListener, and the counter is
							// shared, so taps and shakes together reach the third attempt, for
							// example one tap followed by two shakes.
							m_iLocationCount ++;
							if(m_iLocationCount >= 3){
								mLocationClient.start(); // 启动定位
								if (bdlocation != null) {
									localtion(); //调用定位服务，获取当前定位位置的详细地址信息
								}
							}else{
								Toast.makeText(VisitExecuteDetailActivity.this,"定位失败",Toast.LENGTH_LONG).show();
							}	
						}
						
						
						// 动作执行完毕后，继续监听
						m_vibrator.cancel();
						m_shakeListener.start();
					}

				}, 2000);
			}
		});
	}
	
	//开启震动的一个方法
	public void startVibrato() {
		// 声明一个数字整数，定义手机开关时间
		long[] pattern = new long[] { 500, 200, 500, 200 };
		// Pattern entries alternate wait and vibrate times in milliseconds: wait 500, vibrate 200,
		// wait 500, vibrate 200. The -1 plays the pattern once without repeating.
		m_vibrator.vibrate(pattern, -1); // 开始震动
	}
	
	@Override
	protected void onDestroy() {
		// Releases the shake listener, both location sources and the map manager that onCreate
		// started, before the base class tears the page down.
		m_shakeListener.stop();
		mLocationClient.stop();
		m_mapManager.getLocationManager().removeUpdates(m_locationListener);
		m_mapManager.stop();
		super.onDestroy();		
	}
	
	protected void onResume() {
		super.onResume();
		
		// Text fields are refilled from the bean on every resume; the bean is the one read in
		// onCreate and changed only by the sign-in and sign-out handlers.
		m_nameTextView.setText(m_visitInfoBean.getVisitCustom());
		m_targetTextView.setText(m_visitInfoBean.getVisitTarget());
		m_contentTextView.setText(m_visitInfoBean.getContent());
		m_startTimeTextView.setText(m_visitInfoBean.getStartDate());
		m_endTimeTextView.setText(m_visitInfoBean.getEndDate());
	}
	
	@Override
	public void onClick(View view){
		switch(view.getId()){
		// The back button finishes the page, and every id, this one included, is still passed on
		// to the base class handler afterwards.
		case R.id.title_leftBtnBack : //如果是返回按钮，退出当前页面
			this.finish();
			break;
		}
		super.onClick(view);
	}
	
	
	
	/**
	 * 定位操作
	 */
	 private void localtion(){
	       // Called only when bdlocation is non-null. It sends the latitude and longitude to the
	       // server address action. The reply is shown in the location text view by
	       // doLocationAsyncJsonAction rather than returned here, and the coordinates are also
	       // copied into m_dLatitude and m_dLontitude.
	       HashMap<String,Object> requestMap = new HashMap<String,Object>();
	       requestMap.put("latitude", bdlocation.getLatitude());
	       requestMap.put("longitude",  bdlocation.getLongitude());
	       doLocationAsyncJsonAction("定位中...",
	    		   	Constants.UrlHead+"client.action.DataReportAction$getAddress",requestMap);
	       
	       this.m_dLontitude = bdlocation.getLongitude();
	       this.m_dLatitude = bdlocation.getLatitude();
	       
	       Log.i(TAG,"当前新增客户定位获得的经度为：" + m_dLontitude + "  维度为：" + m_dLatitude);	        
	 }
	 
	 /**
	  * 访问服务器，获取定位信息
	  * @param msgWhat
	  * @param method
	  * @param map
	  */
	 private void doLocationAsyncJsonAction(String msgWhat,String method,HashMap<String,Object> map)
	 {
	  // The dialog is indeterminate and cancelable; both callbacks dismiss it only while it is
	  // still showing, so a dialog the user already cancelled is not dismissed again.
	  pd
	    = ProgressDialog.show(this, "", msgWhat, true, true);
		 
	  try {
	   // The answer arrives through the listener below rather than as a return value.
	   ServerAdaptor.getInstance(this).doAction(1,method,
	     map, new ServiceSyncListener() {
	      
	      @Override
	      public void onSuccess(ActionResponse returnObject) {
	       
	       if (pd != null && pd.isShowing()) {
	        
	        pd.dismiss();
	        
	       }
	       //返回json格式的数据
	       String result=""; //地址
	       // The data is read as a JSON array whose first object carries the address under
	       // "address".
	       JSONArray json=(JSONArray) returnObject.getData();
	       try {
		    if(!"{}".equals(json.toString())) // json数据不为空
			   result = json.getJSONObject(0).getString("address");
	       } catch (JSONException e) {
			// After a parse error the server message is shown, and the text view is still set to
			// the empty result. That clears any earlier address, so signing stays blocked until a
			// lookup succeeds.
			MAMessage.ShowMessage(VisitExecuteDetailActivity.this, "定位失败", returnObject.getMessage());
	       }
	       m_locationTextView.setText(result);
	      }

	      @Override
	      public void onError(ActionResponse returnObject) {
	       // The text view is left unchanged here, so an address shown earlier stays usable for
	       // signing in.
	       Log.i(TAG,"error" + returnObject.getMessage());
	       if (pd != null && pd.isShowing()) {
	        
	        pd.dismiss();
	        
	       }
	       MAMessage.ShowMessage(VisitExecuteDetailActivity.this, "定位失败", returnObject.getMessage());
	      }
	   
	   
	   });
	  } catch (Exception e) {
	   // Exceptions raised while sending the request are only printed.
	   e.printStackTrace();
	  }
	 }
	 
	 /*
	  * 签到按钮点击监听函数
	  */
	 private View.OnClickListener signInClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg) {
			boolean bIsUpdate = false;
			
			// HH gives 24-hour times, so a sign-in at 2:05:09 pm is stored with the time part
			// 14:05:09.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");      
			Date date = new Date(System.currentTimeMillis());
			m_strSignInTime = formatter.format(date); //获取签到时间
			// The address is whatever the location text view shows, filled by a tap, a shake or a
			// server lookup.
			m_strSignInAddress = m_locationTextView.getText().toString(); //获取签到地址
			
			if( m_strSignInAddress == null || "".equals(m_strSignInAddress)){//如果签到地址为空,提示用户信息
				Toast.makeText(VisitExecuteDetailActivity.this,"请先定位",Toast.LENGTH_LONG).show();
			}else{
				//对当前要签到的对象进行更新
				m_visitInfoBean.setUpdate_user_id(Constants.userId);
				// Update time and sign-in time get the same string, so both match in the stored
				// row.
				m_visitInfoBean.setUpdate_time(m_strSignInTime);
				m_visitInfoBean.setSignInTime(m_strSignInTime);
				m_visitInfoBean.setSignInAddress(m_strSignInAddress);
				
				bIsUpdate =  visitDb.updateVisitSignIn(m_visitInfoBean);
				
				if(bIsUpdate){
					Toast.makeText(VisitExecuteDetailActivity.this,"签到成功",Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(VisitExecuteDetailActivity.this,"签到失败",Toast.LENGTH_LONG).show();
				}
				
				// The page closes after any attempt that had an address, whether the database
				// update succeeded or not; only an empty address keeps it open.
				finish();
			}		
		}
	 };
	 
	 
	 /*
	  * 签退按钮点击监听函数
	  */
	 private  View.OnClickListener signOutClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			boolean bIsUpdate = false;
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");      
			Date date = new Date(System.currentTimeMillis());
			m_strSignOutTime = formatter.format(date); //获取签退时间
			// As with sign-in, the address comes only from the location text view.
			m_strSignOutAddress = m_locationTextView.getText().toString(); //获取签退地址
			
			if( m_strSignOutAddress == null || "".equals(m_strSignOutAddress)){//如果签退地址为空,提示用户信息
				Toast.makeText(VisitExecuteDetailActivity.this,"请先定位",Toast.LENGTH_LONG).show();
			}else{
				//对当前要签退的对象进行更新
				m_visitInfoBean.setUpdate_user_id(Constants.userId);
				m_visitInfoBean.setUpdate_time(m_strSignOutTime);
				m_visitInfoBean.setSignOutTime(m_strSignOutTime);
				m_visitInfoBean.setSignOutAddress(m_strSignOutAddress);
				// Both fields switch to "1" only on sign-out; sign-in leaves them as the bean had
				// them.
				m_visitInfoBean.setVisitState("1"); //此时数据状态变为1
				m_visitInfoBean.setVisitStatus("1"); //已经执行
				
				bIsUpdate =  visitDb.updateVisitSignOut(m_visitInfoBean);
				
				
				if(bIsUpdate){
					Toast.makeText(VisitExecuteDetailActivity.this,"签退成功",Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(VisitExecuteDetailActivity.this,"签退失败",Toast.LENGTH_LONG).show();
				}
				
				// As with sign-in, the page closes whatever the update returned.
				finish();
			}		
			
		}
	  };
	  
	  
	  /**
	   * 定位按钮监听函数;	   
	   */
	private View.OnClickListener locationButtonClickListener = new View.OnClickListener(){
	
		@Override
		public void onClick(View arg0) {
			// With m_strAddress empty, the first and second taps only show "定位失败". The third
			// restarts the location client and, if a fix has arrived, sends it to the server.
			if(!"".equals(m_strAddress)){
				m_locationTextView.setText(m_strAddress);
				
			}else{
				m_iLocationCount ++;
				if(m_iLocationCount >= 3){
					mLocationClient.start(); // 启动定位
					if (bdlocation != null) {
						localtion(); //调用定位服务，获取当前定位位置的详细地址信息
					}
				}else{
					Toast.makeText(VisitExecuteDetailActivity.this,"定位失败",Toast.LENGTH_LONG).show();
				}	
			}
		}
	};
	
	
	
	// 定位结果监听，保存最近一次定位结果
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, so the previous position is kept rather than lost.
			if (location != null) {
				bdlocation = location;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
		}
	}
	
	/**
	 * 精确定位，获取用户当前位置的经纬度以及地址//百度经纬度接口，获取用户当前位置的地址
	 */
	private LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			try {
				// Both fields take the raw coordinates first and are zeroed if any step below
				// throws.
				m_dLontitude = location.getLongitude();
				m_dLatitude = location.getLatitude();
				// Converts degrees to the integer microdegrees GeoPoint takes, truncating toward
				// zero: 116.4045678 becomes 116404567. GeoPoint receives latitude first.
				int iLontitude =  (int) (location.getLongitude() * 1000000); //经度
				int iLatitude =  (int) (location.getLatitude() * 1000000); //纬度
				
				// A new MKSearch is created for every position change, and its result reaches
				// m_strAddress through MyMKSearchListener.
				MKSearch mkSearch = new MKSearch();
				mkSearch.init(m_mapManager, new MyMKSearchListener());
				mkSearch.reverseGeocode(new GeoPoint(iLatitude, iLontitude));
			} catch (Exception e) {
				m_dLontitude = 0;
				m_dLatitude = 0;
				Log.e(TAG, "定位失败，未能获取到当前点经纬度。。。");
			}
		}
	};

	/**获取到用户当前位置经纬度以及地址
	 * @功能 
	 * class MyMKSearchListener：继承MKSearchListener类
	 */
	class MyMKSearchListener implements MKSearchListener {

		/**
		 * @重写 onGetAddrResult |功能 当前位置地址返回 函数
		 * @param result
		 * @param iError
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// iError is not checked; only a null result clears the address, which sends later taps
			// and shakes back to the attempt counter.
			if (result == null) {
				Log.i(TAG, "没有获取想要的位置");
				m_strAddress = "";
				
			}else{			
				GeoPoint ptCenter = result.geoPt;
				// Only the address text is kept for display and signing.
				m_strAddress = result.strAddr;					
			}
		}

		/**
		 * This page issues only reverse-geocode requests, so this and the remaining callbacks are
		 * left empty.
		 */
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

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
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	}
}

/*
 * Shows the customers passed in through the launching Intent as markers on a Baidu map and keeps
 * the map centered on the device's location. onCreate reads the customer list, builds the views
 * and map, then adds one overlay built from the marker icon and that list. The location listener
 * stores each fix in fields and posts message 2 to the handler, which moves the map center. A
 * shake listener runs alongside; each detected shake pauses it, vibrates, and re-arms it two
 * seconds later. onResume and onPause register and remove location updates and start and stop the
 * map manager, while onDestroy releases the manager, pending handler work, vibration and the shake
 * listener.
 */
package com.welvatra.hx.crms.customer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.chinamobile.salary.R;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.login.activity.TeLoginActivity;
import com.welvatra.hx.notice.listener.ShakeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:(客户标注)
 * 
 */
public class CustomLabelActivity extends MapActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "NearbyStoreMapActivity";
	/*Button -- back*/
	private Button topLeftButton;
	/*topTextView*/
	private TextView titleText;
	static MapView m_mapView = null;
	private MapController m_mapController;
	private LocationListener m_locationListener = null;  
	private BMapManager m_mapManager;
	private ProgressDialog m_infoDialog;
	
	private ShakeListener m_shakeListener;
	private Vibrator m_vibrator;
	
	private double m_dLongitude;//当前经度
	private double m_dLatitude;//当前纬度
	
	static View mPopView = null; 
	
	private List<CustomerBean> m_customLabelList = new ArrayList<CustomerBean>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_label);
		Log.d(TAG, "in onCreate method");;
		// initData must run before the overlay below is built because it supplies the list, and
		// initViews must also run first because it creates m_mapView and loads marker.
		initData();
		initViews();
		
		/*获取系统震动服务*/
		m_vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		/*传感器管理器*/
		m_shakeListener = new ShakeListener(this);
		m_shakeListener.start();
		m_shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				Log.i(TAG, "检测到摇一摇的震动事件，刷新地图客户标注信息。。。。。");
				/*停止监听*/
				m_shakeListener.stop();
				/*开始震动*/
				startVibrato();
				// The 2000 ms delay outlasts the 1400 ms vibration pattern, so listening resumes
				// only after the pattern ends.
				handler.postDelayed(new Runnable() {
					public void run() {
						/*取消震动*/
						m_vibrator.cancel();
						/*开启监听*/
						m_shakeListener.start();
					}
				}, 2000);
			}
		});
		
		m_mapView.getOverlays().clear();
		m_mapView.getOverlays().add(new OverItemT(marker, CustomLabelActivity.this,m_customLabelList));
	}
	
	/**开始震动*/
	public void startVibrato() {  
		// The pattern waits 500 ms, vibrates 200 ms, pauses 500 ms and vibrates 200 ms, 1400 ms in
		// total.
		m_vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); //第一个｛｝里面是节奏数组， 第二个参数是重复起始下标，-1为不重复，0为一直震动  
    }
	
	
	private void initViews() {
		topLeftButton = (Button) findViewById(R.id.mapTitleLeftBtn);
		topLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				m_shakeListener.stop();
				finish();
			}
		});
		topLeftButton.setText(getString(R.string.app_back));
		titleText = (TextView) findViewById(R.id.mapTitleText);
		titleText.setText("客户标注");

		m_mapManager = new BMapManager(getApplicationContext());
		m_mapManager.init("YOUR_BMAP_KEY", null);
		super.initMapActivity(m_mapManager); 
       
		m_mapView = (MapView) findViewById(R.id.mapViewCustomer);
		m_mapView.setBuiltInZoomControls(true);
		
		m_locationListener = new LocationListener(){ 					
			// Runs only while updates are registered from onResume; the coordinates go into fields
			// and the map is moved on the handler rather than here.
			public void onLocationChanged(Location location){				
				m_dLongitude = location.getLongitude();
				m_dLatitude = location.getLatitude();
				handler.sendEmptyMessage(2);
			} 
		};
		
		m_mapController = m_mapView.getController();
		m_mapController.setZoom(12);
		
		marker=getResources().getDrawable(R.drawable.iconmarka);
		
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);  
		m_mapView.addView(mPopView,  new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,  
                MapView.LayoutParams.WRAP_CONTENT, null,  
                MapView.LayoutParams.TOP_LEFT));  
		// The popup is added to the map once and stays hidden until something makes it visible.
		mPopView.setVisibility(View.GONE);
	}
	
	public void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Without extras the empty default list is kept, so the overlay is built from no
			// customers.
			m_customLabelList = (List<CustomerBean>) bundle.getSerializable("CustomerLocation");
		}
	}
	
	Drawable marker=null;

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
	}
	
	@Override
	protected void onDestroy() {
		if(m_mapManager != null) {
			m_mapManager.destroy();
			m_mapManager = null;
		}
		
		// Dropping pending callbacks stops the delayed re-arm runnable from restarting the shake
		// listener after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		m_vibrator.cancel();
		/*停止监听传感器*/
		m_shakeListener.stop();
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		m_mapManager.getLocationManager().removeUpdates(m_locationListener);
		if(m_mapManager != null) {
			m_mapManager.stop();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		m_mapManager.getLocationManager().requestLocationUpdates(m_locationListener);
		if(m_mapManager != null) 
			m_mapManager.start();
		super.onResume();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 rebuilds the customer overlay the same way onCreate does.
			if(msg.what == 1) {
				m_mapView.getOverlays().clear();
				m_mapView.getOverlays().add(new OverItemT(marker, CustomLabelActivity.this,m_customLabelList));
			}else if(msg.what == 2) {
				// GeoPoint takes integer microdegrees, so a latitude of 39.915 becomes 39915000
				// and a longitude of 116.404 becomes 116404000; the cast drops any remaining
				// fraction.
				GeoPoint point = new GeoPoint((int) (m_dLatitude * 1E6),
						(int) (m_dLongitude * 1E6));
				m_mapController.setCenter(point);
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_leftBtn:
				m_shakeListener.stop();
				finish();
				break;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("会话已过期请重新登录");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(CustomLabelActivity.this,
								TeLoginActivity.class);
						intent.putExtra("sessionOverdue", true);
						startActivity(intent);
					}
				});
		builder.create().show();
	}
	
	private CustomerDb customerDb;
}

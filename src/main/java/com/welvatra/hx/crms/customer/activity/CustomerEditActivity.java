/*
 * Edits one existing customer record passed in through the intent extra "CustomerEditData",
 * letting the user change name, phone, address, customer type and attachments. The address can be
 * filled from the device position, either by tapping the location icon or by shaking the phone;
 * both paths share the reverse-geocoded m_strAddress, the attempt counter m_iLocationCount and the
 * latest Baidu reading in bdlocation. On confirm the order is fixed: updateAttachment writes the
 * attachment rows and yields their id string, updateCustomer writes the customer row using that
 * string, then requestEditCustomerData uploads attachments one at a time and finally posts the
 * saveCustom request. The shared ProgressDialog pd is dismissed by whichever server callback ends
 * the chain.
 */
package com.welvatra.hx.crms.customer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.google.gson.Gson;
import com.welvatra.hx.attachment.adapter.AttachmentOperateAdapter;
import com.welvatra.hx.attachment.view.AttachmentOperateDialog;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.MAdaptorProgressDialog;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.crms.customer.bean.req.CustomerAttach;
import com.welvatra.hx.crms.customer.bean.req.SavaCustomReqJson;
import com.welvatra.hx.crms.customer.bean.req.SaveCustomReq;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.information.activity.InfoAttachmentOperateActivity;
import com.welvatra.hx.information.adapter.InfoImageChooseAdapter;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;
import com.welvatra.hx.information.view.InfoAttachmentGridView;
import com.welvatra.hx.notice.listener.ShakeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户修改页面
 */
public class CustomerEditActivity extends BaseActivity implements AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	
	private final static String TAG = "CustomerEditActivity";
	/**
	 * 回传参数的主键ID
	 */
	private String m_strCustomerId = "";
	/**
	 * 客户附件列表
	 */
	private List<InfoAttachmentBean> m_attachmentList = new ArrayList<InfoAttachmentBean>();
	/**
	 * 主界面
	 */
	private View view;
	/**
	 * The view fields from here to m_locationImageView are bound in initView and read by the click
	 * and result handlers.
	 */
	private EditText m_nameEditText;
	private EditText m_phoneEditText;
	private EditText m_addressEditText;
	private Button m_attachButton;
	private InfoAttachmentGridView m_customerAttachView;
	private RadioGroup m_typeRadioGroup;
	private ImageView m_locationImageView;
	/**
	 * 客户附件列表适配器
	 */
	private InfoImageChooseAdapter m_customerAttachAdapter;
	/**
	 * activity之间的跳转
	 */
	private Intent intent;
	/**
	 * 附件列表操作弹出框
	 */
	private AttachmentOperateDialog attachmentOperateDialog;
	/**
	 * 附件列表操作适配器
	 */
	private AttachmentOperateAdapter operateAdapter;
	/**
	 * The attachment last tapped in the grid, sent to the operate screen as the "bean" extra.
	 */
	private InfoAttachmentBean infoAttachmentBean;
	/**
	 * 单个附件的图片名称
	 */
	private String pickPicName;
	/**
	 * 客户
	 */
	private CustomerBean m_customerBean;
	/**
	 * 客户数据库操作类
	 */
	private CustomerDb customerDb;
	/**
	 * 用于存放客户下所有附件列表
	 */
	private List<CustomerAttach> attachList = new ArrayList<CustomerAttach>();
	/**
	 * Attachments carrying server URLs for the saveCustom request; it is cleared at each submit
	 * and filled only after the last upload succeeds.
	 */
	private List<CustomerAttach> m_attachList = new ArrayList<CustomerAttach>();
	/**
	 * 请求服务器数据信息体，包括action名称和参数列表
	 */
	private SavaCustomReqJson reqJson;
	/**
	 * 添加的客户名称
	 */
	private String m_strCustomerName="";
	/**
	 * 添加的客户电话号码
	 */
	private String m_strPhoneNum ="";
	/**
	 * 客户类型
	 */
	private String customerType ="";
	/**
	 * Address text from the reverse-geocode callback; while it is empty, the location icon and
	 * shake paths fall back to the attempt counter.
	 */
	private String m_strAddress = "";
	/**
	 * 参数列表
	 */
	private SaveCustomReq customReq;
	/**
	 * Local attachment table; it supplies the initial list in initData and receives rewrites in
	 * updateAttachment.
	 */
	private InfoAttachmentDb m_attachmentDb;
	/**
	 * 多个附件的主键id
	 */
	private String m_strAttachIds = "";
	/**
	 * 当前上传的附件序号
	 */
	private int requestCount = 0;
	/**
	 * One dialog reference shared by the confirm flow and the address lookup, so callbacks dismiss
	 * whichever dialog was assigned last.
	 */
	private ProgressDialog pd;
	/**
	 * 检测摇一摇的对象
	 */
	private ShakeListener m_shakeListener;
	/**
	 * 震动对象
	 */
	private Vibrator m_vibrator;
	/**
	 * 百度地图二次开发，经度
	 */
	private double m_dLontitude = 0.0;
	/**
	 * 百度地图二次开发，纬度
	 */
	private double m_dLatitude =0.0;
	/**
	 * 定位监听器
	 */
	private LocationListener m_locationListener;
	/**
	 * 地图相关操作类
	 */
	private BMapManager m_mapManager;
	
	/**
	 * Latest non-null reading from the location client; localtion reads its coordinates and must
	 * only run once this is set.
	 */
	public BDLocation bdlocation;
	public BDLocationListener myListener = new MyLocationListener();
	public LocationClient mLocationClient = null;
	/**
	 * 定位监听
	 */
	private LocationListener locationListener = new LocationListener() {
		// Stores the raw coordinates, then starts a reverse geocode whose result arrives in
		// MyMKSearchListener.onGetAddrResult and sets m_strAddress. GeoPoint takes integer
		// micro-degrees, so 39.915 becomes 39915000. Any exception resets both coordinates to 0.
		@Override
		public void onLocationChanged(Location location) {

			try {
				m_dLontitude = location.getLongitude();
				m_dLatitude = location.getLatitude();
				int iLon = (int)(location.getLongitude() * 1E6);
				int iLat = (int)(location.getLatitude() * 1E6);
				MKSearch mkSearch = new MKSearch();
				mkSearch.init(m_mapManager, new MyMKSearchListener());
				mkSearch.reverseGeocode(new GeoPoint(iLat,iLon));

			} catch (Exception e) {
				m_dLontitude = 0;
				m_dLatitude = 0;
				Log.e(TAG, "定位失败，未能获取到当前点经纬度。。。");
			}

		}
	};
	/**
	 * 定位次数
	 */
	private int m_iLocationCount = 0;
	/**
	 * 定位按钮点击事件
	 */
	private View.OnClickListener locatiOnClickListener = new View.OnClickListener() {

		// A geocoded address is copied straight into the field. Otherwise each press bumps the
		// counter and only the third press restarts the client and, if a reading exists, asks the
		// server for an address: presses 1 and 2 show the failure toast, press 3 tries, and press
		// 4 and later toast again.
		@Override
		public void onClick(View v) {
			if (!"".equals(m_strAddress)) {
				m_addressEditText.setText(m_strAddress);
			}else{
				m_iLocationCount++;
				if (m_iLocationCount == 3) {
					mLocationClient.start();
					if(bdlocation!=null){
						localtion();
					}	
				} else {
					Toast.makeText(CustomerEditActivity.this, "定位失败",
							Toast.LENGTH_LONG).show();
				}
			}

		}
	};
	/**
	 * initView runs first because initData and the lines below read views it binds, while the
	 * customer fields need the bean that initData loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initView();
		initData();
		m_nameEditText.setText(m_customerBean.getUserName());
		m_phoneEditText.setText(m_customerBean.getTelophone());
		m_addressEditText.setText(m_customerBean.getAddress());
		m_strCustomerName = m_customerBean.getUserName();
		m_strPhoneNum = m_customerBean.getTelophone();
		m_customerAttachAdapter = new InfoImageChooseAdapter(this);
		m_customerAttachAdapter.dataNotifyChange(m_attachmentList);
		m_customerAttachView.setAdapter(m_customerAttachAdapter);
		m_customerAttachView.setOnItemClickListener(this);
		((RadioButton) m_typeRadioGroup.getChildAt(Integer.valueOf(m_customerBean.getType()))).setChecked(true);
	}

	/**
	 * Stops every listener started in initView, including the shake sensor, the location client
	 * and the map manager's location updates, before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		m_shakeListener.stop();
		mLocationClient.stop();
		m_mapManager.getLocationManager().removeUpdates(m_locationListener);
		m_mapManager.stop();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		// Inflates the edit layout into mainView, the container provided by BaseActivity.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view = getLayoutInflater().inflate(R.layout.customer_edit, null);
		mainView.addView(view, params);
		m_nameEditText = (EditText) view.findViewById(R.id.editTextCustomerEditName);
		m_phoneEditText = (EditText) view.findViewById(R.id.editTextCustomerEditPhone);
		m_addressEditText = (EditText) view.findViewById(R.id.editTextCustomerEditAddress);
		m_attachButton = (Button) view.findViewById(R.id.buttonCustomerEditAttach);
		m_customerAttachView = (InfoAttachmentGridView) view.findViewById(R.id.imageGridCustomerEditAttach);
		m_typeRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroupCustomerEdit);
		m_typeRadioGroup.setOnCheckedChangeListener(this);
		m_locationImageView = (ImageView) view.findViewById(R.id.imageViewCustomerEditLocation);
		operateAdapter = new AttachmentOperateAdapter(this);
		
		// GPS is enabled, coordinates are requested as bd09ll and caching is off. With a 5000 ms
		// scan span, a new reading reaches MyLocationListener about every five seconds while the
		// client runs.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// 位置提供者设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// 定位的时间间隔
		option.setScanSpan(5000);
		option.disableCache(true);// 禁止启用缓存定位
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		// 注册地图服务
		m_mapManager = new BMapManager(getApplicationContext());
		// The map manager must be initialised before its location manager can take the listener
		// registered just below.
		m_mapManager.init("YOUR_BAIDU_MAP_KEY", null);
		m_locationListener = locationListener;// 注册监听函数
		m_mapManager.getLocationManager().requestLocationUpdates(
				m_locationListener);
		if (null != m_mapManager) {
			m_mapManager.start();
		}
		/**
		 * 初始化摇一摇监听器和震动对象
		 */
		m_vibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		m_shakeListener = new ShakeListener(this);
		// 开启摇一摇监听
		m_shakeListener.start();
		// 注册摇一摇检测事件
		m_shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			// The shake sensor is stopped so one shake cannot fire repeatedly during the 2000 ms
			// delay. After the delay the same logic as the location icon runs, the vibration is
			// cancelled and shake detection is restarted. The isFinishing check keeps views from
			// being touched once the screen is closing.
			@Override
			public void onShake() {
				Log.i(TAG, "检测到摇一摇的震动事件，获取用户当前位置信息。。。。。");
				m_shakeListener.stop();
				startVibrato();
				new Handler().postDelayed(new Runnable() {

					public void run() {
						if (isFinishing()) return;
						if (!"".equals(m_strAddress)) {
							m_addressEditText.setText(m_strAddress);
						} else {
							m_iLocationCount++;
							if (m_iLocationCount == 3) {
								
								mLocationClient.start();
								if(bdlocation!=null){
									localtion();
								}												
							} else {
								Toast.makeText(CustomerEditActivity.this,
										"定位失败", Toast.LENGTH_LONG).show();
							}
						}
						m_vibrator.cancel();
						m_shakeListener.start();
					}
				}, 2000);

			}
		});
		/**
		 * 初始化标题栏的元素
		 */
		setTitleText("客户编辑");
		// Going back always reports RESULT_CANCELED with the name and phone last held in the
		// fields: the originals from onCreate, or the values read at the most recent confirm
		// press.
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("CustomName", m_strCustomerName);
						intent.putExtra("CustomPhone", m_strPhoneNum);
						CustomerEditActivity.this.setResult(Activity.RESULT_CANCELED,intent);
						CustomerEditActivity.this.finish();
					}
				});
		setTitleRightButton("确定", R.drawable.title_rightbutton_selector,
				ensureClickListener);
		// 设置事件监听
		m_attachButton.setOnClickListener(attachClickListener);
		m_locationImageView.setOnClickListener(locatiOnClickListener);
	}

	/**
	 * 控制手机在摇动的时候产生震动感
	 */
	public void startVibrato() {
		// Android reads the first entry as the initial pause, so this waits 500 ms, vibrates 200
		// ms, waits 500 ms and vibrates 200 ms; a repeat index of -1 plays the pattern once.
		m_vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/**
	 * 标题栏的确定点击事件
	 */
	private View.OnClickListener ensureClickListener = new View.OnClickListener() {

		// The name is validated before the phone, so only one toast appears per press. The dialog
		// is modal and not cancelable (last argument false), and it stays up until an upload or
		// save callback dismisses it.
		@Override
		public void onClick(View v) {
			m_strCustomerName = m_nameEditText.getText().toString();
			m_strPhoneNum = m_phoneEditText.getText().toString();
			if (m_strCustomerName == null || "".equals(m_strCustomerName)) {
				Toast.makeText(CustomerEditActivity.this, "客户名称不能为空",
						Toast.LENGTH_LONG).show();
			} else {
				if (m_strPhoneNum == null || "".equals(m_strPhoneNum)) {
					Toast.makeText(CustomerEditActivity.this, "手机号码不能为空",
							Toast.LENGTH_LONG).show();
				}else{
					/**
					 * 初始化Dialog
					 */
					pd = ProgressDialog.show(CustomerEditActivity.this,
							"", "客户修改中，请稍后", true,false);
					// This order matters because updateCustomer reads m_strAttachIds, which is set
					// only by updateAttachment.
					updateAttachment();// 先更新 客户附件信息到附件表
					updateCustomer();// 更新客户信息到客户表
					requestEditCustomerData();					
				}				
			}

		}
	};

	/**
	 * 添加附件按钮点击事件
	 */
	private View.OnClickListener attachClickListener = new View.OnClickListener() {

		// Operate type 1 with request code 1 opens the picker; a result code of 2 carrying a
		// "bean" extra is handled in onActivityResult.
		@Override
		public void onClick(View v) {
			intent = new Intent();
			intent.setClass(CustomerEditActivity.this,
					InfoAttachmentOperateActivity.class);
			intent.putExtra("operateType", 1);
			startActivityForResult(intent, 1);
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Without the "CustomerEditData" extra, m_customerBean stays null; every later step reads
		// it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_customerBean = (CustomerBean) bundle.getSerializable("CustomerEditData");
		}
		m_attachmentDb = new InfoAttachmentDb(getApplicationContext());
		m_attachmentList = m_attachmentDb.selectRecordById(m_customerBean
				.getAttachmentId());
		customerDb = new CustomerDb(this.getApplicationContext());
		customerType = m_customerBean.getType();
		// Empty coordinate strings leave the defaults of 0.0; otherwise they are parsed, so
		// "116.404" gives 116.404.
		if(!"".equals(m_customerBean.getLongitude())){
			m_dLontitude =   Double.valueOf(m_customerBean.getLongitude());
		}
		if(!"".equals(m_customerBean.getLatitude())){
			m_dLatitude =   Double.valueOf(m_customerBean.getLatitude());
		}
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // For the back key the screen finishes with the same cancel result as the title back
        // button; the event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	Intent intent = new Intent();
			intent.putExtra("CustomName", m_strCustomerName);
			intent.putExtra("CustomPhone", m_strPhoneNum);
			CustomerEditActivity.this.setResult(Activity.RESULT_CANCELED,intent);
			CustomerEditActivity.this.finish();
        }  
        return super.onKeyDown(keyCode, event);
    } 

	/**
	 * 处理附件添加和删除页面的返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Added attachments are accepted only when the extension, compared without a dot, is one
		// of the six listed values: "jpg" is added, an empty extension is only logged, and "mp3"
		// shows the unsupported-format toast. Request codes 2 and 4 share handling, where result
		// code 3 removes the entry at "deleteIndex", which defaults to 0.
		switch (requestCode) {
		/*
		 * 请求码为1，表示添加附件返回
		 */
		case 1:
			if (resultCode == 2) {
				InfoAttachmentBean attachmentBean = (InfoAttachmentBean) data
						.getSerializableExtra("bean");
				if (attachmentBean.getFileExt().equals("jpg")
						|| attachmentBean.getFileExt().equals("png")
						|| attachmentBean.getFileExt().equals("xls")
						|| attachmentBean.getFileExt().equals("xlsx")
						|| attachmentBean.getFileExt().equals("doc")
						|| attachmentBean.getFileExt().equals("pdf")) {
					m_attachmentList.add(attachmentBean);
					m_customerAttachAdapter.dataNotifyChange(m_attachmentList);
				} else if ("".equals(attachmentBean.getFileExt())) {
					Log.i(TAG, "选择的文件格式异常");
				} else {
					Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 2:
		case 4:
			if (resultCode == 3) {
				int position = data.getIntExtra("deleteIndex", 0);
				m_attachmentList.remove(position);
				m_customerAttachAdapter.dataNotifyChange(m_attachmentList);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class MyMKSearchListener implements MKSearchListener{

		/**
		 * A null result clears m_strAddress so the next location attempt uses the counter path;
		 * otherwise the geocoded street address is stored for the icon or shake handler to copy
		 * into the field. The other callbacks are required by the interface and do nothing.
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			if (arg0 == null) {
				Log.i(TAG, "没有获取想要的位置");
				m_strAddress = "";
			}else {            	            	
				GeoPoint geoPt = arg0.geoPt; //可获取坐标相关的信息
				m_strAddress = arg0.strAddr; //获取实际的位置信息

			}						
		}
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
	
	/**
	 * Sends the current reading's latitude and longitude to the server's getAddress action and
	 * also overwrites the stored coordinates, so the saved customer gets this position.
	 */
	private void localtion() {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("latitude", bdlocation.getLatitude());
		paraMap.put("longitude", bdlocation.getLongitude());

		doLocationAsyncJsonAction("定位中...", Constants.UrlHead
				+ "client.action.DataReportAction$getAddress", paraMap);
		m_dLontitude = bdlocation.getLongitude();
		m_dLatitude = bdlocation.getLatitude();

		Log.i(TAG, "当前新增客户定位获得的经度为：" + m_dLontitude + "  维度为："
				+ m_dLatitude);
	}
	/**
	 * 百度地图监听类
	 */
	public class MyLocationListener implements BDLocationListener{

		/**
		 * Null readings are ignored. An address lookup is requested only while the address field
		 * is empty, so once a result fills the field, later five-second readings stop triggering
		 * lookups.
		 */
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			bdlocation =location;
			if(m_addressEditText.getText()==null||"".equals(m_addressEditText.getText().toString())){
				localtion();	
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * 远程请求定位地址
	 */
	private void doLocationAsyncJsonAction(String msgWhat, String method,
			HashMap<String, Object> map) {
		// This dialog is cancelable, unlike the confirm dialog, and it replaces the shared pd
		// reference.
		pd = ProgressDialog.show(this, "", msgWhat, true, true);
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, map,
					new ServiceSyncListener() {

						// The payload is read as a JSON array whose first element holds "address".
						// When it prints as "{}" or parsing fails, strValue stays empty and the
						// field is cleared; a parse failure also shows the server message.
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							String strValue = "";
							JSONArray array = (JSONArray) returnObject.getData();
							try {

								if (!"{}".equals(array.toString())) {
									strValue = array.getJSONObject(0).getString(
											"address");
								}
							} catch (JSONException e) {
								MAMessage.ShowMessage(CustomerEditActivity.this,
										"定位失败", returnObject.getMessage());
							}
							m_addressEditText.setText(strValue);
						}						
						public void onError(ActionResponse object) {
							Log.i(TAG, "error" + object.getMessage());
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							MAMessage.ShowMessage(CustomerEditActivity.this,
									"定位失败", object.getMessage());

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 修改客户时对于附件表的维护，表的主要功能是增加和删除附件列表中的附件，最终将附件的主键信息更新到客户表中
	 */
	private void updateAttachment()
	{
		// The list's current rows are deleted and the whole list is saved again, giving a new id
		// string. With an empty list nothing is saved, and m_strAttachIds keeps its prior value,
		// "" on the first confirm.
		m_attachmentDb.deleteAttachments(m_attachmentList);
		if (m_attachmentList != null && !m_attachmentList.isEmpty()) {
			m_strAttachIds = m_attachmentDb.saveInfoAttachment(m_attachmentList);
		}
		Log.i(TAG, "关联附件表的主键为："+m_strAttachIds);
	}
	
	/**
	 * 更新客户表中的客户基本信息和附件信息
	 */
	private void updateCustomer()
	{
		// 24-hour clock, so the list's update_time order holds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strCurrentTime = dateFormat.format(new Date());
		// Reads the attachments back by the new ids and flattens each into "ext,name,appPath;",
		// for example "jpg,photo,p1;pdf,report,p2;". When no rows come back, the attachment text
		// is set to an empty string.
		List<InfoAttachmentBean> customerAttachList = m_attachmentDb.selectRecordById(m_strAttachIds);
		if(customerAttachList.size() >=1)
		{
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<customerAttachList.size();i++){
				String strAttachment = customerAttachList.get(i).getFileExt() + ","+customerAttachList.get(i).getFileName()+ ","+ customerAttachList.get(i).getAppPath();
				sb.append(strAttachment+";");
				
				CustomerAttach customerAttach1 = new CustomerAttach();
				customerAttach1.setFileOriginalName(customerAttachList.get(i).getFileName());
				customerAttach1.setFileExt(customerAttachList.get(i).getFileExt());
				customerAttach1.setFileUrl(customerAttachList.get(i).getLocalPath());
				attachList.add(customerAttach1);				
			}
			m_customerBean.setAttachment(sb.toString());
		}else{
			m_customerBean.setAttachment("");
		}
		m_customerBean.setUpdateTime(strCurrentTime);
		m_customerBean.setAttachmentId(m_strAttachIds);
		m_customerBean.setUserName(m_strCustomerName);
		m_customerBean.setMobile(m_strPhoneNum);
		// The single phone field is written to both the mobile and telephone columns, matching the
		// request built in requestEditCustomerData.
		m_customerBean.setTelophone(m_strPhoneNum);
		m_customerBean.setType(customerType);
		m_customerBean.setLongitude(String.valueOf(m_dLontitude));
		m_customerBean.setLatitude(String.valueOf(m_dLatitude));
		// The local record and the server request both read the address text field.
		m_customerBean.setAddress(m_addressEditText.getText().toString());
		m_customerBean.setPartyId(Constants.partyId);
		
		List<CustomerBean> customerList = new ArrayList<CustomerBean>();
		customerList.add(m_customerBean);
		customerDb.updateCustomer(customerList);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// The operate screen is chosen by extension: jpg or png use type 2 with request 2, "arm"
		// uses type 4 with request 4, and anything else uses type 3 but still request 2. Both
		// request codes lead to the same delete handling.
		infoAttachmentBean = m_attachmentList.get(position);
		intent = new Intent();
		intent.setClass(this, InfoAttachmentOperateActivity.class);
		intent.putExtra("bean", infoAttachmentBean);
		intent.putExtra("fileIndex", position);
		if (infoAttachmentBean.getFileExt().equals("jpg")|| infoAttachmentBean.getFileExt().equals("png")) {
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (infoAttachmentBean.getFileExt().equals("arm")) {
			intent.putExtra("operateType", 4);
			startActivityForResult(intent, 4);
		} else {
			intent.putExtra("operateType", 3);
			startActivityForResult(intent, 2);
		}
	}
	/**
	 * 提交客户修改数据，有附件时先上传附件
	 */
	private void requestEditCustomerData() {

		// The request mirrors the local update, with coordinates sent as strings such as "0.0"
		// when no position was ever found.
		customReq = new SaveCustomReq();
		customReq.setCreateTime(m_customerBean.getCreateTime());
		customReq.setCustomType(customerType);
		customReq.setMobile(m_strPhoneNum);
		customReq.setTelephone(m_strPhoneNum);
		customReq.setUserId(Constants.userId);
		customReq.setUserName(m_strCustomerName);
		customReq.setLongitude(String.valueOf(m_dLontitude));
		customReq.setLatitude(String.valueOf(m_dLatitude));
		customReq.setPartyId(Constants.partyId);
		customReq.setCustomId(m_customerBean.getId());
		customReq.setAddress(m_addressEditText.getText().toString());
		reqJson = new SavaCustomReqJson();
		reqJson.setActionName(Constants.UrlHead + "client.action.CustomAction$saveCustom");// action名称
		reqJson.setParameters(customReq);// 请求参数
		Gson gson = new Gson();
		String strReqAppInfo = gson.toJson(reqJson);
		try {
			// Extensions lose their dots before upload, so ".jpg" becomes "jpg". requestCount and
			// m_attachList are reset, only the first file is opened here, and doUploadAction
			// chains the rest; in this branch the request JSON is rebuilt after upload so it
			// carries the attachment URLs.
			if (m_attachmentList != null && !m_attachmentList.isEmpty()) {
				for(int i =0;i<m_attachmentList.size();i++){
					m_attachmentList.get(i).setFileExt(m_attachmentList.get(i).getFileExt().replace(".", ""));
				}
				requestCount = 0;
				m_attachList.clear();
				InfoAttachmentBean infoAttachmentBean1 = m_attachmentList.get(requestCount);
				File file = new File(infoAttachmentBean1.getAppPath());
				InputStream in = new FileInputStream(file);
				doUploadAction(infoAttachmentBean1.getFileExt(),in,infoAttachmentBean1.getFileName());
			}else{
				doActionRequest(strReqAppInfo);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(CustomerEditActivity.this, "附件文件不存在", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 请求服务器，保存客户信息
	 */
	private void doActionRequest(final String reqJson) {
		try {
			ServerAdaptor.getInstance(this).doPostAction(reqJson,
					new ServiceSyncListener() {

						// Both dialog types are dismissed and shaking stops. The screen then
						// returns RESULT_CANCELED with the edited name and phone, which is the
						// same result code as a plain back press.
						public void onSuccess(ActionResponse returnObject) {
							MAdaptorProgressDialog.dismiss();
							super.onSuccess(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							try {
								JSONObject jsonObject = (JSONObject) returnObject.getData();
								m_shakeListener.stop();
								Intent intent = new Intent();
								intent.putExtra("CustomName", m_strCustomerName);
								intent.putExtra("CustomPhone", m_strPhoneNum);
								CustomerEditActivity.this.setResult(Activity.RESULT_CANCELED,intent);
								CustomerEditActivity.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}					

						public void onError(ActionResponse object) {
							super.onError(object);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(CustomerEditActivity.this, object.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(CustomerEditActivity.this, "客户修改失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 逐个上传附件，全部上传完成后提交客户信息
	 */
	private void doUploadAction(String string,InputStream inputStream,final String name)
	{
		
		ServerAdaptor.getInstance(this).uploadFile(string, "custom_path", inputStream, new ServiceSyncListener(){

			// Each success stores the returned URL on the attachment at requestCount. With three
			// attachments the uploads run at counts 0, 1 and 2; at 2, which equals size - 1, every
			// entry is copied into m_attachList and the customer is submitted. Until then the
			// counter advances and the next file is uploaded from this callback.
			@Override
			public void onSuccess(ActionResponse returnObject) {
				String str = (String) returnObject.getData();
				m_attachmentList.get(requestCount).setFileUrl(str);
				if(requestCount == m_attachmentList.size()-1)
				{
					for(int i=0;i<m_attachmentList.size();i++){
						InfoAttachmentBean bean1 = m_attachmentList.get(i);
						CustomerAttach customerAttach = new CustomerAttach();
						customerAttach.setFileUrl(bean1.getFileUrl());
						customerAttach.setFileOriginalName(bean1.getFileName());
						customerAttach.setFileExt(bean1.getFileExt());
						customerAttach.setFileId(bean1.getFileId());
						m_attachList.add(customerAttach);
					}
					customReq.setAttachmentUrl(m_attachList);
					
					reqJson = new SavaCustomReqJson();
					reqJson.setActionName(Constants.UrlHead + "client.action.CustomAction$saveCustom");// action名称
					reqJson.setParameters(customReq);// 请求参数
					Gson gson = new Gson();
					String strReqAppInfo = gson.toJson(reqJson);
					doActionRequest(strReqAppInfo);
				}else{
					requestCount++;
					try {
						InfoAttachmentBean infoAttachmentBean1 = m_attachmentList.get(requestCount);
						File file = new File(infoAttachmentBean1.getAppPath());
						InputStream in = new FileInputStream(file);
						doUploadAction(infoAttachmentBean1.getFileExt(),in,infoAttachmentBean1.getFileName());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(CustomerEditActivity.this, "附件文件不存在", Toast.LENGTH_SHORT).show();
					}
				}
				super.onSuccess(returnObject);
			}

			// An upload error ends the chain: later attachments are not sent and the customer
			// request is never posted.
			@Override
			public void onError(ActionResponse object) {
				super.onError(object);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(CustomerEditActivity.this, object.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	/**
	 * Maps the checked button's label text to the type codes "0", "1" and "2"; any other label
	 * leaves customerType unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int btnRadioButtonId = group.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(btnRadioButtonId);
		String strBtnRadioText = rb.getText().toString();
		if ("医院客户".equals(strBtnRadioText)) {
			customerType = "0";
		} else if ("商业客户".equals(strBtnRadioText)) {
			customerType = "1";
		} else if ("公共资源".equals(strBtnRadioText)) {
			customerType = "2";
		} 	
	}

}

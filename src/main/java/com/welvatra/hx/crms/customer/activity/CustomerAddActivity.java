/*
 * Lets the user create a customer record from a name, a phone number, a type chosen by radio
 * button, an address filled from location, and optional file attachments. Two location paths run
 * side by side: the location client sends fixes to MyLocationListener, which asks the server to
 * turn coordinates into an address, while the map manager's listener reverse-geocodes through
 * MKSearch into m_strAddress, which a tap on the location icon or a shake then reuses. On send,
 * attachments are uploaded one at a time through doUploadAction, and only after the last one
 * succeeds does doActionRequest post the customer. A server success stores the customer and its
 * attachments in local databases and closes the screen with result 2. The progress dialog field pd
 * is shared by the save flow and the address lookup.
 */
package com.welvatra.hx.crms.customer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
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
import com.welvatra.hx.attachment.service.AttachmentBeanService;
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建客户类
 */
public class CustomerAddActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	/**
	 * Server code for the customer type; "0" matches the hospital option, so a send without
	 * touching the radio group still carries a type.
	 */
	private String customerType = "0";
	private RadioGroup radioGroup ;
	private CustomerBean m_addCustomerBean ;
	private EditText customerNameText;
	private EditText telePhoneText;
	private CustomerDb customerDb ;
	private Button m_attachButton ;
	private String pickPicName ;
	private int attachmentIndex ;
	private AttachmentOperateAdapter operateAdapter;
	/**
	 * Attachments picked for this customer, in display order; the grid adapter, the upload chain
	 * and the add and remove steps in onActivityResult all index into this one list.
	 */
	private ArrayList<InfoAttachmentBean> attachmentList;
	private AttachmentOperateDialog attachmentOperateDialog ;
	private AttachmentBeanService attachBeanService;
	private String createTime ;
	private InfoAttachmentGridView fileChooseGrid;
	private InfoImageChooseAdapter fileChooseAdapter;
	private InfoAttachmentBean infoAttachmentBean;
	private Intent intent ;
	/**
	 * Index into attachmentList of the upload in flight; reset to 0 on each send and advanced only
	 * in the upload success callback.
	 */
	private int requestCount = 0 ;
	/**
	 * Holds whichever progress dialog was shown last, by the save flow or the address lookup, so
	 * each dismiss first checks it is non-null and still showing.
	 */
	private ProgressDialog pd ;
	private InfoAttachmentDb infoAttachmentDb ;
	private SaveCustomReq customReq ;
	private SavaCustomReqJson reqJson;
	private View view ;
	/**
	 * Latest fix from the location client; stays null until the first fix arrives, and the tap and
	 * shake handlers skip the address request while it is null.
	 */
	public BDLocation bdlocation ;
	private EditText m_locationEditText;        //定位到的位置
	private ImageView m_locationImageView;     //位置刷新
	private static final String TAG = "CustomerAddActivity";   //TAG
	public BDLocationListener myListener = new MyLocationListener(); 
	public LocationClient mLocationClient= null ;
	public BMapManager	m_mapManager = null ;
	private String m_strCustomerName = "";
	private String m_strPhoneNum = "";
	/**
	 * Address from the map SDK's reverse geocoding; empty until a lookup succeeds and reset to
	 * empty when a lookup returns no result, which sends the tap and shake handlers down the retry
	 * path.
	 */
	private String m_strAddress = "";
	/**
	 * Coordinates in degrees, written by both location paths; they stay 0 when no fix is known, so
	 * the save request then carries "0.0" for each.
	 */
	private double m_dLontitude = 0;
	private double m_dLatitude = 0;
	/**
	 * Counts tap or shake attempts made while no reverse-geocoded address is known; it is never
	 * reset, so once it reaches 3 every later attempt restarts the client instead of showing the
	 * failure toast.
	 */
	private int m_iLocationCount = 0;
	private List<CustomerAttach> attachList = new ArrayList<CustomerAttach>();;   //附件列表
	/**
	 * Rebuilt from attachmentList after the last upload and sent with the customer request;
	 * cleared at the start of each send so a repeated send does not carry entries twice.
	 */
	private List<CustomerAttach> m_attachList = new ArrayList<CustomerAttach>();; //附件列表
	/**
	 * String returned by the local attachment store; saved on the customer bean to link the
	 * customer to its attachments.
	 */
	private String attachmentIds = "";			//附件IDs
	private ShakeListener m_shakeListener;
	private Vibrator m_vibrator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG , "in onCreate method");
		initView();
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		// Fill-parent params so the inflated form fills the base activity's content area.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		setTitleText("新增客户");
		view = getLayoutInflater().inflate(R.layout.customer_add, null);
		mainView.addView(view, param);
		// The right title button uses this activity as listener, so its clicks arrive in onClick
		// under title_rightBtnSend.
		setTitleRightButtonRight("", R.drawable.send_right_selector, this);
		customerDb = new CustomerDb(this);
		radioGroup = (RadioGroup) findViewById(R.id.customerTypeGroup);
		radioGroup.setOnCheckedChangeListener(this);
		customerNameText = (EditText) findViewById(R.id.customerNameEdit);
		telePhoneText = (EditText) findViewById(R.id.telePhoneEdit);
		m_locationEditText = (EditText)findViewById(R.id.editTextCustomerAddress);  //定位到的位置
		m_locationImageView = (ImageView)findViewById(R.id.imageViewCustomerLocation); //位置刷新
		
		//返回按钮事件
		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CustomerAddActivity.this.finish();
			}
		});
		
		m_locationImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Example: the first and second taps with no address show the failure toast; the
				// third and any later tap restart the location client and, when a fix is held,
				// request the address from the server.
				if(!"".equals(m_strAddress)){
					m_locationEditText.setText(m_strAddress);
				}
				else{
					m_iLocationCount += 1;
					if(m_iLocationCount >= 3){
						mLocationClient.start();
						if(bdlocation != null){
							localtion();
						}
					}
					else{
						Toast.makeText(CustomerAddActivity.this, "定位失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		m_addCustomerBean = new CustomerBean();
		
		// 附件上传相关声明及初始化
		infoAttachmentDb = new InfoAttachmentDb(this);
		attachBeanService = new AttachmentBeanService(this);
		attachmentList = new ArrayList<InfoAttachmentBean>();
		m_attachButton = (Button) findViewById(R.id.buttonCustomerAttach);
		// The attach button also routes through onClick, which opens the picker under request code
		// 1.
		m_attachButton.setOnClickListener(this);
		operateAdapter = new AttachmentOperateAdapter(this);
		
		fileChooseGrid = (InfoAttachmentGridView) findViewById(R.id.imageGridCustomer);
		fileChooseAdapter = new InfoImageChooseAdapter(this);
		
		// Grid taps reach onItemClick with the position of the attachment in attachmentList.
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);
		
		//定位SDK启动
		mLocationClient = new LocationClient(getApplicationContext());
		// 为LocationClient实例声明一个定位监听函数
		mLocationClient.registerLocationListener(myListener);     
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// 设置坐标类型
		option.setAddrType("all");
		// Results come back in Baidu's bd09ll coordinate system as latitude and longitude in
		// degrees.
		option.setCoorType("bd09ll");
		// A scan span of 5000 ms makes the client report a fix about every five seconds, so
		// MyLocationListener runs repeatedly while the screen is open.
		option.setScanSpan(5000);
		//不缓存Gps的位置信息
		option.disableCache(true);
		// 设置定位参数
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		//定位得到的经纬度
		m_mapManager = new BMapManager(getApplicationContext());
		// The map manager is initialised before its location manager is asked for updates and
		// before the location callback binds MKSearch to it.
		m_mapManager.init("YOUR_BAIDU_MAP_KEY", null);
		// locationListener is a field initialiser, so it already exists here; the copy in
		// m_locationListener is what gets registered.
		m_locationListener = locationListener;
		m_mapManager.getLocationManager().requestLocationUpdates(m_locationListener);
        // m_mapManager was assigned just above, so this check always passes.
        if (m_mapManager != null) {
            m_mapManager.start();
        }
        
        //震动监听
		m_vibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
	    m_shakeListener = new ShakeListener(this);
	    m_shakeListener.start();
	    m_shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
	         public void onShake() {
	        	 Log.i(TAG, "检测到摇一摇的震动事件，获取用户当前位置信息。。。。。");
	        	 // Listening stops during the vibration and delay so a second shake cannot queue
	        	 // another lookup; it resumes at the end of the delayed task.
	        	 m_shakeListener.stop();
	        	 startVibrato();
	        	 Handler handler = new Handler();
	        	 // The 1400 ms vibration pattern ends inside this 2000 ms delay, so the address
	        	 // step runs after the buzz.
	        	 handler.postDelayed(new Runnable() {
	        		 @Override
	        		 public void run() {
	        			 	// The task may fire after the screen has begun closing; returning
	        			 	// early keeps it from touching views or restarting the shake listener
	        			 	// then.
	        			 	if(isFinishing()) return;
	        			 	// Same address-or-retry logic as the location icon tap, sharing
	        			 	// m_iLocationCount, so taps and shakes count toward the same threshold
	        			 	// of 3.
	        			 	if(!"".equals(m_strAddress)){
	        					m_locationEditText.setText(m_strAddress);
	        				}
	        				else{
	        					m_iLocationCount += 1;
	        					if(m_iLocationCount >= 3){
	        						mLocationClient.start();
	        						if(bdlocation != null){
	        							localtion();
	        						}
	        					}
	        					else{
	        						Toast.makeText(CustomerAddActivity.this, "定位失败", Toast.LENGTH_LONG).show();
	        					}
	        				}
	        				//取消震动服务
	        				 m_vibrator.cancel();
	        				 m_shakeListener.start();
	        		 }
	        	 }, 2000);
	         }
	    });
	}
	
	//开始震动
	public void startVibrato(){
      // Pattern values alternate off and on times, starting with a delay: wait 500 ms, vibrate 200
      // ms, wait 500 ms, vibrate 200 ms, 1400 ms in all.
      m_vibrator.vibrate( new long[]{500,200,500,200}, -1);   //第一个｛｝里面是节奏数组， 第二个参数是重复次数，-1为不重复，0为一直震动
	}
	
	@Override
	protected void onDestroy() {
		// Stops the three services started in initView so sensor, location and map callbacks do
		// not reach a destroyed activity.
		m_shakeListener.stop();
		mLocationClient.stop();
		m_mapManager.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.buttonCustomerAttach:
				//选择附件
				intent = new Intent();
				intent.setClass(this, InfoAttachmentOperateActivity.class);
				intent.putExtra("operateType", 1);
				// Request code 1 with operateType 1 is the pick flow; onActivityResult adds a new
				// attachment only for code 1 with result 2.
				startActivityForResult(intent, 1);
				break;
			case R.id.title_leftBtn:
			    m_shakeListener.stop();
				finish();
				break;
			case R.id.title_rightBtnSend:
				m_strCustomerName = customerNameText.getText().toString();
				m_strPhoneNum = telePhoneText.getText().toString();
				// Both fields must be non-empty; text of spaces alone passes this check.
				if(m_strCustomerName == null || "".equals(m_strCustomerName)){
					Toast.makeText(this, "客户名称不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if(m_strPhoneNum == null || "".equals(m_strPhoneNum)){
					Toast.makeText(this, "联系号码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// One timestamp serves as create time in the request and as both create and update
				// time on the local bean after the server accepts.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				createTime = sdf.format(new Date());
				customReq = new SaveCustomReq();
				customReq.setCreateTime(createTime);
				customReq.setCustomType(customerType);
				customReq.setMobile(m_strPhoneNum);
				// The single phone field fills both mobile and telephone.
				customReq.setTelephone(m_strPhoneNum);
				customReq.setUserId(Constants.userId);
				customReq.setUserName(m_strCustomerName);
				customReq.setLongitude(String.valueOf(m_dLontitude));
				customReq.setLatitude(String.valueOf(m_dLatitude));
				customReq.setPartyId(Constants.partyId);
				// The address is read from the edit box, so text the user typed there replaces any
				// located address.
				customReq.setAddress(m_locationEditText.getText().toString());
				
				reqJson = new SavaCustomReqJson();
				// The action name is the shared URL prefix plus the server action and method;
				// doUploadAction rebuilds the same request once the files are attached.
				reqJson.setActionName(Constants.UrlHead + "client.action.CustomAction$saveCustom");
				reqJson.setParameters(customReq);
				
				Gson gson = new Gson();
				String strReqAppInfo = gson.toJson(reqJson);
				// Not cancellable, so the user cannot dismiss it while uploads and the save are in
				// flight; the error paths dismiss it.
				pd = ProgressDialog.show(this, "", "客户添加中，请稍后", true, false);
			    try {
			    	// Without attachments the customer is posted right away; otherwise the post
			    	// waits until the upload chain finishes.
			    	if(attachmentList == null || attachmentList.isEmpty()){
			    		//如果没有附件则没有后续的请求
						doActionRequest(strReqAppInfo);
			    	}
			    	else{
			    		// Strips dots from extensions before upload, e.g. ".jpg" becomes "jpg"; a
			    		// second pass finds no dot and changes nothing.
			    		for(int i = 0; i < attachmentList.size(); i++){
			    			attachmentList.get(i).setFileExt(attachmentList.get(i).getFileExt().replace(".", ""));
			    		}
						requestCount = 0;
						m_attachList.clear();
						// Starts the chain at index 0; each later file is opened in the upload
						// success callback.
						InfoAttachmentBean bean = attachmentList.get(requestCount);
						File file = new File(bean.getAppPath());
						InputStream inStream = new FileInputStream(file);
						doUploadAction(bean.getFileExt(), inStream, bean.getFileName()); //调用附件上传流程
			    	}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(CustomerAddActivity.this, "附件文件不存在", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		// Base handling runs for every click except the two validation failures, which return
		// first.
		super.onClick(v);
	}
	
	
	/**
	 * 文件上传
	 * @param inStream 文件流
	 */
	private void doUploadAction(String fileType, InputStream inStream, String name) {
		ServerAdaptor.getInstance(this).uploadFile(fileType, "custom_path", inStream,
				new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						// The server's returned path is stored on the bean so the final pass can
						// copy it into the request.
						String serverImagePath = (String) returnObject.getData();
						attachmentList.get(requestCount).setFileUrl(serverImagePath);
						if (requestCount == attachmentList.size() - 1) {
							for(int i = 0; i < attachmentList.size(); i++){
								InfoAttachmentBean bean = attachmentList.get(i);
								CustomerAttach customerAttach = new CustomerAttach();
								customerAttach.setFileUrl(bean.getFileUrl());
								customerAttach.setFileOriginalName(bean.getFileName());
								customerAttach.setFileExt(bean.getFileExt());
								customerAttach.setFileId(bean.getFileId());
								m_attachList.add(customerAttach);
							}
							//客户附件都上传完后，再将客户信息上传
							customReq.setAttachmentUrl(m_attachList);
							reqJson = new SavaCustomReqJson();
							reqJson.setActionName(Constants.UrlHead + "client.action.CustomAction$saveCustom");
							reqJson.setParameters(customReq);
							
							Gson gson = new Gson();
							String strReqAppInfo = gson.toJson(reqJson);
						   doActionRequest(strReqAppInfo);
						} else {
							requestCount++;
							try {
								InfoAttachmentBean bean = attachmentList.get(requestCount);
								File file = new File(bean.getAppPath());
								InputStream inStream = new FileInputStream(file);
								doUploadAction(bean.getFileExt(), inStream, bean.getFileName()); //调用附件上传流程
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								Toast.makeText(CustomerAddActivity.this, "附件文件不存在", Toast.LENGTH_SHORT).show();
							}
						}
						super.onSuccess(returnObject);
					}
					@Override
					public void onError(ActionResponse returnObject) {
						super.onError(returnObject);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}

				});
	}

	/**
	 * 选择客户类型请求
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the checked button's label rather than checkedId, so the mapping depends on
		// displayed text: hospital customer gives "0", commercial customer "1", public resource
		// "2"; any other label leaves customerType unchanged.
		int radioButtonId = group.getCheckedRadioButtonId();
		RadioButton radioButton = (RadioButton) findViewById(radioButtonId);
		String strRadioButtonText = radioButton.getText().toString();
		if ("医院客户".equals(strRadioButtonText)) {
			customerType = "0";
		} else if ("商业客户".equals(strRadioButtonText)) {
			customerType = "1";
		} else if ("公共资源".equals(strRadioButtonText)) {
			customerType = "2";
		}
	}
	
	/**
	 * 与服务器端交互相关函数
	 * @param reqJson
	 */
	private void doActionRequest(String reqJson) {
		try {
			ServerAdaptor.getInstance(this).doPostAction(reqJson,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							MAdaptorProgressDialog.dismiss();
							super.onSuccess(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							try {
								// The reply data is a JSON object whose "customId" becomes the
								// server id on the local bean; a missing key throws JSONException,
								// which skips the local save and leaves the screen open.
								JSONObject resData = (JSONObject) returnObject.getData();
								m_addCustomerBean.setId(resData.getString("customId"));
								// A random UUID without its four dashes, a 32-character hex
								// string, serves as the local primary key, separate from the
								// server id.
								String key = UUID.randomUUID().toString().replace("-","");
								m_addCustomerBean.setPrimaryId(key);
								// Saves the attachment beans locally and keeps the returned string
								// as the customer's link to them.
								attachmentIds = infoAttachmentDb.saveInfoAttachment(attachmentList);
								m_addCustomerBean.setAttachmentId(attachmentIds);
							    m_addCustomerBean.setCreateTime(createTime);
							    m_addCustomerBean.setUserName(m_strCustomerName);
							    m_addCustomerBean.setMobile(m_strPhoneNum);
							    m_addCustomerBean.setUpdateTime(createTime);
							    m_addCustomerBean.setTelophone(m_strPhoneNum);
							    m_addCustomerBean.setCreateUserId(Constants.userId);
							    m_addCustomerBean.setType(customerType);
							    m_addCustomerBean.setLongitude(String.valueOf(m_dLontitude));
							    m_addCustomerBean.setLatitude(String.valueOf(m_dLatitude));
							    m_addCustomerBean.setPartyId(Constants.partyId);
							    m_addCustomerBean.setAddress(m_locationEditText.getText().toString());
							    
							    List<CustomerBean> customerList = new ArrayList<CustomerBean>();
							    customerList.add(m_addCustomerBean);
							    customerDb.saveCustomer(customerList);
							    // Result 2 tells the calling screen a customer was added.
							    setResult(2);
							    //停止摇一摇监听
							    m_shakeListener.stop();
							    Toast.makeText(CustomerAddActivity.this, "客户添加成功",Toast.LENGTH_SHORT).show();
							    finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							//停止摇一摇监听
							m_shakeListener.stop();
							Toast.makeText(CustomerAddActivity.this, returnObject.getMessage(),Toast.LENGTH_SHORT).show();
							finish();
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(CustomerAddActivity.this, "客户添加失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	//定位得到的位置等信息
    private LocationListener  m_locationListener = null;
    
    //地图定位回调，根据经纬度反查地址
    private LocationListener locationListener = new LocationListener() {
		// Map SDK fix callback: stores the coordinates, converts them to integer microdegrees and
		// starts a reverse geocode whose result arrives in MyMKSearchListener.onGetAddrResult.
		@Override
		public void onLocationChanged(Location location) {
			try{  
				m_dLontitude = location.getLongitude();
				m_dLatitude = location.getLatitude();
				
				// Example: 116.404 degrees times 1E6 gives 116404000, within int range since
				// longitudes stay within 180000000.
				int iLongitude = (int)(location.getLongitude() * 1E6);
				int iLatitude = (int)(location.getLatitude() * 1E6);
				
		    	MKSearch search = new MKSearch();
		        search.init(m_mapManager, new MyMKSearchListener());
		        //根据经纬度获取当前的位置信息
		        search.reverseGeocode(new GeoPoint(iLatitude, iLongitude));
			}catch(Exception e){
				m_dLontitude = 0;
				m_dLatitude = 0;
				Log.e(TAG, "定位失败，未能获取到当前点经纬度。。。");
			}
		}
	};
	
	//定位服务接口
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null !=location ) {
				bdlocation = location;
				if(m_locationEditText.getText() == null || "".equals(m_locationEditText.getText().toString())){
					localtion();
				}
			}
		}
		@Override
		public void onReceivePoi(BDLocation location) {}
	}
	
	
	/**
	 * Only the reverse-geocode callback does work; the others are empty, as reverseGeocode is the
	 * only search this activity starts.
	 */
	class MyMKSearchListener implements MKSearchListener{
        /**
         * 根据经纬度搜索地址信息结果
         * @param result 搜索结果
         * @param iError 错误号（0表示正确返回）
         */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// A null result clears the address so the next tap or shake takes the retry path
			// instead of showing stale text.
			if (result == null) {
				Log.i(TAG, "没有获取想要的位置");
				m_strAddress = "";
                return;
            }
            GeoPoint geoPt = result.geoPt;
            // The address is only stored here; it reaches the edit box when the user taps the
            // location icon or shakes.
            m_strAddress = result.strAddr;
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {}
		
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {}
		
		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {}
		
		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {}
		
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {}
		
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {}
	}
	
	/* 
	 *定位到的地址请求 
	 */  
	private void localtion(){
		// Callers check bdlocation for null first. The fix's coordinates go to the server's
		// address action, and are then copied into the fields used by the save request without
		// waiting for the reply.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("latitude", bdlocation.getLatitude());
		requestMap.put("longitude", bdlocation.getLongitude());
		doLocationAsyncJsonAction("定位中...",Constants.UrlHead + "client.action.DataReportAction$getAddress",requestMap);
		m_dLontitude = bdlocation.getLongitude();
		m_dLatitude = bdlocation.getLatitude();
		Log.i(TAG, "当前新增客户定位获得的经度为：" + m_dLontitude + "  维度为：" + m_dLatitude);
	}
	
	private void doLocationAsyncJsonAction(String msgWhat,String method,HashMap<String, Object> map) {
		// Cancellable, unlike the save dialog, and it replaces the dialog held in pd.
		pd = ProgressDialog.show(this, "", msgWhat, true, true);
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, map,new ServiceSyncListener(){
				@Override
				public void onSuccess(ActionResponse returnObject) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					String address = "";
					// The reply data is cast to a JSON array; a "{}" string leaves the address
					// empty, otherwise the first element's "address" is used. An empty array makes
					// getJSONObject(0) throw, which shows the failure message.
					JSONArray json = (JSONArray)returnObject.getData();
					try {
						if(!"{}".equals(json.toString())){
							address = json.getJSONObject(0).getString("address");
						}
					} catch (JSONException e) {
						MAMessage.ShowMessage(CustomerAddActivity.this, "定位失败", returnObject.getMessage());
					}
					// Runs after both paths, so a failed parse writes an empty address into the
					// box.
					m_locationEditText.setText(address);
				}
				
				// 操作失败执行方法
				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error"+returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					MAMessage.ShowMessage(CustomerAddActivity.this, "定位失败", returnObject.getMessage());
				}
			});
		} catch (Exception e) {
			// Exceptions thrown before the request is sent are only printed; the dialog is
			// cancellable, so the user can dismiss it.
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取真实路径
	 * @param uri
	 * @return
	 */
	private String getRealPath(Uri uri) {
		String filePath = null;
		Uri filePathUri = uri;
		if (uri != null) {
			String scheme = uri.getScheme().toString();
			if (scheme.compareTo("content") == 0) {
				Cursor cursor = getContentResolver().query(filePathUri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow("_data");
					filePath = cursor.getString(column_index);
					cursor.close();
				}
			} else if (scheme.compareTo("file") == 0) {
				filePath = filePathUri.toString().replace("file://", "");
			}
		}
		return filePath;
	}
	
	//附件列表点击每一项对应的事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes attachmentList directly, so the grid adapter must show the list in the
		// same order.
		infoAttachmentBean = attachmentList.get(position);
		intent = new Intent();
		intent.setClass(this, InfoAttachmentOperateActivity.class);
		intent.putExtra("bean", infoAttachmentBean);
		intent.putExtra("fileIndex", position);
		String strFileType = infoAttachmentBean.getFileExt();
		// Viewable types open with operateType 2 under request code 2, "arm" files with
		// operateType 4 under code 4, and anything else with operateType 3 under code 2; either
		// code with result 3 means delete in onActivityResult.
		if (strFileType.equals("jpg") || strFileType.equals("png") || strFileType.equals("pdf") || strFileType.equals("xls") || strFileType.equals("xlsx") || strFileType.equals("doc")) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 from the picker carries the chosen bean; only the six listed extensions are
		// added, an unlisted non-empty extension shows a toast, and an empty one is only logged.
		if (requestCode == 1 && resultCode == 2) {
			InfoAttachmentBean attachmentBean = (InfoAttachmentBean) data.getSerializableExtra("bean");
			if (attachmentBean.getFileExt().equals("jpg") || attachmentBean.getFileExt().equals("png") || attachmentBean.getFileExt().equals("xls") || attachmentBean.getFileExt().equals("xlsx") || attachmentBean.getFileExt().equals("doc") || attachmentBean.getFileExt().equals("pdf")) {
				attachmentList.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentList);
			} else if(!"".equals(attachmentBean.getFileExt())){
				Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();				
			} else{
				Log.i(TAG, "选择的文件格式异常");
			}
		}
		if ((requestCode == 2 || requestCode == 4) && resultCode == 3) {
		    // 移除所选附件
			int index = data.getIntExtra("deleteIndex", 0);
			attachmentList.remove(index);
			fileChooseAdapter.dataNotifyChange(attachmentList);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

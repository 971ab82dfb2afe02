/*
 * Collects a data report (title, address, content, report type and attachments), sends it to the
 * server, and stores a local copy marked either sent or unsent. On submit, attachments are
 * uploaded one at a time by doUploadAction, with requestCount as the shared cursor, and the report
 * itself is then posted by doAsyncJsonAction. Both outcomes end in the Handler built in onCreate,
 * which writes the local records and closes the screen. The address field has two sources:
 * location-client fixes trigger a server address lookup through localtion, while the map manager's
 * listener reverse-geocodes on the device into m_strAddress, which a shake or a tap on the field
 * copies in. Attachments arrive in onActivityResult under request codes 0 (camera), 1 (gallery)
 * and 2 (document), are copied or compressed under Constants.SAVE_IMAGE_PATH, and are listed in
 * the grid.
 */
package com.welvatra.hx.data.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.welvatra.hx.application.bean.UnSendBean;
import com.welvatra.hx.application.service.UnSendDb;
import com.welvatra.hx.attachment.adapter.AttachmentChooseAdapter;
import com.welvatra.hx.attachment.adapter.AttachmentOperateAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.bean.AttachmentOperateTypeBean;
import com.welvatra.hx.attachment.download.AttachmentDownload;
import com.welvatra.hx.attachment.service.AttachmentBeanService;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.attachment.view.AttachmentOperateDialog;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ImageCompressUtil;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.customer.view.PopMenu;
import com.welvatra.hx.crms.visit.bean.UploadTypeBean;
import com.welvatra.hx.data.adapter.DataSpinnerAdapter;
import com.welvatra.hx.data.bean.DataUploadBean;
import com.welvatra.hx.data.db.DataUploadDb;
import com.welvatra.hx.notice.listener.ShakeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUploadActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String SM_TAG = "InfoWriteActivity";

	private EditText dataTitleText;
	private EditText dataAddressText;
	private EditText dataContentText;

	private AttachmentChooseAdapter fileChooseAdapter;
	private AttachmentGridView fileChooseGrid;

	private Button attachmentChooseBtn;
	private ArrayList<AttachmentBean> attachmentList;

	private AttachmentOperateAdapter operateAdapter;
	private AttachmentOperateDialog attachmentOperateDialog;

	private Intent intent;
	private Handler handler;
	private ProgressDialog pd;
	/**
	 * Grid position of the attachment last tapped; onItemClick sets it before opening the operate
	 * dialog, and attachOptionClick reads it to delete or open that same attachment.
	 */
	private int attachmentIndex;
	/**
	 * Time-stamped ".jpg" name picked just before the camera starts; request code 0 rebuilds the
	 * photo path as SAVE_IMAGE_PATH plus this name, so it must be set before that result returns.
	 */
	private String pickPicName;

	private AttachmentBeanService dataAttachmentDb;
	private DataUploadDb dataUploadDb;
	private UnSendDb unSendDb;

	private SharedPreferences sf;

	/**
	 * Request body built on submit; the upload chain adds "attachments" to it, and the Handler
	 * copies title, content, address and complainTypeId from it into the local records.
	 */
	private HashMap<String, Object> requestMap;
	/**
	 * Index of the attachment being uploaded; starts at 0 and is raised only in doUploadAction's
	 * success path, until it reaches the last index of attachmentList.
	 */
	private int requestCount = 0;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Latest fix from the location client; localtion reads its latitude and longitude, so it must
	 * be non-null when that method runs.
	 */
	public BDLocation bdlocation;
	private ShakeListener m_shakeListener;
	private Vibrator m_vibrator;
	public BMapManager m_mapManager = null;
	private LocationListener m_locationListener;
	private double m_dLontitude = 0;
	private double m_dLatitude = 0;
	/**
	 * Address from the map manager's reverse geocode; the shake handler and the address tap treat
	 * an empty string as a failed location.
	 */
	private String m_strAddress = "";
	/**
	 * Counts address taps and shakes that found no address; once the address tap has raised it to
	 * 3 or more, it restarts the location client instead of only showing a toast.
	 */
	private int m_iLocationCount = 0;

	private ImageView uploadDoPhoto;
	private ImageView uploadPhoto;
	private ImageView uploadFile;
	private Button m_uploadButton;
	private EditText m_uploadTypeEditText;
	private RelativeLayout m_uploadSortLayout;
	private ImageView m_uploadSortImageView;
	private PopMenu m_typePopMenu;
	private String[] m_uploadType;
	private List<UploadTypeBean> m_uploadList;

	private String m_strPhotoPath = "";

	/**
	 * Id of the report type chosen in the spinner; submit refuses to send while it is empty.
	 */
	private String m_strUploadTypeId = "";
	private ImageView localtionBtn;

	private String chooseSpinnerString = "";
	private String chooseSpinnerId = "";

	private List<UploadTypeBean> uploadTypeList;
	private Spinner spinner;
	private DataSpinnerAdapter spinnerAdapter;

	/**
	 * Builds the views and location sources first, so that the Handler and shake listener set up
	 * below can use fields initViews created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(SM_TAG, "in onCreate method");

		initViews();

		// Finishes a submission: what 0 means the server accepted the report, what 1 means an
		// attachment upload or the report post failed. Both cases save the attachments first
		// (saveAttachmentList returns the id string stored on the bean), then build the
		// DataUploadBean from requestMap, persist it and close the screen. It reads requestMap, so
		// it can only run after submit has filled it.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String resObj = msg.getData().getString("resobj");

				String attachmentIds = "";

				if (attachmentList != null && !attachmentList.isEmpty()) {
					attachmentIds = dataAttachmentDb.saveAttachmentList(attachmentList);
				}

				List<DataUploadBean> list = new ArrayList<DataUploadBean>();
				DataUploadBean bean = new DataUploadBean();
				bean.setAddress((String) requestMap.get("address"));
				bean.setProcessType("0");
				bean.setAttachmentId(attachmentIds);
				bean.setContent((String) requestMap.get("content"));
				// "1" marks the report as sent; the failure branch overrides it with "0" before
				// saving.
				bean.setSendState(String.valueOf(1));
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				bean.setSendTime(formatter.format(new Date()));
				bean.setTitle((String) requestMap.get("title"));
				bean.setUserId(String.valueOf(Constants.userId));
				bean.setAttachmentBeans(attachmentList);

				switch (msg.what) {
				case 0:
					JSONObject jsonObject = null;

					// The server's reply is parsed for dataReportId; if parsing fails the record
					// is still saved, only without that id.
					if (!"{}".equals(resObj) || resObj != null) {
						try {
							jsonObject = new JSONObject(resObj);
							bean.setDataReportId(jsonObject.getString("dataReportId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					list.add(bean);
					dataUploadDb.saveData(list);

					finish();

					break;
				case 1:
					// db in unsend;
					bean.setSendState(String.valueOf(0));
					list.add(bean);

					// saveData returns the primary key of the stored row, which the UnSendBean
					// carries together with the table name so the unsent entry can be matched to
					// its report.
					String msgPrimaryId = dataUploadDb.saveData(list);

					UnSendBean unSendBean = new UnSendBean();
					unSendBean.setMsgId(msgPrimaryId);
					unSendBean.setMsgSendTime(bean.getSendTime());
					unSendBean.setMsgTitle(bean.getTitle());
					unSendBean.setTableName("tb_dataupload");
					unSendBean.setUserId(String.valueOf(Constants.userId));
					unSendBean.setComplainTypeId((String) requestMap.get("complainTypeId"));
					unSendDb.saveUnSendData(unSendBean);

					finish();

					break;
				default:
					break;
				}

				return false;

			}

		});

		m_vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// The listener is stopped on each shake so further shakes during the 2000 ms wait do not
		// queue more callbacks; it is started again at the end of the delayed task.
		m_shakeListener = new ShakeListener(this);
		m_shakeListener.start();
		m_shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				// 检测到摇一摇的震动事件。
				Log.i(SM_TAG, "检测到摇一摇的震动事件，刷新公告列表。。。。。。");

				m_shakeListener.stop();
				startVibrato();

				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The screen may have closed during the two-second delay, in which case
						// its views are left alone and the listener stays stopped.
						if (isFinishing()) return;

						if (!"".equals(m_strAddress)) {
							dataAddressText.setText(m_strAddress);
						} else {
							m_iLocationCount++;
							Toast.makeText(DataUploadActivity.this, "定位失败", Toast.LENGTH_LONG).show();
						}

						m_vibrator.cancel();
						m_shakeListener.start();
					}
				}, 2000);
			}
		});

	}

	public void startVibrato() {
		// In this pattern the first value is the delay before vibrating and the rest alternate on
		// and off: wait 500 ms, buzz 200 ms, pause 500 ms, buzz 200 ms; -1 plays it once with no
		// repeat.
		m_vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);

	}

	/**
	 * Stops the location client so its 5-second fixes end with the screen. This needs
	 * mLocationClient, which initViews creates, so finish must not run before initViews.
	 */
	public void finish() {
		mLocationClient.stop();
		super.finish();
	}

	/**
	 * Inflates the form into BaseActivity's mainView, wires click listeners, starts both location
	 * sources, sets up the title bar, creates the database helpers and fills the type spinner from
	 * Constants.UPLOAD_TYPE_LIST.
	 */
	@SuppressLint("CutPasteId")
	private void initViews() {
		intent = this.getIntent();

		View writeInfoView = this.getLayoutInflater().inflate(R.layout.data_upload, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.addView(writeInfoView, params);

		dataTitleText = (EditText) this.findViewById(R.id.dataTitleText);
		dataAddressText = (EditText) this.findViewById(R.id.dataAddressText);

		dataAddressText.setOnClickListener(this);
		dataContentText = (EditText) this.findViewById(R.id.dataContentText);

		fileChooseGrid = (AttachmentGridView) this.findViewById(R.id.imageChooseGrid);
		fileChooseAdapter = new AttachmentChooseAdapter(DataUploadActivity.this);
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);

		operateAdapter = new AttachmentOperateAdapter(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// GPS on, full address data, bd09ll coordinates, a fix every 5000 ms and no cache; each
		// fix is delivered to MyLocationListener.onReceiveLocation.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		m_mapManager = new BMapManager(getApplicationContext());
		// The manager is initialised, the listener is registered and then the manager is started;
		// fixes reach locationListener, which resolves them into m_strAddress.
		m_mapManager.init("YOUR_BAIDU_MAP_KEY", null);
		// 注册定位事件
		m_locationListener = locationListener;
		m_mapManager.getLocationManager().requestLocationUpdates(m_locationListener);
		if (m_mapManager != null) {
			m_mapManager.start();

		}

		setTitleText("数据上报");

		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		// 提交
		setTitleRightButton(getString(R.string.stringSubmit), 0, this);

		attachmentList = new ArrayList<AttachmentBean>();
		dataAttachmentDb = new AttachmentBeanService(DataUploadActivity.this);
		dataUploadDb = new DataUploadDb(this);
		unSendDb = new UnSendDb(this);

		sf = this.getSharedPreferences("basic_info", MODE_PRIVATE);

		uploadDoPhoto = (ImageView) findViewById(R.id.uploadDoPhoto);
		uploadPhoto = (ImageView) findViewById(R.id.uploadPhoto);
		uploadFile = (ImageView) findViewById(R.id.uploadFile);

		uploadDoPhoto.setOnClickListener(this);
		uploadPhoto.setOnClickListener(this);
		uploadFile.setOnClickListener(this);

		m_uploadSortLayout = (RelativeLayout) findViewById(R.id.relativeLayoutUploadSort);
		m_uploadSortImageView = (ImageView) findViewById(R.id.imageViewUploadSort);

		m_uploadList = Constants.UPLOAD_TYPE_LIST;

		spinner = (Spinner) findViewById(R.id.spinnerUploadType);

		spinnerAdapter = new DataSpinnerAdapter(DataUploadActivity.this, android.R.layout.simple_spinner_item, m_uploadList);

		// The adapter and selection listener are attached only when at least one type exists; with
		// an empty or null list m_strUploadTypeId stays "" and every submit is refused.
		if (m_uploadList != null && m_uploadList.size() >= 1) {
			spinner.setAdapter(spinnerAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Both the name and the id come from the selected UploadTypeBean, so the id
					// sent on submit always matches the displayed type.
					chooseSpinnerString = ((UploadTypeBean) spinner.getSelectedItem()).getTypeName();
					m_strUploadTypeId = ((UploadTypeBean) spinner.getSelectedItem()).getId();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Stops the shake sensor, unregisters the map listener before stopping and destroying the map
	 * manager, then hands off to the base class.
	 */
	@Override
	protected void onDestroy() {
		m_shakeListener.stop();
		if (m_mapManager != null) {
			m_mapManager.getLocationManager().removeUpdates(m_locationListener);
			m_mapManager.stop();
			m_mapManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * One handler for the attachment button, address field, three upload icons and both title
	 * buttons; every branch except a failed submit check ends by passing the click to
	 * BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dataAddAttachmentBtn:
			optionMenuInit(1, getString(R.string.stringAddAttachment), addAttachItemClick);
			break;

		case R.id.dataAddressText:
			if (!"".equals(m_strAddress)) {
				dataAddressText.setText(m_strAddress);
			} else {
				m_iLocationCount++;
				// For the first two failed tries only a toast is shown; from the third try onward
				// the location client is restarted and, if a fix is already held, the server is
				// asked for the address.
				if (m_iLocationCount >= 3) {
					mLocationClient.start();
					if (bdlocation != null) {
						localtion();
					}
				} else {
					Toast.makeText(DataUploadActivity.this, "定位失败", Toast.LENGTH_LONG).show();
				}
				break;
			}

			break;

		case R.id.uploadDoPhoto:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The name is built from the current time, the target folder is created if
				// missing, and EXTRA_OUTPUT makes the camera write the full-size picture to that
				// file; the result returns under request code 0.
				pickPicName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

				File photoFile = new File(Constants.SAVE_IMAGE_PATH);
				if (!photoFile.exists()) {
					photoFile.mkdirs();
				}
				File file = new File(photoFile, pickPicName);
				m_strPhotoPath = file.getAbsolutePath();
				Uri uri = Uri.fromFile(file);
				Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				photoIntent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(photoIntent, 0);
			} else {
				Toast.makeText(this, "请先插入SD卡", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.uploadPhoto:
			Intent tempIntent = new Intent();
			tempIntent.setType("image/*");
			tempIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Gallery pick returns under request code 1.
			startActivityForResult(tempIntent, 1);
			break;
		case R.id.uploadFile:
			try {

				Intent fileIntent = new Intent();
				fileIntent.setType("*/*");
				// EXTRA_MIME_TYPES narrows the generic picker to Word, PDF, PowerPoint and Excel
				// types; if no app can handle the intent, the thrown exception is caught and a
				// toast asks the user to install a tool.
				fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "application/msword", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel" });
				fileIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(fileIntent, 2);

			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.stringInstallTools), Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.title_leftBtnBack:
			m_shakeListener.stop();
			this.finish();
			break;
		// Submit: title, content and report type are checked in that order, and the first empty
		// one shows a toast and returns before the base class sees the click.
		case R.id.title_rightBtn:
			// upload data
			String dataTitleString = dataTitleText.getText().toString();
			String dataAddressString = dataAddressText.getText().toString();
			String dataContentString = dataContentText.getText().toString();

			if (dataTitleString == null || "".equals(dataTitleString)) {
				Toast.makeText(DataUploadActivity.this, "数据上报标题不能为空", Toast.LENGTH_LONG).show();
				return;
			}

			if (dataContentString == null || "".equals(dataContentString)) {
				Toast.makeText(DataUploadActivity.this, "数据上报内容不能为空", Toast.LENGTH_LONG).show();
				return;
			}

			if (m_strUploadTypeId == null || "".equals(m_strUploadTypeId)) {
				Toast.makeText(DataUploadActivity.this, "数据上报类型不能为空", Toast.LENGTH_LONG).show();
				return;
			}

			// attachmentUrl and originalName are sent empty; the "attachments" key is added later
			// only when files were uploaded.
			requestMap = new HashMap<String, Object>();
			requestMap.put("title", dataTitleString);
			requestMap.put("attachmentUrl", "");
			requestMap.put("originalName", "");
			requestMap.put("content", dataContentString);
			requestMap.put("userId", Constants.userId);
			requestMap.put("address", dataAddressString);
			requestMap.put("complainTypeId", m_strUploadTypeId);

			SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			requestMap.put("uploadTime", simpleFormatter.format(new Date()));
			// Notification 11 shows "sending"; every success or error callback below cancels it
			// and posts its own result notification.
			showNotification(11, R.drawable.notificationicon, getString(R.string.stringSending), getString(R.string.stringSending), "");
			try {
				if (attachmentList != null && !attachmentList.isEmpty()) {

					// Dots are removed from each file type, for example ".pdf" becomes "pdf";
					// types set in onActivityResult already have none, so only values containing a
					// dot change.
					for (int i = 0; i < attachmentList.size(); i++) {
						attachmentList.get(i).setFileType(attachmentList.get(i).getFileType().replace(".", ""));
					}

					// The chain starts at requestCount, and this first file is read from its local
					// path, while later files are read from their app paths inside doUploadAction.
					// If the file is missing, the trace is printed, no request is made and the
					// sending notification stays up.
					AttachmentBean bean = attachmentList.get(requestCount);

					File file = new File(bean.getLocalPath());

					InputStream inStream = new FileInputStream(file);

					doUploadAction(bean.getFileType(), inStream, bean.getFileName());
				} else {
					// With no attachments the report is posted directly with no upload step.
					doAsyncJsonAction(Constants.UrlHead + "client.action.DataReportAction$uploadDataReport", requestMap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Builds the operate dialog around the shared operateAdapter; type 1 supplies the
	 * add-attachment choices and type 2 the per-attachment choices. The dialog is kept in a field
	 * so the item listeners can dismiss it.
	 */
	private void optionMenuInit(int type, String title, AdapterView.OnItemClickListener itemClickListener) {
		attachmentOperateDialog = new AttachmentOperateDialog.Builder(this).setTitle(title).setItems(operateAdapter, itemClickListener).create();
		List<AttachmentOperateTypeBean> operateList = attachmentOperateDialog.operateData(type);
		operateAdapter.dataNotifyChange(operateList);
		attachmentOperateDialog.show();
	}

	/**
	 * Sends the current fix's latitude and longitude to the server's getAddress action behind a
	 * progress dialog; the answer is written into the address field by doLocationAsyncJsonAction.
	 */
	private void localtion() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("latitude", bdlocation.getLatitude());
		requestMap.put("longitude", bdlocation.getLongitude());

		doLocationAsyncJsonAction("定位中...", Constants.UrlHead + "client.action.DataReportAction$getAddress", requestMap);
	}

	/**
	 * Actions for a tapped attachment: position 1 removes it and refreshes the grid, position 0
	 * opens it with ACTION_VIEW, downloading it first when its app path is missing. The dialog is
	 * dismissed after either choice.
	 */
	AdapterView.OnItemClickListener attachOptionClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 1) {// 删除
				attachmentList.remove(attachmentIndex);
				fileChooseAdapter.dataNotifyChange(attachmentList);
			} else if (position == 0) {// 下载
				final Intent tempintent = new Intent();

				tempintent.setAction(android.content.Intent.ACTION_VIEW);

				final AttachmentBean bean = attachmentList.get(attachmentIndex);

				// If the file already exists at its app path it is opened directly; otherwise
				// AttachmentDownload fetches the server path into it and the success callback
				// opens it.
				final File file = new File(bean.getAppPath());

				AttachmentDownload downloadFile = new AttachmentDownload(DataUploadActivity.this);
				downloadFile.setFileUrl(bean.getServerPath());
				downloadFile.setFilePath(bean.getAppPath());

				downloadFile.setListener(new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						try {
							// The viewer is chosen from the attachment's intent type; if no app
							// accepts it, a message asks the user to install office software.
							tempintent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
							startActivity(tempintent);
						} catch (Exception e) {
							MAMessage.ShowMessage(DataUploadActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
						}
						super.onSuccess(returnObject);
					}

					@Override
					public void onError(ActionResponse returnObject) {
						super.onError(returnObject);
					}
				});
				if (file.exists()) {
					Log.d(SM_TAG, "file  exist----" + bean.getIntentType());
					tempintent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
					try {
						startActivity(tempintent);
					} catch (Exception e) {
						MAMessage.ShowMessage(DataUploadActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
				} else {
					Log.d(SM_TAG, "file  not exist");
					downloadFile.execute(Constants.SAVE_IMAGE_PATH, bean.getIntentType());
				}
			}
			attachmentOperateDialog.dismiss();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Remembers which attachment was tapped, then opens the type 2 menu titled with its file
		// name.
		attachmentIndex = position;
		optionMenuInit(2, attachmentList.get(position).getFileName(), attachOptionClick);
	}

	/**
	 * Same three sources as the upload icons in onClick, with the same request codes 0, 1 and 2;
	 * the dialog is dismissed first so it does not stay over the launched picker.
	 */
	AdapterView.OnItemClickListener addAttachItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			attachmentOperateDialog.dismiss();
			if (position == 0) {// 拍照

				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					pickPicName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

					File photoFile = new File(Constants.SAVE_IMAGE_PATH);
					if (!photoFile.exists()) {
						photoFile.mkdirs();
					}
					File file = new File(photoFile, pickPicName);
					m_strPhotoPath = file.getAbsolutePath();
					Uri uri = Uri.fromFile(file);
					Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					photoIntent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
					photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(photoIntent, 0);
				} else {
					Toast.makeText(DataUploadActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
				}

			} else if (position == 1) {// 选择图片
				Intent tempIntent = new Intent();
				tempIntent.setType("image/*");
				tempIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(tempIntent, 1);
			} else if (position == 2) {

				try {

					Intent fileIntent = new Intent();
					fileIntent.setType("*/*");
					fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "application/msword", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel" });
					fileIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(fileIntent, 2);

				} catch (Exception e) {
					Toast.makeText(DataUploadActivity.this, getString(R.string.stringInstallTools), Toast.LENGTH_SHORT).show();
				}

			}

		}
	};

	/**
	 * Only RESULT_OK results add an attachment, but the grid is refreshed for every result,
	 * including a cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				try {
					// Two decoding passes: the first reads only the size, the second downsamples
					// with inSampleSize = outHeight / 200, at least 1. For a 3000-pixel-tall photo
					// the factor is 15, and the decoder uses the power of two below it, 8, giving
					// 375 pixels. The smaller image then overwrites the camera file as JPEG at
					// quality 100.
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + pickPicName, options);
					options.inJustDecodeBounds = false;
					int heightTemp = (int) (options.outHeight / (float) (200));
					if (heightTemp <= 0) {
						heightTemp = 1;
					}
					options.inSampleSize = heightTemp;
					Bitmap compImage = BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + pickPicName, options);
					final File file = new File(Constants.SAVE_IMAGE_PATH + pickPicName);
					FileOutputStream fOut = new FileOutputStream(file);
					compImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();

					intent = new Intent();
					AttachmentBean bean = new AttachmentBean();

					// App path and local path point to the same re-encoded file; the type is
					// stored as "jpg" with no dot.
					bean.setAppPath(Constants.SAVE_IMAGE_PATH + pickPicName);
					bean.setLocalPath(Constants.SAVE_IMAGE_PATH + pickPicName);
					bean.setFileSize(String.valueOf(file.length()));
					bean.setFileName(pickPicName);
					bean.setFileType("jpg");
					attachmentList.add(bean);

				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					// A path that cannot be resolved throws, so the catch below skips the pick
					// without adding an attachment.
					String realPath = getRealPath(data.getData());
					if (realPath == null) {
						throw new IOException("no file path for selected image");
					}
					Bitmap realImage = ImageCompressUtil.getimage(realPath);
					// The compressed copy keeps the picked file's name inside SAVE_IMAGE_PATH,
					// while the local path keeps the original location.
					final String appPath = Constants.SAVE_IMAGE_PATH + realPath.substring(realPath.lastIndexOf("/") + 1);

					final File file = new File(appPath);

					FileOutputStream fOut = new FileOutputStream(file);
					realImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();

					intent = new Intent();
					AttachmentBean bean = new AttachmentBean();

					bean.setAppPath(appPath);
					bean.setLocalPath(realPath);
					bean.setFileSize(String.valueOf(file.length()));
					bean.setFileName(realPath.substring(realPath.lastIndexOf("/") + 1));
					// Name and type are split on the last "/" and the last ".", for example
					// "/sdcard/a/photo.png" gives "photo.png" and "png".
					bean.setFileType(realPath.substring(realPath.lastIndexOf(".") + 1));
					attachmentList.add(bean);

				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					if (data != null) {
						Uri file_path = data.getData();
						// The path from getRealPath is already a plain file path and is used as is.
						String realPath = getRealPath(file_path);
						if (realPath == null) {
							throw new IOException("no file path for selected file");
						}
						final File file = new File(realPath);

						AttachmentBean bean = new AttachmentBean();
						bean.setFileSize(String.valueOf(file.length()));
						bean.setFileName(realPath.substring(realPath.lastIndexOf("/") + 1));
						bean.setFileType(realPath.substring(realPath.lastIndexOf(".") + 1));

						String strFileType = bean.getFileType();
						// Only jpg, png, bmp, pdf, xls, xlsx and doc pass, compared with case; any
						// other type shows a toast and leaves the list unchanged.
						if (!strFileType.equals("jpg") && !strFileType.equals("png") && !strFileType.equals("bmp") && !strFileType.equals("pdf")
								&& !strFileType.equals("xls") && !strFileType.equals("xlsx") && !strFileType.equals("doc")) {
							Toast.makeText(DataUploadActivity.this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();

							break;

						} else {

							// Zero-length files and files over 10 * 1024 * 1024 = 10485760 bytes
							// are rejected with a toast.
							if (file.length() == 0) {
								Toast.makeText(DataUploadActivity.this, "当前文件已损坏，无法作为附件", Toast.LENGTH_SHORT).show();
								break;
							}

							if (file.length() > 10 * 1024 * 1024) {
								Toast.makeText(DataUploadActivity.this, "当前文件超过10M，无法作为附件", Toast.LENGTH_SHORT).show();
								break;
							}

							// Image paths are re-compressed into a new file named with millisecond
							// time, and the recorded size becomes that of the compressed copy.
							if (realPath.endsWith(".jpg") || (realPath.endsWith(".png") || realPath.endsWith(".jpeg") || realPath.endsWith(".bmp") || realPath
									.endsWith(".gif"))) {
								SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
								String appPath = Constants.SAVE_IMAGE_PATH + formatter.format(new Date()) + ".jpg";
								Bitmap realImage = ImageCompressUtil.getimage(realPath);
								File appFile = new File(appPath);
								FileOutputStream fOut = new FileOutputStream(appFile);
								realImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
								fOut.flush();
								fOut.close();
								bean.setAppPath(appPath);
								bean.setFileSize(String.valueOf(appFile.length()));
							} else {
								// Other files are copied byte for byte through the content
								// resolver in 1024-byte chunks into a time-named path; the bean
								// keeps the original extension as its file type and the original
								// size.
								SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
								String appPath = Constants.SAVE_IMAGE_PATH + formatter.format(new Date()) + ".jpg";
								File appFile = new File(appPath);
								FileOutputStream fOut = new FileOutputStream(appFile);
								ContentResolver cr = this.getContentResolver();
								InputStream fIn = cr.openInputStream(file_path);

								byte[] readBytes = new byte[1024];
								int readLength = fIn.read(readBytes);
								while (readLength != -1) {
									fOut.write(readBytes, 0, readLength);
									fOut.flush();
									readLength = fIn.read(readBytes);
								}

								fIn.close();
								fOut.flush();
								fOut.close();

								bean.setAppPath(appPath);
							}

							// The local path keeps the picked file's real location, while the app
							// path points at the copy.
							bean.setLocalPath(realPath);
							attachmentList.add(bean);

						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
		fileChooseAdapter.dataNotifyChange(attachmentList);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads one attachment stream under "datareport_path", after storing the name in the shared
	 * Constants.fileName. Uploads run one after another: each success starts the next one, and the
	 * last one posts the report, so only one upload is in flight at a time.
	 */
	private void doUploadAction(String fileType, InputStream inStream, String name) {

		Constants.fileName = name;

		ServerAdaptor.getInstance(DataUploadActivity.this).uploadFile(fileType, "datareport_path", inStream, new ServiceSyncListener() {
			public void onSuccess(ActionResponse returnObject) {
				JSONObject jsonObject = null;
				jsonObject = (JSONObject) returnObject.getData();
				String fileId = "";
				try {
					fileId = jsonObject.getString("fileId");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The returned fileId is stored on the attachment at requestCount; a reply without
				// "fileId" leaves it as "".
				attachmentList.get(requestCount).setFileId(fileId);
				if (requestCount == attachmentList.size() - 1) {
					// Ids are joined in list order: one attachment gives "id", while two give
					// "a,b," with each id followed by a comma.
					StringBuilder imgNames = new StringBuilder();
					StringBuilder imgFileId = new StringBuilder();

					if (attachmentList.size() == 1) {
						for (int i = 0; i < attachmentList.size(); i++) {
							AttachmentBean bean = attachmentList.get(i);
							imgNames.append(bean.getFileName());
							imgFileId.append(bean.getFileId());
						}
					} else {
						for (int i = 0; i < attachmentList.size(); i++) {
							AttachmentBean bean = attachmentList.get(i);
							imgNames.append(bean.getFileName() + ",");
							imgFileId.append(bean.getFileId() + ",");
						}
					}

					requestMap.put("attachments", imgFileId.toString());

					doAsyncJsonAction(Constants.UrlHead + "client.action.DataReportAction$uploadDataReport", requestMap);
				} else {
					requestCount++;

					try {

						// Later attachments are read from their app path, the compressed or copied
						// file made in onActivityResult.
						AttachmentBean bean = attachmentList.get(requestCount);

						File file = new File(bean.getAppPath());

						InputStream inStream = new FileInputStream(file);

						doUploadAction(bean.getFileType(), inStream, bean.getFileName());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
				super.onSuccess(returnObject);
			}

			// A failure on any attachment sends what 1, so the whole report, with every
			// attachment, is saved as unsent, and the notification switches to the error icon.
			@Override
			public void onError(ActionResponse returnObject) {

				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);

				getNotificationManager().cancel(11);

				showNotification(R.drawable.icon_notification_error, getString(R.string.stringUnSuccess) + getString(R.string.unSendMsg), getString(R.string.stringUnSuccess) + getString(R.string.unSendMsg), "");

				super.onError(returnObject);
			}
		});

	}

	/**
	 * Posts the map to the given action. On success the reply text goes to the Handler as "resobj"
	 * with what 0, unless the "isFirstLoginApp" preference, which defaults to true, is still true,
	 * in which case the screen closes without a local record. On error the Handler gets what 1.
	 */
	private void doAsyncJsonAction(String method, HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(DataUploadActivity.this).doAction(1, method, map, new ServiceSyncListener() {

				public void onSuccess(ActionResponse returnObject) {

					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("resobj", returnObject.getData().toString());// 存入数据
					msg.setData(bundle);
					msg.what = 0;

					if (!sf.getBoolean("isFirstLoginApp", true)) {
						handler.sendMessage(msg);
					} else {
						finish();
					}

					getNotificationManager().cancel(11);

					showNotification(R.drawable.icon_notification_success_bar, getString(R.string.stringSuccess), returnObject.getMessage(), "");
				}

				@Override
				public void onError(ActionResponse returnObject) {

					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = returnObject;
					handler.sendMessage(msg);

					getNotificationManager().cancel(11);
					showNotification(R.drawable.icon_notification_error, getString(R.string.stringUnSuccess), returnObject.getMessage(), "");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a cancelable progress dialog, dismissed in either callback, and expects a JSONArray
	 * whose first element holds "address".
	 */
	private void doLocationAsyncJsonAction(String message, String method, HashMap<String, Object> map) {
		pd = ProgressDialog.show(this, "", message, true, true);
		try {
			ServerAdaptor.getInstance(DataUploadActivity.this).doAction(1, method, map, new ServiceSyncListener() {

				public void onSuccess(ActionResponse returnObject) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					JSONArray json = (JSONArray) returnObject.getData();

					String address = "";

					try {

						// An empty array makes getJSONObject(0) throw, so the failure message is
						// shown and the field is set to ""; the field is also cleared whenever no
						// address is read.
						if (!"{}".equals(json.toString())) {
							address = json.getJSONObject(0).getString("address");
						}

					} catch (JSONException e) {
						MAMessage.ShowMessage(DataUploadActivity.this, "定位失败", returnObject.getMessage());
					}

					dataAddressText.setText(address);

				}

				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(SM_TAG, "error" + returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					MAMessage.ShowMessage(DataUploadActivity.this, "定位失败", returnObject.getMessage());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores every fix, and while the address field is empty it asks the server for an address
	 * each time, so with the 5000 ms scan span the lookup repeats until the field has text.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				bdlocation = location;

				if (!"".equals(dataAddressText.getText().toString()) && dataAddressText.getText() != null) {
					return;
				}

				localtion();
			}
		}

		public void onReceivePoi(BDLocation poi) {

		}

	}

	/**
	 * Only the address callback is used: it sets m_strAddress from the reverse-geocode result, or
	 * to "" when the result is null, which the shake and tap handlers read later.
	 */
	class MyMKSearchListener implements MKSearchListener {
		/**
		 * 获取地址信息 MKSearch.reverseGeocode(GeoPoint p)
		 */
		public void onGetAddrResult(MKAddrInfo res, int error) {
			if (res == null) {
				Log.i(SM_TAG, "没有获取想要的位置");
				m_strAddress = "";
			} else {
				GeoPoint geoPt = res.geoPt;

				m_strAddress = res.strAddr;
			}
		}

		// 以下回调不需要，空实现
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetRGCShareUrlResult(String shareUrl, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}
	}

	/**
	 * 获取位置的监听器
	 */
	private LocationListener locationListener = new LocationListener() {

		// 取得经纬度
		@Override
		public void onLocationChanged(Location location) {

			// Each map-manager fix is saved and then converted to integer micro-degrees for
			// GeoPoint, for example 39.915 becomes 39915000. A new MKSearch is made per fix, and
			// its result arrives asynchronously in MyMKSearchListener; any exception resets both
			// coordinates to 0.
			try {
				m_dLontitude = location.getLongitude();
				m_dLatitude = location.getLatitude();
				int iLongitude = (int) (location.getLongitude() * 1E6);
				int iLatitude = (int) (location.getLatitude() * 1E6);
				MKSearch mKSearch = new MKSearch();
				mKSearch.init(m_mapManager, new MyMKSearchListener());
				mKSearch.reverseGeocode(new GeoPoint(iLatitude, iLongitude));
			} catch (Exception e) {
				m_dLontitude = 0;
				m_dLatitude = 0;
				Log.e(SM_TAG, "定位失败，未能获取到当前点经纬度。。。");
			}
		}
	};

	/**
	 * 由Uri取得文件的真实路径
	 */
	private String getRealPath(Uri uri) {
		// "_data"列：用于从数据库中获取文件的真实路径
		Uri filePathUri = uri;
		// A "content" URI is resolved through its "_data" column, and a "file" URI through its
		// path. Any other scheme, a null URI, an empty cursor or a missing column gives null,
		// which the callers in onActivityResult treat as a failed pick.
		String fileName = null;
		if (uri != null) {
			// content://开头的uri
			if (uri.getScheme().toString().compareTo("content") == 0) {
				// 取得文件地址
				String[] filePathColumn = { "_data" };
				Cursor cursor = getContentResolver().query(filePathUri, filePathColumn, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex("_data");
					if (column_index >= 0) {
						fileName = cursor.getString(column_index);
					}
					cursor.close();
				}
			}
			// file:///开头的uri
			else if (filePathUri.getScheme().compareTo("file") == 0) {
				fileName = filePathUri.getPath();
			}
		}
		return fileName;
	}
}

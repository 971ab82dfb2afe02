/*
 * Lists the records held in UnSendDb, newest order as the database returns it, and re-sends the
 * one whose row upload button is pressed. onClick picks the record and dispatches on its table
 * name: GPS records go up as one file upload carrying coordinates, while data reports and diaries
 * first upload each attachment and then submit the record with the list of server paths. Every
 * success callback deletes the unsent row, reloads the list into the adapter and marks the source
 * record as sent in its own store. The attachment fields and counters are shared by whichever
 * report or diary is being sent.
 */
package com.welvatra.hx.application.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.application.adapter.UnSendDataAdapter;
import com.welvatra.hx.application.bean.UnSendBean;
import com.welvatra.hx.application.service.UnSendDb;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.data.bean.DataUploadBean;
import com.welvatra.hx.data.db.DataUploadDb;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;
import com.welvatra.hx.diary.service.DiaryService;
import com.welvatra.hx.gpswork.pojo.GpsWorkBean;
import com.welvatra.hx.gpswork.service.GpsWorkService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 未发送数据展示和上传
 */
public class UnSendDataActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private final static String TAG = "UnSendDataActivity";

	private View view;
	private ListView unSendDataListView;
	private Handler handler;
	private UnSendDataAdapter adapter;

	private List<UnSendBean> unSendList;
	private UnSendDb unSendDb;
	private DataUploadDb drDb;
	private DiaryService diaryService;
	private GpsWorkService gpsWorkDb;
	/**
	 * Attachments of the record being sent; each upload takes one entry, and the final submission
	 * reads every entry's server path from this list.
	 */
	private ArrayList<AttachmentBean> attachmentList;
	/**
	 * Reset to empty per report or diary; report uploads append each server path and a comma in
	 * completion order, so paths p1 then p2 give "p1,p2,".
	 */
	private String imagePath;
	/**
	 * Counts attachment upload successes for the current record. Each upload writes its server
	 * path to the entry it was started for.
	 */
	private int attachmentIndex;
	/** Index of the next attachment to be uploaded. */
	private int attachmentUploadIndex;
	private int selectPosition = 0;
	/**
	 * Set in onClick before any request starts. Each submission takes it when its record is sent,
	 * so its success callback deletes and marks that record.
	 */
	private UnSendBean unSendBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();
		// The callback matches no message codes and returns false, so messages fall through to
		// Handler's own handling.
		handler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				
				}
				return false;
			}
			
		});
	}
	
	private void initViews(){
		// Must exist before queryMessgeOrderByTime below reads the list.
		unSendDb = new UnSendDb(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		view = getLayoutInflater().inflate(R.layout.unsend_data_layout, null);
		mainView.addView(view, param);
		setTitleText("上传助手");
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,this);
		unSendDataListView = (ListView) findViewById(R.id.unSendDataList);
		unSendDataListView.setOnItemClickListener(this);
		// The activity is passed as click listener, so the rows' upload buttons reach onClick.
		adapter = new UnSendDataAdapter(this,this);
		unSendDataListView.setAdapter(adapter);
		// This list is what selectPosition indexes into when a row is uploaded.
		unSendList = unSendDb.queryMessgeOrderByTime();
		adapter.setDataChanged(unSendList);
		gpsWorkDb = new GpsWorkService(this);
		drDb = new DataUploadDb(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only records the position; nothing is sent until the upload button is clicked.
		selectPosition = position;
	}

	/**
	 * Loads the GPS record, builds a request with its coordinates, userId, flag "1" and action
	 * name, and sends it together with the record's image in one gpsUploadFile call. If the image
	 * cannot be opened, the stream stays null and is passed on as it is.
	 */
	public void queryDataById(String id){
		GpsWorkService gpdDb = new GpsWorkService(this);
		GpsWorkBean bean = gpdDb.queryGpsRecordById(id);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("latitude", bean.getLatitude());
		map.put("longitude", bean.getLongitude());
		map.put("userId", Constants.userId);
		map.put("flag", "1");
		map.put("actionName", Constants.UrlHead + "client.action.LbsAction$getClientAddress");
		FileInputStream fileInputStream = null;
		File file = new File(bean.getImagePath());
		try {
			fileInputStream = new FileInputStream(file);
		} catch (Exception e) {
		e.printStackTrace();
		  }
		// Uses the overload without an id, unlike the report and diary paths that show id 11.
		showNotification(R.drawable.notificationicon,
			"数据上传中", "数据上传中", "");
		doAsyncJsonAction(map, "jpg", fileInputStream);
	}
	
	/**
	 * Sends a data report: with attachments, each file is uploaded first and the report is
	 * submitted from the last upload's callback; without, the report goes out at once.
	 */
	public void queryDataReportById(String id){
		imagePath = "";
		// 记录由 DataUploadDb 写入（da_ 列），按同一套列读回
		DataUploadBean bean = drDb.queryDataReportById(id);
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("title", bean.getTitle());
		requestData.put("content", bean.getContent());
		requestData.put("address", bean.getAddress());
		requestData.put("userId", Constants.userId);
		// The complaint type is read from the unsent row, not from the report bean.
		requestData.put("complainTypeId", unSendBean.getComplainTypeId());

		attachmentList = bean.getAttachmentBeans();
		// Reset before the uploads start. With an empty list
		// the report is submitted at once with no attachmentUrl key.
		attachmentIndex = 0;
		attachmentUploadIndex = 0;
		// Id 11 marks the sending notification.
		showNotification(11, R.drawable.notificationicon,
				getString(R.string.stringSending), getString(R.string.stringSending), "");
		if(attachmentList.size() == 0){
			String method = Constants.UrlHead
					+ "client.action.DataReportAction$uploadDataReport";
			// The selected row is passed explicitly so the callback deletes and marks this record.
			doAsyncJsonAction(method, requestData, unSendBean);
		}else{
			// All uploads start here without waiting for one another; their callbacks may finish
			// in any order.
			for (int i = 0; i < attachmentList.size(); i++) {
				File fileTemp = new File(attachmentList.get(i).getAppPath());
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(fileTemp);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				// The extension is the text after the last dot: "photo.jpg" gives "jpg", and a
				// name with no dot gives lastIndexOf -1, so the whole name is used.
				dataUploadAction(fileTemp.getName().substring(
						fileTemp.getName().lastIndexOf(".") + 1,
						fileTemp.getName().length()), fileInputStream,
						requestData);
			}
		}
		
	}
	
	/**
	 * Same pattern as the data report path, but for a work diary, with the journal save action as
	 * the final request.
	 */
	private void queryDiaryById(String id) {
		DiaryService diaryService = new DiaryService(this);
		WorkDiaryBean bean = diaryService.queryDiary(id);
		imagePath = "";
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", bean.getTitle());
		map.put("createTime", bean.getTime());
		map.put("content", bean.getContent());
		map.put("userId", bean.getUserId());
		map.put("address", bean.getAddr());
		// Empty placeholders; attachmentUrl is replaced by the attachment list when files were
		// uploaded.
		map.put("longitude", "");
		map.put("latitude", "");
		map.put("originalName", "");
		map.put("attachmentUrl", "");
		attachmentList = bean.getAttachBeans();
		attachmentIndex = 0;
		attachmentUploadIndex = 0;
		showNotification(11, R.drawable.notificationicon,
				getString(R.string.diary_send_title), getString(R.string.diary_send_title), "");
		if (bean.getAttachBeans().size() == 0) {
			doAsyncJsonAction("工作日志上传中", Constants.UrlHead
					+ "client.action.JournalAction$saveJournal", map);
		}else{
			for (int i = 0; i < bean.getAttachBeans().size(); i++) {
				File fileTemp = new File(bean.getAttachBeans().get(i)
						.getLocalPath());
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(fileTemp);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				diaryUploadAction(
						fileTemp.getName().substring(
								fileTemp.getName().lastIndexOf(".") + 1,
								fileTemp.getName().length()), fileInputStream,
								map);
			}
		}
	}
	
	/**
	 * 上传日志附件，全部上传后提交日志
	 * 
	 * @param fileType
	 * @param inStream
	 * @param map
	 */
	private void diaryUploadAction(String fileType, InputStream inStream,
			final HashMap<String, Object> map) {
		// The entry is bound when the upload starts, so a later-finishing callback still writes
		// its own attachment.
		final AttachmentBean attachment = attachmentList.get(attachmentUploadIndex++);
		ServerAdaptor.getInstance(this).uploadFile(fileType, "workdiary_path",
				inStream, new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						// Here the upload response data is cast straight to a String path, unlike
						// the JSON object read for data reports.
						attachment.setServerPath((String) returnObject.getData());
						// Submits on the success that finds size - 1 earlier successes: with 3
						// files the third success sees 2 == 2 and sends the journal. If an upload
						// fails, the count never gets there and the journal is not sent.
						if (attachmentIndex == attachmentList.size() - 1) {
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (int i = 0; i < attachmentList.size(); i++) {
								HashMap<String, String> temp = new HashMap<String, String>();
								temp.put("fileOriginalName", attachmentList
										.get(i).getFileName());
								temp.put("fileExt", attachmentList.get(i)
										.getFileType());
								temp.put("fileUrl", attachmentList.get(i)
										.getServerPath());
								list.add(temp);
							}
							map.put("attachmentUrl", list);
							doAsyncJsonAction("工作日志上传中", Constants.UrlHead
									+ "client.action.JournalAction$saveJournal",
									map);
						}
						// Incremented after the check, so the comparison counts only earlier
						// successes.
						attachmentIndex += 1;
						super.onSuccess(returnObject);
					}

					@Override
					public void onError(ActionResponse returnObject) {
						showNotification(R.drawable.icon_notification_error,
								returnObject.getMessage(),
								returnObject.getMessage(), "");
						super.onError(returnObject);
					}
				});
	}

	/**
	 * 提交日志请求，包含了对返回结果的处理
	 * 
	 * @param msgWhat
	 *            提示文字，未使用
	 * @param method
	 *            Url Mapping的值
	 * @param map
	 *            请求参数
	 */
	private void doAsyncJsonAction(String msgWhat,final String method,
			final HashMap<String, Object> map) {
		// unSendBean is read when the request is built; for diaries with attachments that is
		// inside the last upload's callback.
		final UnSendBean sendingBean = unSendBean;
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							// Removes the id 11 sending notification before reporting the result.
							getNotificationManager().cancel(11);
							unSendDb.deleteUnSendData(sendingBean.getPrimaryId());
							unSendList = unSendDb.queryMessgeOrderByTime();
							adapter.setDataChanged(unSendList);
							diaryService = new DiaryService(
									UnSendDataActivity.this);
							// Marks the diary with the row's message id as sent.
							diaryService.updateSendStateById(sendingBean
									.getMsgId());
							showNotification(
									R.drawable.icon_notification_success_bar,
									"提交成功!", "提交成功!", "");
						}

						@Override
						public void onError(ActionResponse returnObject) {
							// The unsent row is kept, so the record stays listed and can be
							// uploaded again.
							getNotificationManager().cancel(11);
							showNotification(R.drawable.icon_notification_error,
									"提交失败!", "提交失败!", "");
							super.onError(returnObject);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交数据上报请求，包含了对返回结果的处理
	 * @param reqMethodName
	 * @param reqMap
	 */
	private void doAsyncJsonAction(String reqMethodName, HashMap<String, Object> reqMap,
			final UnSendBean sendingBean){
		// Submits a data report; sendingBean is the row chosen when the report's sending began,
		// not the current selection.
		try {
			ServerAdaptor.getInstance(this).doAction(1,
					reqMethodName, reqMap, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							// Deletes the unsent row first, then reloads so the list no longer
							// shows it.
							unSendDb.deleteUnSendData(sendingBean.getPrimaryId());
							unSendList = unSendDb.queryMessgeOrderByTime();
							adapter.setDataChanged(unSendList);
		                	// Marks the local report with this message id as sent.
		                	drDb.updateDataReportById(sendingBean.getMsgId());
		                	// 记下服务器给的上报id，上传历史同步时据此更新这一条而不再新增
		                	drDb.updateServerIdById(sendingBean.getMsgId(),
		                			((JSONObject) returnObject.getData()).optString("dataReportId"));
		                	showNotification(R.drawable.icon_notification_success_bar,
		                			"提交成功!","提交成功!","");
						}		
						@Override
						public void onError(ActionResponse returnObject) {
							Log.d("onError", "onError");
							showNotification(R.drawable.icon_notification_error,
		                			"提交失败!","提交失败!","");
							super.onError(returnObject);
						}
		
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传数据上报附件，全部上传后提交数据上报
	 * 
	 * @param fileType
	 * @param inStream
	 * @param map
	 */
	private void dataUploadAction(String fileType, InputStream inStream,
			final HashMap<String, Object> map) {
		// Takes the next attachment and advances the shared upload index for the next call in the
		// loop.
		final AttachmentBean attachment = attachmentList.get(attachmentUploadIndex++);
		// Captured before the upload so the report submitted from the callback refers to this
		// record.
		final UnSendBean sendingBean = unSendBean;
		ServerAdaptor.getInstance(this).uploadFile(fileType, "datareport_path",
				inStream, new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						// datareport_path 答 {fileId, filePath}
						String filePath = ((JSONObject) returnObject.getData()).optString("filePath");
						attachment.setServerPath(filePath);
						imagePath += filePath + ",";
						// Same completion rule as diary uploads: the success finding
						// attachmentList.size() - 1 earlier successes submits the report with all
						// collected paths.
						if (attachmentIndex == attachmentList.size() - 1) {
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (int i = 0; i < attachmentList.size(); i++) {
								HashMap<String, String> temp = new HashMap<String, String>();
								temp.put("fileOriginalName", attachmentList
										.get(i).getFileName());
								temp.put("fileExt", attachmentList.get(i)
										.getFileType());
								temp.put("fileUrl", attachmentList.get(i)
										.getServerPath());
								list.add(temp);
							}
							map.put("attachmentUrl", list);
							String method = Constants.UrlHead
									+ "client.action.DataReportAction$uploadDataReport";
							// Uses the report overload, passing the row captured when the uploads
							// began.
							doAsyncJsonAction(method, map, sendingBean);
						}
						attachmentIndex++;
						super.onSuccess(returnObject);
					}
					
					@Override
					public void onError(ActionResponse returnObject) {
						showNotification(R.drawable.icon_notification_error,
								returnObject.getMessage(),
								returnObject.getMessage(), "");
						super.onError(returnObject);
					}
				});
	}
	
	private void doAsyncJsonAction(HashMap<String, Object> map,
			String fileType, InputStream inStream) {
		// Captured before the upload starts, so the success callback deletes and marks the row
		// that was sent.
		final UnSendBean sendingBean = unSendBean;
		ServerAdaptor.getInstance(this).gpsUploadFile(fileType, "gps_path",
				map, inStream, new ServiceSyncListener() {
					
					@Override
					public void onSuccess(ActionResponse returnObject) {
                    	// The base listener runs before this activity's own cleanup here, the
                    	// reverse of the order used in the other callbacks.
                    	super.onSuccess(returnObject);
                    	unSendDb.deleteUnSendData(sendingBean.getPrimaryId());
    					unSendList = unSendDb.queryMessgeOrderByTime();
    					adapter.setDataChanged(unSendList);
    					// Marks the GPS record with the row's message id as sent.
    					gpsWorkDb.updateGpsRecordById(sendingBean.getMsgId());
						showNotification(R.drawable.icon_notification_success_bar,
								returnObject.getMessage(),returnObject.getMessage(), "");
					}
					
					@Override
					public void onError(ActionResponse returnObject) {
						super.onError(returnObject);
						// Shows the server's message; the unsent row is left in place.
						showNotification(R.drawable.icon_notification_error,
								returnObject.getMessage(),
								returnObject.getMessage(), "");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Handles the title back button and the rows' upload buttons.
		switch(v.getId()){
		case R.id.title_leftBtn:
			finish();
			break;
		case R.id.uploadBtn:
			// The row's upload button selects its row first (UnSendDataAdapter), so selectPosition
			// is the row pressed. The index is not reset when the list is reloaded after a
			// successful upload.
			unSendBean = unSendList.get(selectPosition);
			// Table name chooses the sender; a row with any other table name is selected but
			// nothing is sent.
			if(unSendBean.getTableName().equals("tb_gps_location")){
				queryDataById(unSendBean.getMsgId());
			}else if(unSendBean.getTableName().equals("tb_dataupload")){
				queryDataReportById(unSendBean.getMsgId());
			}else if(unSendBean.getTableName().equals("tb_diary")){
				queryDiaryById(unSendBean.getMsgId());
			}
			break;
		}
		// Every click is also passed on to BaseActivity.
		super.onClick(v);
	}
	
}

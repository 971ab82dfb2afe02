/*
 * Collects a new work plan (type, publish range, participants, responsible person, reviewing
 * leader, start and end dates, title and content) and posts it to the server's editPlan action,
 * letting the user attach photos, gallery images or documents along the way. initView builds the
 * form: the four add buttons open ContactPersonTreeActicity with request codes 20 to 23, the date
 * views open DatePickerDialogs, and the attachment button opens an operation dialog whose choices
 * start the camera, gallery or file picker with request codes 0 to 2. onActivityResult stores the
 * returned contact ids and names, or copies the chosen file under Constants.SAVE_IMAGE_PATH and
 * appends an AttachmentBean to attachmentList, which backs the attachment grid. The title bar's
 * right button validates the form, shows a progress dialog and finishes with result 11 on success.
 */
package com.welvatra.hx.workplan.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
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
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.hx.workplan.bean.PlanTypeBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for the plan type spinner, for clicks on the form's buttons and date
 * views, and for taps on attachment grid items.
 */
public class BuildPlanActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener{
	private static final String SM_TAG = "BuildPlanActivity";
	/**
	 * Filled with three placeholder beans alongside planTypeList1, so both lists share the same
	 * index order.
	 */
	private List<PlanTypeBean> planTypeList = new ArrayList<PlanTypeBean>();
	/**
	 * Spinner labels; the adapter wraps this list, so its positions are the values stored in
	 * planTypeId.
	 */
	private List<String> planTypeList1 = new ArrayList<String>();
	
	private Spinner planTypeSpinner;
	private ArrayAdapter<String> planTypeAdapter;
	
	//发布校位范围
	private TextView fbLocationTv;
	private Button fbLocationBtn;
	//参与人
	private TextView cyrTv;
	private Button cyrBtn;
	//负责人
	private TextView fzrTv;
	private Button fzrBtn;
	//批注领导
	private TextView psleaderTv;
	private Button psleaderBtn;
	//开始时间
	private TextView startTimeTv;
	//结束时间
	private TextView endTimeTv;
	
	/**
	 * Spinner position of the chosen plan type, 0 to 2; sent to the server as position + 1.
	 */
	private int planTypeId = 0;
	
	private EditText planNameEt;
	private EditText planContentEt;
	private EditText leaderPsEt;
	
	private Button attachmentChooseBtn;
	
	private CheckBox checkBox;
	private RelativeLayout attachmentrelat;
	private AttachmentGridView fileChooseGrid;
	private AttachmentChooseAdapter fileChooseAdapter;
	
	private AttachmentOperateAdapter operateAdapter;
	private AttachmentOperateDialog attachmentOperateDialog;
	/**
	 * Backs fileChooseAdapter; appended to in onActivityResult and shrunk by the delete option in
	 * attachOptionClick.
	 */
	private ArrayList<AttachmentBean> attachmentList;
	private AttachmentBeanService dataAttachmentDb;
	private PersonBean personBean;
	
	/**
	 * Kept as a field because the camera writes the file asynchronously and onActivityResult needs
	 * the same name to find it.
	 */
	private String pickPicName;
	private String m_strPhotoPath = "";
	/**
	 * Grid position tapped in onItemClick, read later by attachOptionClick to preview or delete
	 * that same entry.
	 */
	private int attachmentIndex;
 	
	/**
	 * Each pair is filled from the PersonBean returned by the contact picker and concatenated into
	 * one request value in getAddPlan.
	 */
	private String fbUserIds;
	private String fbGroupIds;
	
	private String cyrUserIds;
	private String cyrGroupIds;
	
	private String fzrUserIds;
	private String fzrGroupIds;
	
	private String ldpzUserIds;
	private String ldpzGroupIds;
	
	private Intent intent;
	/**
	 * Shown while the plan is uploading and dismissed by either server callback.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		
		// The inflated form is added under mainView, the content area supplied by BaseActivity
		// beneath its title bar.
		View view = this.getLayoutInflater().inflate(R.layout.activity_workplan_build, null);
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		this.setTitleText("新建计划");
		this.setTitleLeftButtonBack("", R.drawable.back_selector, btnClickListener);
		this.setTitleRightButton("提交", R.drawable.title_rightbutton_selector, btnClickListener);
		mainView.addView(view, Params);
		
		// Fills planTypeList1 before the ArrayAdapter is created over it, so the spinner opens
		// with all three labels.
		initTypt();
		planTypeSpinner = (Spinner) view.findViewById(R.id.plan_type_spinner);
		planTypeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, planTypeList1);
		planTypeSpinner.setAdapter(planTypeAdapter);
		planTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		planTypeSpinner.setOnItemSelectedListener(this);
		
		fbLocationTv = (TextView) view.findViewById(R.id.fb_location_tx);
		cyrTv = (TextView) view.findViewById(R.id.cyr_tx);
		fzrTv = (TextView) view.findViewById(R.id.fzr_tx);
		psleaderTv= (TextView) view.findViewById(R.id.psleader_tx);
		startTimeTv = (TextView) view.findViewById(R.id.plan_starttime_tx);
		startTimeTv.setOnClickListener(this);
		endTimeTv = (TextView) view.findViewById(R.id.plan_endtime_tx);
		endTimeTv.setOnClickListener(this);
		
		planNameEt = (EditText) view.findViewById(R.id.plan_name_et);
		planContentEt = (EditText) view.findViewById(R.id.plan_content_et);
		leaderPsEt = (EditText) view.findViewById(R.id.plan_leader_et);
		
		attachmentChooseBtn = (Button) view.findViewById(R.id.dataAddAttachmentBtn);
		attachmentChooseBtn.setOnClickListener(this);
		
		fbLocationBtn = (Button) view.findViewById(R.id.fb_add_button);
		fbLocationBtn.setOnClickListener(this);
		
		cyrBtn = (Button) view.findViewById(R.id.cyr_add_button);
		cyrBtn.setOnClickListener(this);
		
		fzrBtn = (Button) view.findViewById(R.id.fzr_add_button);
		fzrBtn.setOnClickListener(this);
		
		psleaderBtn = (Button) view.findViewById(R.id.psleader_add_button);
		psleaderBtn.setOnClickListener(this);
		checkBox = (CheckBox) view.findViewById(R.id.check);
		
		attachmentrelat = (RelativeLayout)view.findViewById(R.id.attachmentrelat); 
		fileChooseGrid = (AttachmentGridView) view.findViewById(R.id.imagegroud);
		
		fileChooseAdapter = new AttachmentChooseAdapter(this);
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);
		
		// One operate adapter is shared by every AttachmentOperateDialog built in optionMenuInit;
		// its items are replaced on each call.
		operateAdapter = new AttachmentOperateAdapter(this);
		attachmentList = new ArrayList<AttachmentBean>();
		dataAttachmentDb = new AttachmentBeanService(this);
	}
	
	private void initTypt(){
		PlanTypeBean planTypeBean = new PlanTypeBean();
		planTypeList.add(planTypeBean);
		
		planTypeBean = new PlanTypeBean();
		planTypeList.add(planTypeBean);
		
		planTypeBean = new PlanTypeBean();
		planTypeList.add(planTypeBean);
		
			planTypeList1.add("日计划");
			planTypeList1.add("周计划");
			planTypeList1.add("月计划");
	}
	
	private void getAddPlan(){
		// Checks fields in a fixed order and stops at the first empty one, so only one toast
		// appears per tap; duration 0 is Toast.LENGTH_SHORT.
		if("".equals(planNameEt.getText().toString()) || planNameEt.getText().toString() == null){
			Toast.makeText(this, "请输入计划名称", 0).show();
		}else if("".equals(fbLocationTv.getText().toString()) || fbLocationTv.getText().toString() == null){
			Toast.makeText(this, "请选择发布范围", 0).show();
		}else if("".equals(cyrTv.getText().toString()) || cyrTv.getText().toString() == null){
			Toast.makeText(this, "请选择参与人", 0).show();
		}else if("".equals(fzrTv.getText().toString()) || fzrTv.getText().toString() == null){
			Toast.makeText(this, "请选择负责人", 0).show();
		}else if("".equals(psleaderTv.getText().toString()) || psleaderTv.getText().toString() == null){
			Toast.makeText(this, "请选择领导批注", 0).show();
		}else if("".equals(startTimeTv.getText().toString()) || startTimeTv.getText().toString() == null){
			Toast.makeText(this, "请选择开始时间", 0).show();
		}else if("".equals(endTimeTv.getText().toString()) || endTimeTv.getText().toString() == null){
			Toast.makeText(this, "请选择结束时间", 0).show();
		}else if("".equals(planContentEt.getText().toString()) || planContentEt.getText().toString() == null){
			Toast.makeText(this, "请输入计划内容", 0).show();
		}else{
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", Constants.userId);
			requestMap.put("planTitle", planNameEt.getText().toString());
			// Spinner positions are zero-based, so the second entry (position 1) is sent as "2".
			requestMap.put("planType", (planTypeId+1)+"");
			// Each role's group ids and user ids are joined into one string; publish range and
			// responsible person put groups first, participants put users first.
			requestMap.put("publishRange", fbGroupIds+fbUserIds);
			requestMap.put("workCandidate", cyrUserIds+cyrGroupIds);
			requestMap.put("workResponsor", fzrGroupIds+fzrUserIds);
			requestMap.put("leader", ldpzGroupIds+ldpzUserIds);
			requestMap.put("startTime", startTimeTv.getText().toString());
			requestMap.put("endTime", endTimeTv.getText().toString());
			requestMap.put("content", planContentEt.getText().toString());
			requestMap.put("notice", "1");
			
			// Indeterminate and cancelable; the callbacks below check isShowing before dismissing
			// because the user may have cancelled it.
			pd = ProgressDialog.show(this, "", "数据上传中", true, true);
			doAsyncJsonAction(Constants.UrlHead + "client.action.WorkPlanAction$editPlan", requestMap);
		}
	}
	
	MOAOnClickListener btnClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				BuildPlanActivity.this.finish();
				break;
			case R.id.title_rightBtn:
				getAddPlan();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	private void doAsyncJsonAction(String actionName, HashMap<String, Object> requestMap) {
		try {			
			// Failures only show up in the listener callbacks; an exception thrown while issuing
			// the call is printed and the progress dialog stays up.
			ServerAdaptor.getInstance(this).doAction(
					1, actionName, requestMap,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if(pd!=null && pd.isShowing()){
								pd.dismiss();
							}
							Toast.makeText(BuildPlanActivity.this, "新增计划成功", 0).show();
							// Result code 11 tells the launching screen that a plan was created,
							// so it can refresh.
							setResult(11);
							BuildPlanActivity.this.finish();
								
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if(pd!=null && pd.isShowing()){
								pd.dismiss();
							}
							Toast.makeText(BuildPlanActivity.this, "新增计划失败", 0).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		attachmentIndex = position;
		// Type 2 builds the preview/delete menu, titled with the tapped attachment's file name.
		optionMenuInit(2,attachmentList.get(position).getFileName(),attachOptionClick);
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId() == R.id.plan_type_spinner){
			// Checks the view id so only the plan type spinner updates planTypeId.
			planTypeId = position;
		}
	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All four roles use the same contact tree screen; only the request code (20 to 23) tells
		// onActivityResult which fields to fill.
		case R.id.fb_add_button:
			intent = new Intent(this, ContactPersonTreeActicity.class);
			startActivityForResult(intent, 20);
			break;
		case R.id.cyr_add_button:
			intent = new Intent(this, ContactPersonTreeActicity.class);
			startActivityForResult(intent, 21);
			break;
		case R.id.fzr_add_button:
			intent = new Intent(this, ContactPersonTreeActicity.class);
			startActivityForResult(intent, 22);
			break;
		case R.id.psleader_add_button:
			intent = new Intent(this, ContactPersonTreeActicity.class);
			startActivityForResult(intent, 23);
			break;
		case R.id.plan_starttime_tx:
			// The dialog opens on today's date.
			Calendar c = Calendar.getInstance(); 
            new DatePickerDialog(BuildPlanActivity.this, 
                new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker dp, int year, 
                                      int month, int dayOfMonth) { 
                    Calendar calendar = Calendar.getInstance(); 
                    // Reads the date back from the picker widget; Calendar.set keeps the current
                    // time of day, which the yyyy-MM-dd pattern drops, and the zero-based month
                    // index 0 prints as 01.
                    calendar.set(dp.getYear(),dp.getMonth(),dp.getDayOfMonth()); 
                    SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd"); 
                     String dateTime= sdf.format(calendar.getTime());
                    startTimeTv.setText(dateTime);
                } 
                } 
                ,c.get(Calendar.YEAR) 
                ,c.get(Calendar.MONTH) 
                ,c.get(Calendar.DAY_OF_MONTH)  
                ).show();
			break;
		case R.id.plan_endtime_tx:
			Calendar c1 = Calendar.getInstance(); 
            new DatePickerDialog(BuildPlanActivity.this, 
                new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker dp, int year, 
                                      int month, int dayOfMonth) { 
                    Calendar calendar = Calendar.getInstance(); 
                    calendar.set(dp.getYear(),dp.getMonth(),dp.getDayOfMonth()); 
                    SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd"); 
                     String dateTime= sdf.format(calendar.getTime());
                    endTimeTv.setText(dateTime);
                } 
                } 
                ,c1.get(Calendar.YEAR) 
                ,c1.get(Calendar.MONTH) 
                ,c1.get(Calendar.DAY_OF_MONTH)  
                ).show();
			break;
		case R.id.dataAddAttachmentBtn:
			// Type 1 builds the add-attachment menu, whose positions 0 to 2 addAttachItemClick
			// handles; the case then falls through into default, which only breaks.
			optionMenuInit(1,getString(R.string.stringAddAttachment),addAttachItemClick);
		default:
			break;
		}
	}

	private void optionMenuInit(int type,String title,AdapterView.OnItemClickListener itemClickListener) { 
		// A new dialog is built on every call and replaces the previous reference, so the item
		// listeners dismiss whichever dialog is current.
		attachmentOperateDialog = new AttachmentOperateDialog.Builder(this).setTitle(title).setItems(operateAdapter,itemClickListener).create();
		List<AttachmentOperateTypeBean> operateList = attachmentOperateDialog.operateData(type);
		operateAdapter.dataNotifyChange(operateList);
		attachmentOperateDialog.show();
	 }
	/**
	 * add attachment click listener
	 */
	AdapterView.OnItemClickListener addAttachItemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					// Dismissed first so the dialog is gone before another activity starts.
					attachmentOperateDialog.dismiss();
					if(position == 0){
				 		// Position 0 takes a photo; the camera needs writable external storage,
				 		// otherwise only a toast is shown.
				 		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){		
							// Timestamp-based name, so photos taken at different seconds do not
							// overwrite each other.
							pickPicName =  DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"; 		
							File photoFile = new File(Constants.SAVE_IMAGE_PATH);
							if(!photoFile.exists())
							{
								photoFile.mkdirs();
							}
							File file = new File(photoFile,pickPicName);
							// The file built from directory and name joins them with a separator,
							// while onActivityResult reads SAVE_IMAGE_PATH + pickPicName; the two
							// match only when that constant ends with a separator.
							m_strPhotoPath = file.getAbsolutePath();
							Uri uri = Uri.fromFile(file);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
							// With EXTRA_OUTPUT the camera writes the full image to this file, so
							// the result handler reads the file rather than the returned intent.
							intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri); 
							startActivityForResult(intent, 0);
						}else{
							Toast.makeText(BuildPlanActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
						}
				 	}else if(position == 1){
				 		   // Position 1 picks an image from the gallery, answered under request
				 		   // code 1.
				 		   Intent intent1 = new Intent();
						   intent1.setType("image/*");
						   intent1.setAction(Intent.ACTION_GET_CONTENT);
						   startActivityForResult(intent1, 1);
					}else if (position == 2) {
						try {
							// Position 2 picks a document, answered under request code 2; an
							// exception from starting the picker shows the install-tools message.
							Intent intent2 = new Intent();
							intent2.setType("application/msword" +
							"application/pdf" +
							"application/vnd.ms-powerpoint" +
							"application/vnd.ms-excel");
							intent2.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent2, 2);	
						} catch (Exception e) {
							Toast.makeText(BuildPlanActivity.this, BuildPlanActivity.this.getString(R.string.stringInstallTools), Toast.LENGTH_SHORT).show();
						}							
					}
			}
	};
	/**
	 * preview or delete
	 */
	AdapterView.OnItemClickListener attachOptionClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// Position 1 deletes the entry at attachmentIndex and hides the attachment area once
			// the list is empty.
			if(position == 1){//delete
				 attachmentList.remove(attachmentIndex);
				 fileChooseAdapter.dataNotifyChange(attachmentList);
				if(attachmentList.size() == 0)			
				 attachmentrelat.setVisibility(View.GONE);
			}else if(position == 0){//preview
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Position 0 previews: the local file opens directly if present, otherwise it is
				// downloaded first.
				final AttachmentBean bean  = attachmentList.get(attachmentIndex);
				final File file = new File(bean.getLocalPath());
				// The download is configured before the existence check, but executed only in the
				// missing-file branch; on success it opens the same ACTION_VIEW intent.
				AttachmentDownload downloadFile = new AttachmentDownload(BuildPlanActivity.this);			
				downloadFile.setFileUrl(bean.getServerPath());
				downloadFile.setFilePath(bean.getAppPath());
				final Intent tempintent = intent;
				downloadFile.setListener(new ServiceSyncListener() {
					@Override 
					public void onSuccess(ActionResponse returnObject){
 						try {
	 						tempintent.setDataAndType(Uri.fromFile(file),bean.getIntentType());
							startActivity(tempintent);
						} catch (Exception e) {
							// A missing viewer for the file's intent type surfaces here as an
							// exception from startActivity.
							MAMessage.ShowMessage(BuildPlanActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
						}
						super.onSuccess(returnObject);
					}
					@Override
					public void onError(ActionResponse returnObject){
						super.onError(returnObject);
					}
				});
 				if(file.exists()){
					Log.d(SM_TAG, "file  exist----"+bean.getIntentType());
			 		tempintent.setDataAndType(Uri.fromFile(file),bean.getIntentType());
					try {
						startActivity(tempintent);
					} catch (Exception e) {
						MAMessage.ShowMessage(BuildPlanActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
				}else{
					Log.d(SM_TAG, "file  not exist");
					// Runs the download with the save directory and the file's intent type.
					downloadFile.execute(Constants.SAVE_IMAGE_PATH,bean.getIntentType());
				}
			}
			// Runs after both delete and preview, closing the menu in either case.
			attachmentOperateDialog.dismiss();			
		}
	};
	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	// -1 is Activity.RESULT_OK; only the camera, gallery and document requests are handled in this
	// block.
	if(resultCode == -1){			
		switch (requestCode) {
		case 0:	
			try {
				//打开拍照的sd卡位图
				android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options(); 
				// The first decode only reads the image size, without allocating pixels.
				opts.inJustDecodeBounds = true; 
				android.graphics.BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + pickPicName, opts); 
				
				opts.inJustDecodeBounds = false; 
				// Sample size is the height divided by 200: a 3000-pixel-high photo gives 15,
				// while one under 200 pixels gives 0, which is raised to 1 (no scaling).
				int be = (int)(opts.outHeight / (float)200); 
				if (be <= 0) be = 1; 
				opts.inSampleSize = be; 
				Bitmap compImage = android.graphics.BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + pickPicName, opts);			
				
				File file = new File(Constants.SAVE_IMAGE_PATH + pickPicName);
				// The downsampled bitmap is written back over the original photo as a quality-100
				// JPEG.
				FileOutputStream fOut = new FileOutputStream(file);
				compImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				
				intent = new Intent();
				AttachmentBean bean = new AttachmentBean();
				// A camera photo is created here, so its app path and local path are the same
				// file.
				bean.setAppPath(Constants.SAVE_IMAGE_PATH + pickPicName);
				bean.setLocalPath(Constants.SAVE_IMAGE_PATH + pickPicName);
				bean.setFileSize(file.length()+"");
				bean.setFileName(pickPicName);
				bean.setFileType("jpg");				
				attachmentList.add(bean);				
			} catch (IOException e) {
				e.printStackTrace();
			}		
			break;
		case 1:
			try {
				//压缩sd卡图片
				
				String  realPath = this.getRealPath(data.getData());
				if (realPath == null) break;
				Bitmap compImage = ImageCompressUtil.getimage(realPath);
				// The compressed copy keeps the source file name, e.g. a gallery path ending in
				// a.png is written as JPEG data to SAVE_IMAGE_PATH + a.png.
				String appPath = Constants.SAVE_IMAGE_PATH + realPath.substring(realPath.lastIndexOf("/")+1);
				File file = new File(appPath);
				FileOutputStream fOut = new FileOutputStream(file);
				compImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				
				intent = new Intent();
				AttachmentBean bean = new AttachmentBean();
				bean.setAppPath(appPath);
				bean.setLocalPath(realPath);
				bean.setFileSize(file.length()+"");
				bean.setFileName(realPath.substring(realPath.lastIndexOf("/")+1));
				bean.setFileType(realPath.substring(realPath.lastIndexOf(".")+1));
				attachmentList.add(bean);		
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// A cancelled picker can still return RESULT_OK with no intent, so a null data skips
			// the whole case.
			if (data != null){
			try {
				AttachmentBean bean = new AttachmentBean();
				Uri uri = data.getData();
				// The path from getRealPath is already a plain file path and is used as is.
				String realPath = this.getRealPath(uri);
				if (realPath == null) break;
				File file = new File(realPath);
				bean.setFileSize(file.length()+"");
				bean.setFileName(realPath.substring(realPath.lastIndexOf("/")+1));
				bean.setFileType(realPath.substring(realPath.lastIndexOf(".")+1));
				String strFileType = bean.getFileType();
				// The extension is compared by exact, case-sensitive strings, so upper-case
				// extensions are rejected with the unsupported-format toast.
				if(!(strFileType.equals("jpg") || strFileType.equals("png") || strFileType.equals("bmp") 
						|| strFileType.equals("pdf")  || strFileType.equals("xls") || strFileType.equals("xlsx") 
						|| strFileType.equals("doc") || strFileType.equals("txt")  
						|| strFileType.equals("ppt")  || strFileType.equals("pptx") )){
					Toast.makeText(this, "暂不支持该格式的文件作为附件", 0).show();
					break;
				}
				// An empty file is refused as damaged.
				if(file.length() == 0){
					Toast.makeText(this, "当前文件已损坏，无法作为附件", 0).show();
					break;
				}
				// The limit is 10 * 1024 * 1024 = 10485760 bytes; a file of 10485761 bytes is
				// refused.
				if( file.length() > 10 * 1024 * 1024 ){
					Toast.makeText(this, "当前文件超过10M，无法作为附件", 0).show();
					break;
				}
				// Image files are recompressed through ImageCompressUtil; other files are copied
				// byte for byte.
				if(realPath.endsWith(".jpg") || realPath.endsWith(".png") || realPath.endsWith(".jpeg") 
						|| realPath.endsWith(".bmp") ||  realPath.endsWith(".gif")){
					//压缩sd卡图片	
					SimpleDateFormat sdfImg = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					// Millisecond timestamp names keep successive copies from colliding.
					String appPath = Constants.SAVE_IMAGE_PATH+sdfImg.format(new Date())+".jpg" ;	
					Bitmap compImage = ImageCompressUtil.getimage(realPath);
					file = new File(appPath);
					FileOutputStream fOut = new FileOutputStream(file);
					compImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
					bean.setAppPath(appPath);
					bean.setFileSize(file.length()+"");
				}else{
					//正常文件流读写
					SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					String appPath = Constants.SAVE_IMAGE_PATH+sdf3.format(new Date())+".jpg";					
					file = new File(appPath);							
					FileOutputStream fOut = new FileOutputStream(file);
					ContentResolver cr = this.getContentResolver();
					InputStream  fIn = cr.openInputStream(uri);
					byte [] b = new byte[1024];
					int readLength = fIn.read(b);
					while (readLength != -1) {
						fOut.write(b, 0, readLength);
						fOut.flush();
						readLength = fIn.read(b);
					}
					fIn.close();
					fOut.flush();
					fOut.close();
					bean.setAppPath(appPath);
				}
				// localPath keeps the original source path; appPath points to the copy under
				// SAVE_IMAGE_PATH.
				bean.setLocalPath(realPath);
				attachmentList.add(bean);	
			}catch (IOException e) {
				e.printStackTrace();
			}}
			break;
		}
		//show attachment file layout
		attachmentrelat.setVisibility(View.VISIBLE);
	}

	//获取联系人信息，发布范围
	switch (requestCode) {
	//fb结果
	case 20:
		// The contact picker answers with result code 1 and a PersonBean under "sendPerson"; any
		// other code, such as a back press, leaves the fields unchanged.
		if(resultCode == 1){
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			fbUserIds = personBean.getUserId();
			fbGroupIds = personBean.getGroupId();
			fbLocationTv.setText(personBean.getName());
		}
		break;
	//参与人
	case 21:
		if(resultCode == 1){
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			cyrUserIds = personBean.getUserId();
			cyrGroupIds = personBean.getGroupId();
			cyrTv.setText(personBean.getName());
		}
		break;
	//责任人
	case 22:
		if(resultCode == 1){
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			fzrUserIds = personBean.getUserId();
			fzrGroupIds = personBean.getGroupId();
			fzrTv.setText(personBean.getName());
		}
		break;
	//领导批注
	case 23:
		if(resultCode == 1){
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			ldpzUserIds = personBean.getUserId();
			ldpzGroupIds = personBean.getGroupId();
			psleaderTv.setText(personBean.getName());
		}
		break;
	default:
		break;
	}
 	//show attachment
	fileChooseAdapter.dataNotifyChange(attachmentList);	
	// Attachment requests never match cases 20 to 23, so each result reaches only one of the two
	// switches before the grid is refreshed.
	super.onActivityResult(requestCode, resultCode, data);
}
	
	
/**
 * 
 * get file's realPath by file uri
 * @param uri
 * file uri
 * @return
 * file realPath
 */
private String getRealPath(Uri uri) {
   // Stays null when the uri is null, its scheme is neither content nor file, the query returns no
   // row, or the DATA column is absent.
   String realPath = null;
   Uri filePathUri = uri;
   if (uri != null) { 
	    // For content uris the path comes from the MediaStore DATA column of the first row; the
	    // cursor is closed only after a row was found.
	    if (uri.getScheme().toString().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
	        Cursor cursor = this.getContentResolver().query(filePathUri, null, null, null, null); 
	        if (cursor != null && cursor.moveToFirst()) {
	            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	            if (index >= 0) {
	                realPath = cursor.getString(index);
	            }
	            cursor.close();
	        }
	    }
	    else if (filePathUri.getScheme().compareTo("file") == 0) {       
	    	realPath = filePathUri.getPath();
	    	realPath = realPath.replace("file://", "");
	    }
   }
   return realPath;
}

}

/*
 * Shows one work diary read-only, reusing the diary writing layout. initViews takes the diary
 * passed as the diaryBean extra, fills and locks the title, content and address fields, and hides
 * the location, record and attach controls. It then loads the diary's attachments from local
 * storage by their saved ids into a grid. Tapping an attachment opens its local file with a view
 * intent. When the file is missing, the screen asks whether to download it and opens it once the
 * download reports success.
 */
package com.welvatra.hx.diary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.adapter.AttachmentChooseAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.download.AttachmentDownload;
import com.welvatra.hx.attachment.service.AttachmentBeanService;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;
import com.welvatra.hx.diary.service.DiaryService;

import java.io.File;
import java.util.ArrayList;

/**
 * 工作日志详情查看
 */
public class WorkDiaryDetailActivity extends BaseActivity {
	  
	private static final String TAG="WorkDiaryDetailActivity";
	private Intent intent;
	private WorkDiaryBean bean;
	
	private EditText diaryTitleEt;
	private EditText diaryContentEt;
	private EditText diaryAddress;
	private ImageView locationIcon;
	private Button infoRecordBtn;
	private Button affix_iv;
	private AttachmentGridView      fileChooseGrid;
	private AttachmentChooseAdapter fileChooseAdapter;
	private ArrayList<AttachmentBean> attachmentList;
	
	private AttachmentBeanService attachBeanService;
	private DiaryService diaryService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
 
		// The local view shadows the inherited mainView field, so the field is reached through
		// this.
		View mainView    = getLayoutInflater().inflate(R.layout.workdiary_write, null);
		this.mainView.addView(mainView);
		initViews();
		
		
	}
	
	private void initViews(){
		intent=getIntent();
		// Requires a Serializable extra named diaryBean, as the shared list screen puts it; every
		// field below is filled from this bean.
		bean=(WorkDiaryBean)intent.getSerializableExtra("diaryBean");
		
		setTitleText("日志详情");

		diaryTitleEt =(EditText)findViewById(R.id.diaryTitleEt);
		// Cursor, focus and enabled state are all switched off so the edit fields behave as plain,
		// untouchable text.
		diaryTitleEt.setCursorVisible(false);
		diaryTitleEt.setFocusable(false);
		diaryTitleEt.setFocusableInTouchMode(false);
		diaryTitleEt.setText(bean.getTitle());
		diaryTitleEt.setEnabled(false);
		
		diaryContentEt=(EditText)findViewById(R.id.diaryContentEt);
		diaryContentEt.setText(bean.getContent());
		diaryContentEt.setCursorVisible(false);
		diaryContentEt.setFocusable(false);
		diaryContentEt.setEnabled(false);
		// The content height wraps its text so the whole entry is shown, not the fixed editing
		// height.
		diaryContentEt.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
		
		diaryAddress   =(EditText)findViewById(R.id.diary_addr_edit);
		diaryAddress.setText(bean.getAddr());
		diaryAddress.setCursorVisible(false);
		diaryAddress.setFocusable(false);
		diaryAddress.setFocusableInTouchMode(false);
		diaryAddress.setEnabled(false);
		diaryAddress.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;
		
		
		locationIcon   =(ImageView)findViewById(R.id.location_icon);
		// Controls that only make sense while writing are hidden.
		locationIcon.setVisibility(View.GONE);
		
		infoRecordBtn  =(Button)findViewById(R.id.infoRecordBtn);
		infoRecordBtn.setVisibility(View.GONE);
		
		affix_iv       =(Button)findViewById(R.id.affix_iv);
		affix_iv.setVisibility(View.GONE);
		
		
		attachBeanService=new AttachmentBeanService(this);
		fileChooseGrid=(AttachmentGridView)findViewById(R.id.imageChooseGrid);
    	fileChooseAdapter=new AttachmentChooseAdapter(this);
        fileChooseGrid.setOnItemClickListener(attachClick);
        fileChooseGrid.setAdapter(fileChooseAdapter);
        
        // Attachments are looked up by the ids the list screen stored, not read from beans inside
        // the diary object.
        attachmentList=attachBeanService.queryAttachmentBean(bean.getAttachmentIds());
        fileChooseAdapter.setAttachmentList(attachmentList);
        fileChooseGrid.setAdapter(fileChooseAdapter);
        
        setTitleLeftButtonBack("", R.drawable.back_selector, new MOAOnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		
	}
	
	
	
	/**
	 * 点击附件打开方法
	 */
	AdapterView.OnItemClickListener attachClick = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	        final Intent tempintent = new Intent();
	        tempintent.setAction(Intent.ACTION_VIEW);
	        // This local bean shadows the diary field; from here on it is the tapped attachment.
	        final AttachmentBean bean = attachmentList.get(position);
	        
	        String appPath=bean.getAppPath();
			// An empty app path means no local copy is recorded, so a path is derived under
			// SAVE_IMAGE_PATH from the server file name. For a server path ending in
			// docs/plan.pdf, the text after the last slash, plan.pdf, is appended. A path without
			// a slash is used whole, because lastIndexOf returns -1 and substring then starts at
			// 0.
			if("".equals(bean.getAppPath())) {
				appPath=Constants.SAVE_IMAGE_PATH+bean.getServerPath().substring(bean.getServerPath().lastIndexOf("/")+1);
			}
			final File file = new File(appPath);
			
			// The download is set up in advance but only executed if the user agrees in the dialog
			// below.
			final AttachmentDownload downloadFile  = new AttachmentDownload(WorkDiaryDetailActivity.this);
	        downloadFile.setFileUrl(bean.getServerPath());
	        downloadFile.setFilePath(appPath);
	        downloadFile.setListener(new ServiceSyncListener() {
				
				@Override
				public void onSuccess(ActionResponse returnObject) {
					// After a successful download the grid is refreshed and the newly saved file
					// is opened with the attachment's intent type.
					fileChooseAdapter.changeDataNotify(attachmentList);
					tempintent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
					// startActivity throws ActivityNotFoundException, a RuntimeException, when no
					// installed app handles the type. It is turned into a toast instead of ending
					// the screen.
					try {
						startActivity(tempintent);
					} catch (RuntimeException e) {
						Log.e(TAG, "cannot open attachment", e);
						Toast.makeText(WorkDiaryDetailActivity.this, "无法打开附件", Toast.LENGTH_SHORT).show();
					}
					super.onSuccess(returnObject);
	            }
				
				@Override
				public void onError(ActionResponse returnObject) {
					super.onError(returnObject);
				}
				
			});
			
			// An existing file opens at once, with no download prompt.
			if(file.exists()){
				Log.d(TAG, "file  exist----"+bean.getIntentType());
				tempintent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
				try {
					startActivity(tempintent);
				} catch (RuntimeException e) {
					Log.e(TAG, "cannot open attachment", e);
					Toast.makeText(WorkDiaryDetailActivity.this, "无法打开附件", Toast.LENGTH_SHORT).show();
				}
			}else{
				Log.d(TAG, "file  not exist");
				new AlertDialog.Builder(WorkDiaryDetailActivity.this).setMessage("是否下载附件?").setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts the download with the save folder and intent type as arguments;
						// opening happens later in onSuccess above.
						downloadFile.execute(Constants.SAVE_IMAGE_PATH,bean.getIntentType());
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
				
			}
	    }
	};	
	
}

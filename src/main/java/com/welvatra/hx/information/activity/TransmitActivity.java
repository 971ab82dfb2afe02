/*
 * Composes and sends an internal message, optionally with attachments, and stores each send result
 * or draft locally. initView fills the form from the launching intent: infoType 2 restores a
 * stored record, 3 forwards or answers a received message, and 4 addresses a contact. Receivers
 * and attachments come back through onActivityResult and are collected in viewAttachList. On send,
 * pending attachments are uploaded one at a time through doUploadAction, which chains itself using
 * requestCount, and then the message is posted with doAsyncJsonAction. Results reach handler on
 * the main thread as message 0 (sent) or 1 (failed), or 2 for a draft; the handler saves the
 * record and closes the screen.
 */
package com.welvatra.hx.information.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.information.adapter.AttachmentExpandableListAdapter;
import com.welvatra.hx.information.pojo.AttachmentBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.hx.login.activity.TeLoginActivity;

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

import org.json.JSONObject;

public class TransmitActivity extends BaseActivity{

	/**
	 * Tag for the Log calls in onCreate and in the download callbacks.
	 */
	private static final String TAG ="ReplyInfoActivity";
	/**
	 * Read from the intent, but only consulted when infoType is 3. It chooses between copying the
	 * content and attachments (true) or the title and sender name (false).
	 */
	private boolean isForward = false;
	private EditText sendNameEt;
	private EditText receiverNameEt;
	private EditText infoTitleEt;
	private EditText infoContentEt;
	private Button affix_iv;
	
	/**
	 * Name of the photo being taken. It is set when the camera is launched for result code 6 and
	 * read back when request 4 returns, so both steps must happen on the same instance.
	 */
	private String picName;
	/**
	 * Camera output file. It is paired with picName and handed to the camera as EXTRA_OUTPUT;
	 * request 4 builds its attachment from it.
	 */
	private File file ;
	private Bitmap bitmap;
	/**
	 * Launching intent, read once in initView and then overwritten by each picker or camera intent
	 * built in onActivityResult.
	 */
	private Intent intent;
	/**
	 * Intent extra defaulting to 0. Values 2, 3 and 4 select a prefill branch in initView. Value 2
	 * also makes the handler update the record with recordPrimaryId instead of inserting a new
	 * one.
	 */
	private int infoType;
	private InformationBean infoBean;
	/**
	 * Receiver user ids, set either by the prefill or by the contact picker result. They are sent
	 * as userIds and stored as receivedUserId.
	 */
	private String sendUserIds;
	private String sendGroupIds;
	private PersonService personService;
	private PersonBean personBean;
	/**
	 * Stays empty unless a message is forwarded; when it is non-empty, the send request carries it
	 * as forwardingId.
	 */
	private String id = "";
	
	private ExpandableListView infoContentLv;
	/**
	 * Default signature placed in the content field. backEvent treats content equal to it as
	 * untouched.
	 */
	private String remindWord;
	private InformationService informationService;
	/**
	 * Key of the stored record loaded for infoType 2, so that send results and drafts overwrite
	 * that record.
	 */
	private String recordPrimaryId;
	
	/**
	 * Every attachment currently on screen, whether a local file or one already on the server. For
	 * types other than 3 it is also the upload order, indexed by requestCount.
	 */
	private List<AttachmentBean> viewAttachList;
	/**
	 * 本地添加附件的adapter
	 */
	private AttachmentExpandableListAdapter adapter;
	/**
	 * 需要向服务端传的附件list
	 */
	private List<AttachmentBean> attachmentList;
	private List<AttachmentBean> attachmentLists;
	/**
	 * 从页面删除的服务端附件list
	 */
	private List<AttachmentBean> rAttachmentList;
	
	/**
	 * Used in forward mode for attachments that still have to be uploaded, chosen on send by their
	 * fileUrl.
	 */
	private List<AttachmentBean> beforeAttachmentList;
	/**
	 * 当前上传的附件序号
	 */
	private int requestCount = 0;
	/**
	 * Server path returned by the most recent successful upload. New local attachments copy its
	 * current value as fileUrl.
	 */
	private String imagePath = "";
	
	/**
	 * 异步请求使用的handler
	 */
	private Handler handler;
	

	
	/**
	 * Progress dialog opened by downloadFile. The handler and the download callbacks dismiss it
	 * whenever it is showing.
	 */
	private ProgressDialog pd;
	
	/**
	 * Built when the send button is pressed. Upload callbacks later overwrite orignalName,
	 * attachmentUrl and excludeAttachmentUrl before the final send.
	 */
	private HashMap<String, Object> requestMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "in onCreate method");
		
		// The form is built and prefilled first; handler only receives messages after a user
		// action, so creating it afterwards is enough.
		initView();
		// Created in onCreate, so it is bound to the main looper and all record saving and finish
		// calls run on the UI thread.
		handler = new android.os.Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                
                // Any progress dialog is closed first, whatever the message kind.
                if(pd != null && pd.isShowing())
                	pd.dismiss();
                switch(msg.what){
                	case 0:
                	// Success (0) and failure (1) build the same record from the form. The
                	// attachment fields come from attachmentList, which holds only attachments
                	// that have server URLs.
                	case 1:
                		ActionResponse returnObj = (ActionResponse) msg.obj;
                		List<InformationBean> list = new ArrayList<InformationBean>();
                		InformationBean bean = new InformationBean();
                		//附件url
						StringBuffer attachments=new StringBuffer();
						//本地文件名
						StringBuffer localfilenames=new StringBuffer();
						// Joins with commas: two beans with urls "/a" and "/b" give "/a,/b", and
						// names are joined the same way. An empty list gives "".
						for(int i =0;i<attachmentList.size();i++){
                			AttachmentBean attachmentbean = attachmentList.get(i);
							if(i==0){
								attachments.append(attachmentbean.getFileUrl());
								localfilenames.append(attachmentbean.getFileName());
							}else{
								attachments.append(",").append(attachmentbean.getFileUrl());
								localfilenames.append(",").append(attachmentbean.getFileName());
							}
                		}
						bean.setAttachment(attachments.toString());
						bean.setLocalFileName(localfilenames.toString());
	                	bean.setTitle(infoTitleEt.getText().toString());
	                	
	                	bean.setContent(infoContentEt.getText().toString());
	                	bean.setReceivedUserId(sendUserIds);
	                	bean.setReceivedTime(getNowDate());
	                	bean.setSendUser(Constants.loginName);
	                	bean.setReceivedUser(receiverNameEt.getText().toString());
	                	bean.setGroupId(sendGroupIds);
                		// A sent message is stored with flag "1". A failed send uses "2", the same
                		// flag the draft path stores.
                		if(msg.what==0){
                			bean.setFlag("1");
							// A record restored with infoType 2 is updated in place by its primary
							// id; in every other case a new row is inserted.
							if(infoType==2){
								bean.setPrimaryId(recordPrimaryId);
								informationService.updateUnSendInfoById(bean);
							}else{
								list.add(bean);
								informationService.saveInfo(list);
							}
							// obj is null when the failure came from sendEmptyMessage(1) after a
							// missing local file. In that case no second notification is shown,
							// because the caller already showed one.
							if(returnObj!=null)
							showNotification(R.drawable.icon_notification_success_bar,
                    				returnObj.getMessage(),
                    				returnObj.getMessage(),"");
                		}else if(msg.what==1){
                			bean.setFlag("2");
                			if(infoType==2){
								bean.setPrimaryId(recordPrimaryId);
								informationService.updateUnSendInfoById(bean);
							}else{
								list.add(bean);
								informationService.saveInfo(list);
							}
							if(returnObj!=null)
                    		showNotification(R.drawable.icon_notification_error,
                    				returnObj.getMessage(),
                    				returnObj.getMessage(),"");
                		}
                		// The screen closes after either outcome, so a failed message remains only
                		// as the stored record.
                		finish();
                		break;
                	// Draft save from backEvent. Nothing has been uploaded, so the attachment URL
                	// is empty and only the local file names from viewAttachList are kept.
                	case 2:
                		List<InformationBean> unSendList = new ArrayList<InformationBean>();
                		InformationBean unSendBean = new InformationBean();
                		StringBuffer localfilePath=new StringBuffer();
                		for(int i =0;i<viewAttachList.size();i++){
                			AttachmentBean attachmentbean = viewAttachList.get(i);
							if(i==0){
								localfilePath.append(attachmentbean.getFileName());
							}else{
								localfilePath.append(",").append(attachmentbean.getFileName());
							}
                		}
                		unSendBean.setAttachment("");
						unSendBean.setLocalFileName(localfilePath.toString());
	                	unSendBean.setTitle(infoTitleEt.getText().toString());
	                	unSendBean.setContent(infoContentEt.getText().toString());
	                	unSendBean.setReceivedUserId(sendUserIds);
	                	unSendBean.setReceivedTime(getNowDate());
	                	unSendBean.setSendUser(Constants.loginName);
	                	unSendBean.setReceivedUser(receiverNameEt.getText().toString());
	                	unSendBean.setGroupId(sendGroupIds);
                		unSendBean.setFlag("2");
                		if(infoType==2){
							unSendBean.setPrimaryId(recordPrimaryId);
							informationService.updateUnSendInfoById(unSendBean);
						}else{
							unSendList.add(unSendBean);
							informationService.saveInfo(unSendList);
						}
                	    finish();
                		break;
                }
                // Returning false lets Handler.handleMessage run as well after this callback.
                return false;
            }});
		
	}

	private void initView(){
		View infoDetailView = getLayoutInflater()
		.inflate(R.layout.info_reply, null);
		ViewGroup.LayoutParams params = 
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		
		viewAttachList = new ArrayList<AttachmentBean>();
		
		// bottomView and mainView belong to BaseActivity; this screen hides the bottom bar and
		// places its form inside mainView.
		bottomView.setVisibility(View.GONE);
		
		mainView.addView(infoDetailView,params);
		
		// Both title buttons share buttonClickListener, which dispatches on the view id.
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector, buttonClickListener);
		setTitleRightButton("发送", R.drawable.title_rightbutton_selector, buttonClickListener);
		
		affix_iv = (Button) findViewById(R.id.affix_iv);
		affix_iv.setOnClickListener(buttonClickListener);
		
		
		setTitleText("发消息");
		sendNameEt = (EditText) findViewById(R.id.sendNameEt);
		sendNameEt.setText(Constants.loginName);
		receiverNameEt = (EditText) findViewById(R.id.receiverNameEt);
		receiverNameEt.setOnClickListener(buttonClickListener);
		infoContentLv = (ExpandableListView) findViewById(R.id.infoContentLv);
		// The content editor is a footer of the attachment list, so the text scrolls below the
		// attachments.
		View footView = View.inflate(this, R.layout.edittext, null);
		infoContentEt = (EditText) footView.findViewById(R.id.et);
		infoContentLv.addFooterView(footView);
		
		infoContentLv.setOnChildClickListener(onChildClickListener);
		infoContentLv.setDivider(getResources().getDrawable(R.drawable.line));
		
		attachmentList = new ArrayList<AttachmentBean>();
		attachmentLists = new ArrayList<AttachmentBean>();
		rAttachmentList = new ArrayList<AttachmentBean>();
		beforeAttachmentList = new ArrayList<AttachmentBean>();
		
		// The adapter shows viewAttachList. Every later change to the list is followed by
		// setDataChanged so that the view refreshes.
		adapter = new AttachmentExpandableListAdapter(this,viewAttachList);
		infoContentLv.setAdapter(adapter);
		// Seven blank lines and then the signature, coloured grey across its whole length.
		remindWord = "\n\n\n\n\n\n\n来自"+Constants.loginName+"的Android客户端";
		SpannableString ss = new SpannableString(remindWord);
		ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoContentEt.setText(ss);
		infoTitleEt = (EditText) findViewById(R.id.infoTitleEt);
		
		personService = new PersonService(this);
		personBean = new PersonBean();
		informationService = new InformationService(this);
		
		intent = getIntent();
		infoType = intent.getIntExtra("infoType", 0);
		isForward = intent.getBooleanExtra("isForward", false);
		
		// Restores a stored record. Attachments are rebuilt from the comma-separated localFileName
		// only, because the files are later re-read from SAVE_IMAGE_PATH by name.
		if(infoType==2){
			infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
			receiverNameEt.setText(infoBean.getReceivedUser());
			infoTitleEt.setText(infoBean.getTitle());
			infoContentEt.setText(infoBean.getContent());
			sendUserIds = infoBean.getReceivedUserId();//接收人id
			sendGroupIds = infoBean.getGroupId();//群id
			recordPrimaryId = infoBean.getPrimaryId();
				
			// Expects localFileName to be non-null. Both tests pass only for a non-empty string.
			if(!infoBean.getLocalFileName().equals("")&&infoBean.getLocalFileName().length()>0){
				infoBean.getAttachment().split(",");
				String[] filenames = infoBean.getLocalFileName().split(",");
			
				// Both branches add one bean per name. The extension starts at the first dot, so
				// "photo.jpg" gives ".jpg" and "a.b.jpg" gives ".b.jpg"; every name must contain a
				// dot.
				if(filenames.length!=1){
					for(int i=0;i<filenames.length;i++){
						String info=filenames[i];
						AttachmentBean bean1 = new AttachmentBean();
						bean1.setFileExt(info.substring(info.indexOf(".")));
						bean1.setFileName(filenames[i]);
						viewAttachList.add(bean1);
					}
					adapter.setDataChanged(viewAttachList);
				}else{
					String info=infoBean.getLocalFileName();
					AttachmentBean bean1 = new AttachmentBean();
					bean1.setFileExt(info.substring(info.indexOf(".")));
					bean1.setFileName(filenames[0]);
					viewAttachList.add(bean1);
					adapter.setDataChanged(viewAttachList);
				}
				
			}
			
		}
		
		
		//详细信息转发
	if(infoType==3){
		// Forwarding copies the content, the receiver ids, the original id and the message's own
		// attachment list, which replaces viewAttachList. Later reads of viewAttachList therefore
		// work on that list.
		if(isForward){
			infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
			sendUserIds = infoBean.getSendUserId();
			sendGroupIds = infoBean.getGroupId();
			infoContentEt.setText(infoBean.getContent());
			id =  infoBean.getId();
			infoBean.getAttachment();
			infoBean.getAttachmentList();
			viewAttachList = infoBean.getAttachmentList();
			adapter.setDataChanged(viewAttachList);
			// Expands the attachment group so that the copied attachments are visible.
			infoContentLv.expandGroup(0);
		}else{
			// The other infoType 3 case addresses the original sender. It fills the title and
			// receiver name, takes the ids from sendUserId and clears the attachment string.
			infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
			infoBean.setAttachment("");
			infoTitleEt.setText(infoBean.getTitle());
			receiverNameEt.setText(infoBean.getUserName());
			sendUserIds = infoBean.getSendUserId();
			sendGroupIds = infoBean.getGroupId();
		}
		
	}
		//发通讯录
	if(infoType==4){
		// This local variable is a PersonBean and hides the infoBean field inside this block.
		PersonBean infoBean = (PersonBean) intent.getSerializableExtra("infoBean");
		sendUserIds = infoBean.getUserId();
		sendGroupIds = infoBean.getGroupId();
		receiverNameEt.setText(infoBean.getName());
	}
		
	}
	/**
	 * Posts the map to the given server method. The listener only forwards the ActionResponse to
	 * handler as message 0 or 1, so saving and closing happen on the main thread. If doAction
	 * throws, the exception is only printed and no message is posted, so the screen stays open.
	 */
	private void doAsyncJsonAction(String method,HashMap<String,Object> map,String showDialogMsg){
		
		try {
				ServerAdaptor.getInstance(this).
				doAction(1,
						method,map, 
						new ServiceSyncListener() {
							
							@Override
							public void onSuccess(ActionResponse returnObject) {
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = returnObject;
								TransmitActivity.this.handler.sendMessage(msg);
							}
							
							@Override
							public void onError(ActionResponse returnObject) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = returnObject;
								TransmitActivity.this.handler.sendMessage(msg);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			// Opens ContactDetailOperateActivity as request 2, but only while attachmentList holds
			// fewer than 5 beans. onActivityResult treats result codes 6, 3 and 7, whatever the
			// request code, as choices to take a photo, pick an image or pick a document.
			case R.id.affix_iv:
				if(attachmentList != null && attachmentList.size() < 5){
					Intent infoIntent = new Intent(TransmitActivity.this,ContactDetailOperateActivity.class);
					startActivityForResult(infoIntent, 2);
				}else{
					Toast.makeText(TransmitActivity.this, "附件数量过多", Toast.LENGTH_SHORT).show();
				}
				break;	
			case R.id.receiverNameEt:
				// The contact tree needs the locally synced internal contacts. If none exist, a
				// toast is shown and the picker (request 0) is not opened.
				List<PersonBean> list = personService.queryInternalPerson();
			    if(list==null||list.isEmpty()){
					Toast.makeText(TransmitActivity.this, "请先同步通讯录", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intents = new Intent();
				intents.setClass(TransmitActivity.this, ContactPersonTreeActicity.class);
				startActivityForResult(intents, 0);
				break;
			case R.id.title_rightBtn:
				
				String infoTitle = infoTitleEt.getText().toString();
				String infoContent = infoContentEt.getText().toString();
				String receiverName = receiverNameEt.getText().toString();
				// Sending needs a non-empty receiver name; otherwise only a toast is shown.
				if(!"".equals(receiverName)&&receiverName!=null){
					/**
					 * 保存当前页面上所有的附件
					 */
					StringBuffer attachmentUrl = new StringBuffer();
					//保存本地文件名
					StringBuffer orignalName = new StringBuffer();
					 requestMap = new HashMap<String, Object>();
					StringBuffer comFileUrl = new StringBuffer();
					
					// In forward mode each attachment is sorted on send. One whose fileUrl is
					// empty or does not start with "/uploadFiles" is queued in
					// beforeAttachmentList for upload, and any other goes straight to
					// attachmentList. For example, "/uploadFiles/x.doc" is reused, while "" is
					// uploaded. fileUrl must not be null.
					if(infoType==3){
					for(int i =0;i<viewAttachList.size();i++){
						AttachmentBean viewBean = viewAttachList.get(i);
						if("".equals(viewBean.getFileUrl())||!viewBean.getFileUrl().startsWith("/uploadFiles")){
							beforeAttachmentList.add(viewBean);
						}else{
							attachmentList.add(viewBean);
						}
						
					}} 
					
					// Covers a send without uploads. When uploads follow, the last upload callback
					// rebuilds these same keys from the grown attachmentList.
					for(int i =0;i<attachmentList.size();i++){
						AttachmentBean bean = attachmentList.get(i);
						if(i==0){
							attachmentUrl.append(bean.getFileUrl());
							orignalName.append(bean.getFileName());
						}else{
							attachmentUrl.append(",").append(bean.getFileUrl());
							orignalName.append(",").append(bean.getFileName());
						}
					}
					requestMap.put("excludeAttachmentUrl", "");
					// forwardingId is added only in forward mode, where id was set from the
					// original message.
					if(!id.equals("")&&id!=null){
					requestMap.put("forwardingId", id);
					}
					requestMap.put("title", infoTitle);
					requestMap.put("content", infoContent);
					requestMap.put("userIds", sendUserIds);
					requestMap.put("groupIds", sendGroupIds);
					requestMap.put("userId", Constants.userId);
					//保存的文件名称
					requestMap.put("orignalName", orignalName.toString());
					/**
					 * 文件url
					 */
					requestMap.put("attachmentUrl", attachmentUrl.toString());
					
					// Same folder key that doUploadAction passes to uploadFile.
					requestMap.put("pathKey", "innermsg_file_path");
					// The "sending" notification appears before any network call; the handler
					// later shows the success or error notification.
					showNotification(R.drawable.notificationicon,
		                				"信息发送中", "信息发送中","");
					
					// Only the first upload starts here; each success in doUploadAction starts the
					// next one or sends the message. With nothing to upload, the message is sent
					// at once.
					try {
						if(infoType == 3){	
						if(beforeAttachmentList!=null&&!beforeAttachmentList.isEmpty()){
						AttachmentBean forwardBean = beforeAttachmentList.get(0);
						File file1 = new File(Constants.SAVE_IMAGE_PATH + forwardBean.getFileName());
						InputStream inStream = new FileInputStream(file1);
						doUploadAction(forwardBean.getFileExt(),inStream, forwardBean.getFileName(), "文件上传成功");
						}else{
							doAsyncJsonAction(Constants.UrlHead+
									"client.action.InnerMsgAction$sendMsg",requestMap,"信息发送中");
						}
						
						} else {
							if (viewAttachList != null && !viewAttachList.isEmpty()) {
								AttachmentBean bean = viewAttachList.get(0);
								// Restored drafts know only file names, so their files are re-read
								// from SAVE_IMAGE_PATH. Picked attachments (attachType true) are
								// reopened by content URI, and camera attachments by their File.
								if (infoType == 2) {
									File file1 = new File(Constants.SAVE_IMAGE_PATH + bean.getFileName());
									InputStream inStream = new FileInputStream(file1);
									doUploadAction(bean.getFileExt(), inStream, bean.getFileName(),"文件上传成功");
								} else {
									InputStream inStream = null;
									if (bean.isAttachType()) {
										Uri uri = bean.getUri();
										ContentResolver cr = getContentResolver();
										inStream = cr.openInputStream(uri);
									} else {
										File file = bean.getFile();
										inStream = new FileInputStream(file);
									}
									doUploadAction(bean.getFileExt(), inStream, bean.getFileName(),"文件上传成功");
								}
							} else {
								doAsyncJsonAction(Constants.UrlHead+
										"client.action.InnerMsgAction$sendMsg",requestMap,"信息发送中");
							}
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						showNotification(R.drawable.icon_notification_error, "信息发送失败", "信息发送失败", "");
						handler.sendEmptyMessage(1);
					}
					
					
					
				}else{
					Toast.makeText(TransmitActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.title_leftBtn:
				backEvent();
				break;
			}
		}
	};
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		//拍照添加附件
		if(resultCode==6){
			if(!isSdCardAvailable()){
				Toast.makeText(TransmitActivity.this, "当前SD卡不可用", Toast.LENGTH_SHORT).show();
			}else{
				if(attachmentList != null && attachmentList.size() < 5){
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				DateFormat df = new DateFormat();
				picName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+ ".jpg"; 
				String fileName = Constants.SAVE_IMAGE_PATH + picName;
				file = new File(Constants.SAVE_IMAGE_PATH);
				// Creates the folder before the camera is told to write into it.
				file.mkdirs();
				file = new File(Constants.SAVE_IMAGE_PATH + picName);
                // The camera writes the full image to this file. Request 4 then builds the
                // attachment from the same file and picName fields.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, 4);
				}else{
					Toast.makeText(TransmitActivity.this, "附件数量过多", Toast.LENGTH_SHORT).show();
				}
			}
		}
			
		if(resultCode==3){
			if(!isSdCardAvailable()){
				Toast.makeText(TransmitActivity.this, "当前SD卡不可用", Toast.LENGTH_SHORT).show();
			}else{
				intent = new Intent();
				intent.setType("image/*");//选择图片
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 3);
			}
        }
		if(resultCode==7){
			if(!isSdCardAvailable()){
				Toast.makeText(TransmitActivity.this, "当前SD卡不可用", Toast.LENGTH_SHORT).show();
			}else{
				try {
					intent = new Intent();
	
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword",
									"application/pdf",
									"application/vnd.ms-powerpoint",
									"application/vnd.ms-excel"});
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 7);					
				} catch (Exception e) {
					Toast.makeText(TransmitActivity.this, "请安装文件浏览工具", Toast.LENGTH_SHORT).show();
				}
			}
		
        } 
		
		// Document result. The file name comes from getRealPath, and the content is copied into
		// SAVE_IMAGE_PATH under that name so that later file-based steps (draft reload, viewing)
		// can find it. The extension keeps its dot, from the last dot of the path.
		if(requestCode == 7 && resultCode == RESULT_OK){
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            
            String path = getRealPath(uri);
            if (path == null) {
            	Toast.makeText(TransmitActivity.this, "不支持的格式", Toast.LENGTH_SHORT).show();
            	return;
            }
            String imgName = path.substring(path.lastIndexOf("/")+1);
            //通过内容内容解析器，将图片保存到SD卡的路径上
            ContentResolver cr = getContentResolver();
    		try {
    			InputStream	inStream = cr.openInputStream(uri);
    			FileOutputStream out = new FileOutputStream(Constants.SAVE_IMAGE_PATH+imgName);
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1.
				int readLength = inStream.read(buffer);
				while(readLength != -1){
					out.write(buffer, 0, readLength);
					out.flush();
					readLength = inStream.read(buffer);
				}
				inStream.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AttachmentBean bean = new AttachmentBean();
			bean.setFileExt(path.substring(path.lastIndexOf(".")));
			bean.setFileName(imgName);
			bean.setFileUrl(imagePath);
			bean.setUri(uri);
			// attachType true makes the send path reopen this attachment through its content URI.
			bean.setAttachType(true);
			viewAttachList.add(bean); 
			adapter.setDataChanged(viewAttachList);
			infoContentLv.expandGroup(0);
        }
		
		
		// Image result. The saved name is always a new timestamp ending in ".jpg"; the MediaStore
		// DATA path is used only for its extension. When that path is null or has no dot, the
		// generated name is used, giving ".jpg". So "/x/IMG.png" yields ".png" on a file saved as
		// ".jpg".
		if(requestCode == 3 && resultCode == RESULT_OK){
            if (data == null) {
                return;
            }
            DateFormat df = new DateFormat();
            String imgName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+ ".jpg"; 
            Uri uri = data.getData();
            //保存图片的路径名称
            String[] pojo={MediaStore.Images.Media.DATA};
    		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
    		Cursor cursor = managedQuery(uri, pojo, null, null, null);
    		String path = "";
    		if(cursor!=null){
				ContentResolver cr = this.getContentResolver();
				int colunm_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (colunm_index >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(colunm_index);
				}
    		}
    		if (path == null || path.lastIndexOf(".") < 0) {
    			path = imgName;
    		}
            //通过内容内容解析器，将图片保存到SD卡的路径上
            ContentResolver cr = this.getContentResolver();
    		try {
    			InputStream	inStream = cr.openInputStream(uri);
    			FileOutputStream out = new FileOutputStream(Constants.SAVE_IMAGE_PATH+imgName);
				byte[] buffer = new byte[1024];
				int readLength = inStream.read(buffer);
				while(readLength != -1){
					out.write(buffer, 0, readLength);
					out.flush();
					readLength = inStream.read(buffer);
				}
				inStream.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AttachmentBean bean = new AttachmentBean();
			bean.setFileExt(path.substring(path.lastIndexOf(".")));
			bean.setFileName(imgName);
			bean.setFileUrl(imagePath);
			bean.setUri(uri);
			bean.setAttachType(true);
			viewAttachList.add(bean); 
			adapter.setDataChanged(viewAttachList);
			infoContentLv.expandGroup(0);
	     
        }
		
		// Camera result. It relies on file and picName from the capture launch, and attachType
		// false makes the send path open the File directly.
		if(requestCode == 4 && resultCode == RESULT_OK){
			InputStream inStream = null;
			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AttachmentBean bean = new AttachmentBean();
			bean.setFileExt(".jpg");
			bean.setFileName(picName);
			bean.setFileUrl(imagePath);
			bean.setAttachType(false);
			bean.setFile(file);
			viewAttachList.add(bean);
			adapter.setDataChanged(viewAttachList);
			infoContentLv.expandGroup(0);
        } 
		// The contact tree answers request 0 with result 1 and a "sendPerson" PersonBean that
		// replaces the receiver.
		if(requestCode==0&&resultCode==1){
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			sendUserIds = personBean.getUserId();
			sendGroupIds = personBean.getGroupId();
			receiverNameEt.setText(personBean.getName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Confirmation shown by backEvent when there is content but no receiver. The positive
		// button closes the screen without saving; the negative button only dismisses the dialog.
		case 1:
			dialog = new AlertDialog.Builder(this)
							.setTitle("放弃")
							.setMessage(R.string.info_noEffective_Person)
							.setPositiveButton("确认",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									finish();
								}
							})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							})
							.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/**
	 * Receive time for stored records in 24-hour "yyyy-MM-dd HH:mm:ss" form, taken when the
	 * handler builds the record.
	 */
	private String getNowDate(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
		
	}
	/**
	 * Tells the user the session has expired and opens TeLoginActivity with sessionOverdue set;
	 * this activity stays on the stack.
	 */
	public void  dialog(){
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage("会话已过期请重新登录");
		  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		   
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(TransmitActivity.this, TeLoginActivity.class);
				intent.putExtra("sessionOverdue", true);
				startActivity(intent);
		   }
		  });
		  builder.create().show();
		 }
	/**
	 * Content counts as edited when it differs from remindWord. Typed text without a receiver asks
	 * via dialog 1. Typed text with a receiver saves a draft through message 2, and the handler
	 * then closes the screen. Otherwise the screen closes at once, so a receiver alone with no
	 * text is not saved.
	 */
	private void backEvent(){
		String infoTitle = infoTitleEt.getText().toString();
    	String infoContent = infoContentEt.getText().toString();
    	String receiverName = receiverNameEt.getText().toString();
		
		
		    if("".equals(receiverName)&&(!"".equals(infoTitle)||infoContent.compareTo(remindWord)!=0)){
		    	showDialog(1);
		    }else if(!"".equals(receiverName)&&(!"".equals(infoTitle)||infoContent.compareTo(remindWord)!=0)){
		    	//保存到草稿箱
		    	handler.sendEmptyMessage(2);
		    	Toast.makeText(TransmitActivity.this, "信息已保存至草稿", Toast.LENGTH_SHORT).show();
		    }else{
		    	finish();
		    }
	}
	@Override
	public void onBackPressed() {
		backEvent();
	}
	/**
	 * 判断sdcard是否可用的方法
	 */
	private boolean isSdCardAvailable() {

		boolean flag = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			flag = true;
		}

		return flag;
	}
	/**
	 * 实际上传的方法
	 * @param fileType
	 * @param inStream
	 * @param name
	 * @param dialogMsg
	 */
	private void doUploadAction(String fileType, InputStream inStream, final String name, String dialogMsg){
			ServerAdaptor.getInstance(this).
			uploadFile(fileType, "innermsg_file_path", inStream, new ServiceSyncListener() {
				
				@Override
				public void onSuccess(ActionResponse returnObject) {
					// The response data is read as a JSONObject whose "filePath" becomes the
					// server URL. It is also kept in imagePath for attachments added later.
					imagePath = ((JSONObject) returnObject.getData()).optString("filePath");
					AttachmentBean serverBean = new AttachmentBean();
					serverBean.setFileName(name);
					// Here the extension has no dot: "a.pdf" gives "pdf", unlike the view beans,
					// which keep ".pdf".
					serverBean.setFileExt(name.substring(name.lastIndexOf(".")+1));
					serverBean.setFileUrl(imagePath);
					attachmentList.add(serverBean);
					if(infoType==3){
						// Sends once the last queued upload is done. With two queued files, the
						// first success finds requestCount 0 not equal to 1, so it moves to 1 and
						// uploads index 1; the second success then matches and sends.
						if(requestCount==beforeAttachmentList.size()-1){
							StringBuffer attachmentUrl = new StringBuffer();
							StringBuffer orignalName = new StringBuffer();
							StringBuffer comFileUrl = new StringBuffer();
							for(int i =0;i<attachmentList.size();i++){
								AttachmentBean bean = attachmentList.get(i);
								if(i==0){
									attachmentUrl.append(bean.getFileUrl());
									orignalName.append(bean.getFileName());
								}else{
									attachmentUrl.append(",").append(bean.getFileUrl());
									orignalName.append(",").append(bean.getFileName());
								}
							}
							// Rebuilt from attachmentList, so reused server attachments and fresh
							// uploads are sent together in list order.
							requestMap.put("orignalName", orignalName.toString());
							requestMap.put("attachmentUrl", attachmentUrl.toString());
							requestMap.put("excludeAttachmentUrl", comFileUrl.toString());
							doAsyncJsonAction(Constants.UrlHead+
									"client.action.InnerMsgAction$sendMsg",requestMap,"信息发送中");
						}else{
							requestCount++;
							try{
								if(infoType == 3){
									if(beforeAttachmentList!=null&&!beforeAttachmentList.isEmpty()){
									AttachmentBean forwardBean = beforeAttachmentList.get(requestCount);
									File file = new File(Constants.SAVE_IMAGE_PATH + forwardBean.getFileName());
									InputStream inStream = new FileInputStream(file);
									doUploadAction(forwardBean.getFileExt(),inStream, forwardBean.getFileName(), "文件上传成功");
									}
								} else {
									AttachmentBean viewBean = viewAttachList.get(requestCount);
									if (infoType == 2) {
										File file = new File(Constants.SAVE_IMAGE_PATH + viewBean.getFileName());
										InputStream inStream = new FileInputStream(file);
										doUploadAction(viewBean.getFileExt(), inStream, viewBean.getFileName(),"文件上传成功");
									} else {
										InputStream inStream = null;
										if (viewBean.isAttachType()) {
											Uri uri = viewBean.getUri();
											ContentResolver cr = getContentResolver();
											inStream = cr.openInputStream(uri);
										} else {
											File file = viewBean.getFile();
											inStream = new FileInputStream(file);
										}
										doUploadAction(viewBean.getFileExt(), inStream, viewBean.getFileName(),"文件上传成功");
									}
								}} catch (FileNotFoundException e) {
								e.printStackTrace();
								showNotification(R.drawable.icon_notification_error, "信息发送失败", "信息发送失败", "");
								handler.sendEmptyMessage(1);
								}
							}
						}else{
							// Other types count uploads against viewAttachList, because every
							// attachment on screen was queued.
							if(requestCount==viewAttachList.size()-1){
								StringBuffer attachmentUrl = new StringBuffer();
								StringBuffer orignalName = new StringBuffer();
								StringBuffer comFileUrl = new StringBuffer();
								for(int i =0;i<attachmentList.size();i++){
									AttachmentBean bean = attachmentList.get(i);
									if(i==0){
										attachmentUrl.append(bean.getFileUrl());
										orignalName.append(bean.getFileName());
									}else{
										attachmentUrl.append(",").append(bean.getFileUrl());
										orignalName.append(",").append(bean.getFileName());
									}
								}
								requestMap.put("orignalName", orignalName.toString());
								requestMap.put("attachmentUrl", attachmentUrl.toString());
								requestMap.put("excludeAttachmentUrl", comFileUrl.toString());
								doAsyncJsonAction(Constants.UrlHead+
										"client.action.InnerMsgAction$sendMsg",requestMap,"信息发送中");
							}else{
								requestCount++;
								try{
									if(infoType == 3){
										if(beforeAttachmentList!=null&&!beforeAttachmentList.isEmpty()){
										AttachmentBean forwardBean = beforeAttachmentList.get(0);
										File file = new File(Constants.SAVE_IMAGE_PATH + forwardBean.getFileName());
										InputStream inStream = new FileInputStream(file);
										doUploadAction(forwardBean.getFileExt(),inStream, forwardBean.getFileName(), "文件上传成功");
										}
									} else {
										AttachmentBean viewBean = viewAttachList.get(requestCount);
										if (infoType == 2) {
											File file = new File(Constants.SAVE_IMAGE_PATH + viewBean.getFileName());
											InputStream inStream = new FileInputStream(file);
											doUploadAction(viewBean.getFileExt(), inStream, viewBean.getFileName(),"文件上传成功");
										} else {
											InputStream inStream = null;
											if (viewBean.isAttachType()) {
												Uri uri = viewBean.getUri();
												ContentResolver cr = getContentResolver();
												inStream = cr.openInputStream(uri);
											} else {
												File file = viewBean.getFile();
												inStream = new FileInputStream(file);
											}
											doUploadAction(viewBean.getFileExt(), inStream, viewBean.getFileName(),"文件上传成功");
										}
									}} catch (FileNotFoundException e) {
									e.printStackTrace();
									showNotification(R.drawable.icon_notification_error, "信息发送失败", "信息发送失败", "");
									handler.sendEmptyMessage(1);
									}
								}
							}
					// The base listener callback runs after the next upload or the send has been
					// started.
					super.onSuccess(returnObject);
				}
				
				@Override
				public void onError(ActionResponse returnObject) {
					super.onError(returnObject);
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = returnObject;
					handler.sendMessage(msg);
				}
				
			});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Inflates context_menu; its delete and scan items are handled in onContextItemSelected.
		this.getMenuInflater().inflate(R.menu.context_menu, menu);
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu info's id is used as the list position to find the attachment bean.
		AttachmentBean bean = (AttachmentBean) infoContentLv.getItemAtPosition((int)(info.id));
		switch (item.getItemId()) {
		case R.id.delete:	
			// Beans flagged isExFile are remembered in rAttachmentList before being removed from
			// the visible list.
			if(bean.isExFile()){
				rAttachmentList.add(bean);
			}
			viewAttachList.remove(bean);
			adapter.setDataChanged(viewAttachList);
				
			return true;
		// Files flagged isExFile are downloaded before being opened. Other files are opened from
		// their copy in SAVE_IMAGE_PATH with the bean's intent type, and a message is shown when
		// no viewer can open them.
		case R.id.scan:
			if(bean.isExFile()){
				downloadFile(bean);
			}else{
				try {	 
					File file = new File(new File(Constants.SAVE_IMAGE_PATH),bean.getFileName());
		            Intent intent1 = new Intent();
		            intent1.setAction(android.content.Intent.ACTION_VIEW);
		            intent1.setDataAndType(Uri.fromFile(file), bean.getIntentType());
		            startActivity(intent1); 
				} catch (Exception e) {
						MAMessage.ShowMessage(this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
		      }
			}
					
			return true;
			
		default:
			return super.onContextItemSelected(item);
		}
	
	}
	
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Looks up the bean by childPosition in the adapter's data. A file with no local copy
			// in SAVE_IMAGE_PATH is downloaded; otherwise it is opened in a viewer.
			AttachmentBean bean = (AttachmentBean) adapter.getData().get(childPosition);
			File file = new File(new File(Constants.SAVE_IMAGE_PATH),bean.getFileName());
			if(!file.exists()){
				downloadFile(bean);
			}else{
				 try {		 
					 
					 Intent localIntent = new Intent();
					 localIntent.setAction(android.content.Intent.ACTION_VIEW);
					 localIntent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
					 startActivity(localIntent);
			        } catch (Exception e) {
							MAMessage.ShowMessage(TransmitActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
			      }
			}
				
			
			return false;
		}
		
	};
	/**
	 * 下载文件
	 * 
	 * @param fileBean
	 */
	public void downloadFile(final AttachmentBean fileBean) {
		if (getSDcard() == null) {
			MAMessage.ShowMessage(TransmitActivity.this,
					R.string.prompt_message, R.string.please_check_sd);
		} else {
			String baseDir = getSDcard().toString() + File.separator + "moa";
			String filePath = baseDir
					+ File.separator + fileBean.getFileName();
			try {
				String basePath = new File(baseDir).getCanonicalPath();
				String targetPath = new File(filePath).getCanonicalPath();
				// Rejects names that resolve outside the base folder. "../a.pdf" escapes it, and
				// an empty name resolves to the folder itself, which lacks the trailing separator;
				// both show an error and download nothing.
				if (!targetPath.startsWith(basePath + File.separator)) {
					MAMessage.ShowMessage(TransmitActivity.this,R.string.download_file_faile,"不支持的格式");
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				MAMessage.ShowMessage(TransmitActivity.this,R.string.download_file_faile,"不支持的格式");
				return;
			}
			pd = ProgressDialog.show(TransmitActivity.this, "",
					"数据获取中", true, true);
			final AsyncDownloadFile1 download = new AsyncDownloadFile1(
					TransmitActivity.this);
			
			
			download.setFileUrl(fileBean.getFileUrl());
			download.setFilePath(filePath);
			download.setListener(new ServiceSyncListener() {
				@Override
				public void onError(ActionResponse returnObject) {
				Log.i(TAG, "error"+returnObject.getMessage());
				MAMessage.ShowMessage(TransmitActivity.this,R.string.download_file_faile,returnObject.getMessage());
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
				}
            }
            

            @Override
            public void onSuccess(ActionResponse returnObject) {
            	Log.i(TAG, "success"+returnObject.getMessage());
            	// A success without data counts as a failure; the message is shown only when this
            	// activity is the task root.
            	if(returnObject.getData()==null){
            		if (isTaskRoot()) {
            			MAMessage.ShowMessage(TransmitActivity.this,R.string.download_file_faile,returnObject.getMessage());
						}
            		if(pd!=null&&pd.isShowing()){
            			pd.dismiss();
            		}
            		return;
            	}
            	final File file = (File) returnObject.getData();
                 try {
                	 // Without an intent type no viewer is launched.
                	 String type = fileBean.getIntentType();
                	 if(type==null||"".equals(type)){
                		 if (isTaskRoot()) {
                			 MAMessage.ShowMessage(TransmitActivity.this,R.string.download_file_faile,"不支持的格式");
						}
                		 return;
                	 }
                	 Intent localIntent = new Intent();
        			 localIntent.setAction(android.content.Intent.ACTION_VIEW);
        			 localIntent.setDataAndType(Uri.fromFile(file), type);
        			 startActivity(localIntent);
                 }catch (ActivityNotFoundException e){
                	 // Raised when no installed app can view the file type.
                	 MAMessage.ShowMessage(TransmitActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
                 }
                 if(pd!=null&&pd.isShowing()){
     				pd.dismiss();
     			}
            }
        });
			// Starts the AsyncDownloadFile1 task; it uses the URL and path given by the setters
			// above.
			download.execute("");
		
	}

}
	/**
	 * 根据URI获取文件的绝对路径
	 * 
	 * @param fileUrl
	 * @return
	 */
	private String getRealPath(Uri fileUrl) {
		String fileName = null;
			Uri filePathUri = fileUrl;
			if (fileUrl != null) {
				if (fileUrl.getScheme().toString().compareTo("content") == 0) {
					Cursor cursor = this.getContentResolver().query(filePathUri,
							null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						if (column_index >= 0) {
							fileName = cursor.getString(column_index);
						}
				
						// The cursor is closed only when it was opened and moved to a first row.
						cursor.close();
					}

				} else if (filePathUri.getScheme().compareTo("file") == 0) {
					
					Uri.decode(filePathUri.toString());
					
					fileName = filePathUri.toString().replace(
							"file://", "");
					
				}

			}

		return fileName;
	}
	
}

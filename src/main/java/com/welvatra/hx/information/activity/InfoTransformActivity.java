/*
 * Builds a compose screen that forwards a received message, prefilled from the InformationBean
 * passed as "infoBean". The user can change the recipient, add photos, files and hold-to-record
 * voice clips, then send. Sending uploads each newly added attachment one at a time through
 * doUploadAction, chained by requestCount, and then posts the message with doAsyncJsonAction; if
 * nothing new was added, it posts at once. Results reach handler: success stores a local copy with
 * flag "1" and closes, and failure offers a draft save. Three lists hold the attachments:
 * attachmentList backs the grid, beforeAttachmentList holds those inherited from the forwarded
 * message, and addAttachmentList holds those added here.
 */
package com.welvatra.hx.information.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.AudioRecorder;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ImageCompressUtil;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.information.adapter.InfoImageChooseAdapter;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.hx.information.view.InfoAttachmentGridView;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item listener for the attachment grid and the touch listener for the record
 * button. Clicks from the title buttons, the recipient picker and the attachment panel all arrive
 * in onClick, which hands every click on to BaseActivity after its own switch.
 */
public class InfoTransformActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnTouchListener{

	private static final String SM_TAG = "InfoTransformActivity";
	
	/**
	 * These fields are static, so their values are shared by every instance of this activity in
	 * the process and survive recreation. RECODE_STATE always holds one of RECORD_NO, RECORD_ING
	 * or RECODE_ED. The recording thread's loop reads it from a background thread.
	 */
	private static int RECODE_STATE = 0; // 录音的状态  
	private static int RECORD_NO = 0; // 不在录音  
	private static int RECORD_ING = 1; // 正在录音  
	private static int RECODE_ED = 2; // 完成录音  
	/**
	 * Reset to zero at the start of ImgThread.run and raised by 0.2 after each 200 ms sleep. It is
	 * compared with MIX_TIME on release and with MAX_TIME in the loop.
	 */
	private static float recodeTime = 0.0f; // 录音的时间  
	private static double voiceValue = 0.0; // 麦克风获取的音量值  
	private static int MIX_TIME = 1; // 1秒
	/**
	 * With 60, the loop reaches the limit after about 300 ticks of 200 ms and asks the main thread
	 * to stop the recording. The check also requires MAX_TIME to be non-zero, so 0 disables the
	 * limit.
	 */
	private static int MAX_TIME = 60; // 最长录制时间，单位秒，0为无时间限制  
	/**
	 * Set to true once a clip starts playing. It is cleared on completion or by the next tap, so
	 * alternate taps on a voice attachment start and stop playback.
	 */
	private static boolean playState = false;
	private InformationService infoDb;
	
	private Handler handler;
	private EditText infoRecipientsText;
	private EditText infoThemeText;
	private EditText infoContentText;
	private TextView infosenderTv;
	private TextView infosenderEt;
	private Button attachmentChooseBtn;
	private StringBuffer attachments;
	private InformationBean infoBean;
	private String recipientUserIds;
	private String recipientUserNames;
	private String recipientGroupIds;
	private PersonService personService;
	private ImageView choosePersonImgView;
	private PersonBean personBean;
	/**
	 * Same object as the adapter's list, so any add or remove here shows up after
	 * dataNotifyChange. Positions from onItemClick index into it.
	 */
	private List<InfoAttachmentBean> attachmentList;
	/**
	 * Shares bean objects with attachmentList. Beans removed from it are left out of the names,
	 * URLs and file ids that are sent.
	 */
	private List<InfoAttachmentBean> beforeAttachmentList;
	/**
	 * Only these beans are uploaded before sending. requestCount walks through it in order.
	 */
	private List<InfoAttachmentBean> addAttachmentList;
	private InfoAttachmentGridView fileChooseGrid;
	private InfoImageChooseAdapter fileChooseAdapter;
	/**
	 * Built anew on every send. The upload chain adds names and file ids to it, and handler case 0
	 * reads title, content, userIds and groupIds back from it for the local copy.
	 */
	private HashMap<String,Object> requestMap;
	/**
	 * Index into addAttachmentList of the upload currently in flight. It is advanced only by a
	 * successful upload.
	 */
	private int requestCount = 0;
	private InfoAttachmentDb infoAttachmentDb;
	private InfoAttachmentBean infoAttachmentBean;
	private Intent intent;
	/**
	 * File name of the camera shot. It is set before the camera starts and read back when request
	 * code 10 returns.
	 */
	private String pickPicName;
	private ProgressDialog pd;
	private Button m_recordButton;
	private ImageView dialog_img;
	private MediaPlayer mediaPlayer;
	private AudioRecorder audioRecorder;
	private Dialog dialog;
	private Thread recordThread;
	/**
	 * Holds only the file name of the current recording. addRecordAttachment looks for the file at
	 * Constants.SAVE_IMAGE_PATH plus this name.
	 */
	private String recordPath;
	private LinearLayout infoLayout1;

	/**
	 * 区分点击状态
	 */
	private int isOpen = 0;


	/**
	 * Builds the views first, then the handler that receives send results. The handler is created
	 * here on the main thread, so its callback runs there and may touch views and finish the
	 * activity.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(SM_TAG, "in onCreate method");
		attachments = new StringBuffer();
		initViews();
		//实作handler处理UI事件
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// what 0 is posted by doAsyncJsonAction on success. what 1 is posted on an upload
				// failure or a send failure.
				switch (msg.what) {
				// 发送成功的消息
				case 0:
					//返回附件id
					String addAttachmentIds = "";
					// saveInfoAttachment receives the whole list and returns an id string that is
					// kept. With an empty list, no call is made and the string stays "".
					for(int i=0;i<addAttachmentList.size();i++){
						addAttachmentIds = infoAttachmentDb.saveInfoAttachment(addAttachmentList);
					}
					String attachmentIds = "";
					for(int i=0;i<beforeAttachmentList.size();i++){
						attachmentIds = infoAttachmentDb.saveInfoAttachment(beforeAttachmentList);
					}

					//先走各自的数据
					List<InformationBean> infoList = new ArrayList<InformationBean>();
					// The local copy is built from requestMap rather than the current fields, so
					// it matches what was sent. Flag "1" marks it as sent, unlike the "2" written
					// by insertDrainfo.
					InformationBean bean = new InformationBean();
					bean.setAttachment("");
					bean.setLocalFileName("");
					bean.setTitle((String) requestMap.get("title"));
					bean.setContent((String) requestMap.get("content"));
					bean.setReceivedUserId((String) requestMap.get("userIds"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");							
					bean.setReceivedTime(sdf.format(new Date()));
					bean.setSendUser(Constants.loginName);
					bean.setReceivedUser(infoRecipientsText.getText().toString());
					bean.setGroupId((String)requestMap.get("groupIds"));
					bean.setFlag("1");


					// The two id strings are joined directly. hasAttachment is set only when the
					// result is non-empty; for example, "" + "" leaves the flag unset.
					bean.setAttachmentIds(addAttachmentIds+attachmentIds);
					if(!"".equals(addAttachmentIds+attachmentIds)){
						bean.setHasAttachment("1");
					}

					infoList.add(bean);
					infoDb.saveInfo(infoList);
					
					// Finishing here closes the screen only after the local copy is stored.
					finish();
					break;
				case 1:
					//请求异常通知
					//弹出Dialog提示用户是否保存草稿
					int resourcesItemId = R.array.backBtn;
					showDialogs(resourcesItemId);
					
					break;
				default:
					break;
				}
				return false;
			}
		});
	}


	/**
	 * The "infoBean" extra must be present. Without it, getSerializableExtra gives null and the
	 * next line throws.
	 */
	private void initViews() {
		//获取传递参数
		intent =getIntent();
		infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
		// By default the forward goes back to the original sender's id, name and group. Picking a
		// contact (request code 0) replaces all three.
		recipientUserIds = infoBean.getSendUserId();
		recipientUserNames = infoBean.getUserName();
		recipientGroupIds = infoBean.getGroupId();
		//加载写消息布局
		View writeInfoView = getLayoutInflater().inflate(R.layout.info_write,null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The compose layout is placed inside mainView, which comes from BaseActivity.
		mainView.addView(writeInfoView, params);
		
		infoLayout1 = (LinearLayout) findViewById(R.id.infoLayout1);
		
		attachmentList = new ArrayList<InfoAttachmentBean>();
		addAttachmentList = new ArrayList<InfoAttachmentBean>();
		//存放本地化前的附件数据，作为提交时使用
		beforeAttachmentList = new ArrayList<InfoAttachmentBean>();
		infoAttachmentDb = new InfoAttachmentDb(this);
		// The grid list is replaced by the attachment records linked to the forwarded message
		// through its attachment ids.
		attachmentList = infoAttachmentDb.selectRecordById(infoBean.getAttachmentIds());

		// Copies references, not beans. A bean removed later can be found by the same object in
		// either list.
		beforeAttachmentList.addAll(attachmentList);
		
		infoRecipientsText = (EditText)findViewById(R.id.infoRecipientsText);
		infoThemeText = (EditText)findViewById(R.id.infoThemeText);
		infoThemeText.requestFocus();
		
		//发件人栏绑定信息
		infosenderTv = (TextView)findViewById(R.id.infosenderTv);
		infosenderTv.setText("发件人："); 
		infosenderEt = (TextView)findViewById(R.id.infosenderEt);
		// Falls back to "wu" when the shared preferences hold no loginName.
		infosenderEt.setText(sp.getString("loginName", "wu"));
		
		infoContentText = (EditText)findViewById(R.id.infoContentText);
		// Builds the subject as "转发:" plus the original title. The body quotes the original send
		// time, sender and content between two string resources.
		infoThemeText.setText("转发:"+infoBean.getTitle());
		infoContentText.setText(getString(R.string.stringReplyFrontContent)+
				infoBean.getSendTime()+" "+infoBean.getSendUser()+getString(R.string.stringReplyAfterContent)+
				infoBean.getContent()+"\n");
		
	
		attachmentChooseBtn = (Button) findViewById(R.id.infoAddAttachmentBtn);
		attachmentChooseBtn.setOnClickListener(this);
		
		fileChooseGrid = (InfoAttachmentGridView) findViewById(R.id.imageChooseGrid);
		fileChooseAdapter = new InfoImageChooseAdapter(this);
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);
		// The adapter gets the same list object, so later edits only need dataNotifyChange to
		// refresh the grid.
		fileChooseAdapter.set_infoAttachList(attachmentList);
		
		
		setTitleText("写消息");
		setTitleLeftButton("取消" , 0, this);
		// These title buttons reach onClick under the ids title_leftBtn and title_rightBtn.
		setTitleRightButton("发送", 0, this);
		
		// 初始化联系人服务.
		personService = new PersonService(this);
		infoDb = new InformationService(this);
		infoAttachmentDb = new InfoAttachmentDb(this);

		// 语音相关
		m_recordButton = (Button) findViewById(R.id.infoRecordBtn);
		// onTouch returns false, so the press is not consumed.
		m_recordButton.setOnTouchListener(this);
		
		choosePersonImgView = (ImageView) findViewById(R.id.choosePersonImage);
		choosePersonImgView.setOnClickListener(this);
	}


    @Override
	public void onClick(View v) {
		switch(v.getId()) {

		//添加人员
		case R.id.choosePersonImage:
			Intent intent = new Intent(this,ContactPersonTreeActicity.class);
			// Request code 0; onActivityResult uses the result only when resultCode is 1.
			startActivityForResult(intent, 0);
			break;
		
		//添加附件，做展开隐藏
		case R.id.infoAddAttachmentBtn:
			// The panel toggles only while fewer than 4 attachments are listed; otherwise a toast
			// is shown. isOpen alternates between 0 (hidden) and 1 (shown).
			if(attachmentList.size()<4){
				if (isOpen ==0 ){  
	                infoLayout1.setVisibility(View.VISIBLE);//显示  
	                isOpen = 1;
	            } else if(isOpen == 1){  
	            	infoLayout1.setVisibility(View.GONE);//隐藏  
	                isOpen = 0;
	            } 
			}else{
                Toast.makeText(this, "不超过4个", Toast.LENGTH_SHORT).show();
			}
			break;
		
		//左返回事件回调
		case R.id.title_leftBtn:
			Intent saveIntent = new Intent();
			saveIntent.setClass(this, InfoSaveActivity.class);
			// Request code 3. Result 1 saves a draft and closes the screen; result 2 just closes
			// it.
			startActivityForResult(saveIntent, 3);
			break;
			
		
		//针对附件添加事件的处理
		case R.id.fujian_paizhao:
			// The camera path needs mounted external storage, since the photo is written under
			// SAVE_IMAGE_PATH.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(this,"请先插入SD卡", Toast.LENGTH_LONG).show();
				break;
			}
			
			//拍照操作
			pickPicName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
			File photoFile = new File(Constants.SAVE_IMAGE_PATH);
			if (!photoFile.exists()) {
				photoFile.mkdirs();
			}
			// The file Uri goes in as EXTRA_OUTPUT so the camera writes the full image there
			// instead of returning it in the result Intent. The result comes back under request
			// code 10.
			Uri uri = Uri.fromFile(new File(photoFile,pickPicName));
			//构建一个Intent，设置Action
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoIntent.putExtra("orientation", 0);
			//不能直接返回使用intent.putExtra(“Data”, data);方法会报错，因此用Uri方法
			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			//显示照相机后的结果
			startActivityForResult(photoIntent, 10);
		
			break;
			
		case R.id.fujian_zhaopian:
			//添加选择已经建立的照片
			Intent pickImageIntent = new Intent();
			pickImageIntent.setType("image/*"); //选择图片
			pickImageIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 11 handles the picked image.
			startActivityForResult(pickImageIntent, 11);
			break;
			
		case R.id.fujian_wenjian:
			try {
				Intent pickFileIntent = new Intent();
				pickFileIntent.setType("*/*");
				pickFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel"});
				pickFileIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(pickFileIntent, 12);
			} catch (Exception e) {
				Toast.makeText(this, "当前无法选择其它文件", Toast.LENGTH_SHORT).show();
				Log.e(SM_TAG, "选择其它文件异常。。。");
				InfoTransformActivity.this.finish();
			}
			break;
			
	
		
		//发送数据
		case R.id.title_rightBtn:
		//将详细内容传值过来
		String infoThemeString = infoThemeText.getText().toString();
		String infoContent = infoContentText.getText().toString();

		
		// A fresh map is built for each send. Attachment fields start empty and are filled either
		// below or by the upload chain.
		requestMap = new HashMap<String,Object>();
		requestMap.put("excludeAttachmentUrl", "");//需要屏蔽的附件名称

		requestMap.put("forwardingId", "");
		
		requestMap.put("title", infoThemeString);
		requestMap.put("content", infoContent);
		requestMap.put("userIds", recipientUserIds);
		requestMap.put("groupIds",recipientGroupIds);
		requestMap.put("userNames",recipientUserNames);
		requestMap.put("userId",Constants.userId);
		
		requestMap.put("orignalName", "");
		requestMap.put("attachmentUrl", "");
		// The same key is passed to uploadFile in doUploadAction.
		requestMap.put("pathKey", "innermsg_file_path");
		
	
		// The sending notification goes up first; doAsyncJsonAction shows another one with the
		// server's message when the outcome arrives.
		showNotification(R.drawable.notificationicon, getString(R.string.stringInfoSending), getString(R.string.stringInfoSending), "");
		
		try {
			
			// With no new attachments, the message is sent at once, listing the inherited ones by
			// name and URL, each followed by a comma. For example, a.jpg and b.pdf give
			// "a.jpg,b.pdf,". With nothing inherited, both strings stay "".
			if(addAttachmentList == null || 
					addAttachmentList.isEmpty()){
				//在此处刻意将图片名称和图片地址准备好
				StringBuilder imgNames = new StringBuilder();
				StringBuilder imgUrls = new StringBuilder();

				for(int j=0;j<beforeAttachmentList.size();j++){
					InfoAttachmentBean bean = beforeAttachmentList.get(j);
					imgNames.append(bean.getFileName()+",");
					imgUrls.append(bean.getFileUrl()+",");
				}
				requestMap.put("orignalName", imgNames.toString());
				requestMap.put("attachmentUrl", imgUrls.toString());
				
				this.doAsyncJsonAction(Constants.UrlHead+"client.action.InnerMsgAction$sendMsg", requestMap);
				
				// Leaves the switch without uploading; super.onClick below still runs.
				break;
			}

			// Starts the upload chain at index requestCount. Each onSuccess in doUploadAction
			// moves to the next bean until the last one triggers the send.
			InfoAttachmentBean bean = addAttachmentList.get(requestCount);

			//判断当前附件在数据库中是否存在
			for(int i=0;i<addAttachmentList.size();i++){
				infoAttachmentDb.judgeAttachmentExit(bean.getLocalPath());
				"".equals(addAttachmentList.get(0));
			}
			//读取文件的输入流
			File file = new File(bean.getAppPath());
			InputStream inStream = new FileInputStream(file);
			//上传图片附件
			doUploadAction(bean.getFileExt(),inStream,bean.getFileName());
			
		} catch (FileNotFoundException e) {
			// A missing file only prints the stack trace; no upload or send starts, and the
			// sending notification stays.
			e.printStackTrace();
		}
		
		break;
	}
	// Runs for every click, including those handled above, so BaseActivity sees each one.
	super.onClick(v);
}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		InfoAttachmentBean bean = attachmentList.get(position);
		//设置当前选择的文件Bean
		infoAttachmentBean = attachmentList.get(position);
		intent =new Intent();
		intent.setClass(this, InfoAttachmentOperateActivity.class);
		intent.putExtra("bean", bean);
		intent.putExtra("fileIndex", position);
		
		//检查当前文件是否已经被下载到本地，图片文件在添加附件时会自动保存在本地，此时附件中包含信息表id,在此需要区分一下处理
		File file = new File(new File(Constants.SAVE_IMAGE_PATH),localFileName(bean.getFileName()));
		if(!file.exists()){
			downloadFile(bean);
		}else{
			//当前文件已经在本地存在了
			//拿到当前文件名称、路径进行查询判断
			try {
				// Voice clips toggle playback in place: the first tap plays, the next tap stops.
				// The completion listener clears playState so the following tap plays again.
				if("arm".equals(bean.getFileExt())){
					if (!playState){
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(Constants.SAVE_IMAGE_PATH+localFileName(bean.getFileName()));
						mediaPlayer.prepare();
						mediaPlayer.start();
						playState = true;

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (playState){
									playState = false;
								}
							}
						});
					} else {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							playState = false;
						} else {
							playState = false;
						}
					}
				}else if(bean.getFileExt().equals("jpg")||bean.getFileExt().equals("png")
								||bean.getFileExt().equals("pdf")||bean.getFileExt().equals("xls")
								||bean.getFileExt().equals("xlsx") || bean.getFileExt().equals("doc") || bean.getFileExt().equals("ppt")){
					
					// Images and office documents open in InfoAttachmentOperateActivity with
					// operateType 2 under code 2. A result of 3 from it means delete.
					intent.putExtra("operateType", 2);
					startActivityForResult(intent, 2);
				}else{
					// Any other extension is handed to the system viewer, using the MIME type
					// stored on the bean.
					Intent viewIntent = new Intent();
					viewIntent.setAction(android.content.Intent.ACTION_VIEW);
					viewIntent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
					startActivity(viewIntent);
				}
				
			} catch (Exception e) {
				// Catches any failure here, including no app being able to open the file, and
				// shows a message instead of crashing.
				Log.e(SM_TAG, "查看信息详情异常："+e.getMessage());
				MAMessage.ShowMessage(this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
			}
		}
	}
	
	/**
	 * The request-code checks are separate ifs, not else-ifs, so each one is tested in turn. Codes
	 * 10, 11 and 12 call this method again with code 1 and result 2, so every new attachment
	 * passes through the same extension check and list update.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 0 && resultCode==1){
			//从联系人选择回调中拿到人员
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			recipientUserIds = personBean.getUserId();
			recipientGroupIds = personBean.getGroupId();
			recipientUserNames = personBean.getName();
			infoRecipientsText.setText(personBean.getName());
		}
		
		if(requestCode == 3 && resultCode==1){
			insertDrainfo();
			finish();
		}
		if(requestCode == 3 && resultCode==2){
			finish();
		}
		
		if(requestCode == 1 && resultCode==2){
			//获取一下返回过来的值，重新加载一下附件
			InfoAttachmentBean attachmentBean = (InfoAttachmentBean) data.getSerializableExtra("bean");
			//当前附件格式为 jpg png xls xlsx doc pdf 时加入附件
			if(attachmentBean.getFileExt().equals("jpg") || attachmentBean.getFileExt().equals("png")
					|| attachmentBean.getFileExt().equals("xls") || attachmentBean.getFileExt().equals("xlsx") 
					|| attachmentBean.getFileExt().equals("doc") || attachmentBean.getFileExt().equals("pdf")){
				attachmentList.add(attachmentBean);
				addAttachmentList.add ((InfoAttachmentBean) data.getSerializableExtra("bean"));
				//重新加载附件列表
				fileChooseAdapter.dataNotifyChange(attachmentList);
			}else if("".equals(attachmentBean.getFileExt())){
				Log.i(SM_TAG, "选择的文件格式异常");
			}else{
				Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
			}
		}
		
		if((requestCode == 2 || requestCode == 4) && resultCode==3){
			//返回值中有值则说明是删除附件操作，需要重新加载一下对应的列表框
			InfoAttachmentBean bean = attachmentList.get(data.getIntExtra("deleteIndex", 0));
			if (!"".equals(bean.getAppPath())){
				addAttachmentList.remove(bean);
			}else {
				beforeAttachmentList.remove(bean);
			}
			fileChooseAdapter.dataNotifyChange(attachmentList);
			attachmentList.remove(data.getIntExtra("deleteIndex", 0));
		}

		if (requestCode == 4 && resultCode == 4){
			// Uses the same toggle as the grid tap, playing the last tapped bean's appPath.
			if (!playState){
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(infoAttachmentBean.getAppPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					playState = true;

					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (playState){
								playState = false;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					playState = false;
				} else {
					playState = false;
				}
			}
		}
		
		//拍照图片获取，作为附件进行处理
		if(requestCode == 10 ){
			try {
				// Decodes in two passes: first only the bounds, then with a sample size of height
				// divided by 200, rounded down and never below 1. For example, a 3000 px tall
				// photo requests a scale of 15.
				BitmapFactory.Options op = new BitmapFactory.Options();  
                op.inJustDecodeBounds = true;  
                //只读取图片的宽高
                BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH+pickPicName, op);
                op.inJustDecodeBounds = false;  
                float realHeigth = op.outHeight;  
                int scale = (int) (realHeigth/ (float) 200);  
                if (scale <= 0) {  
                    scale = 1;  
                }   
                op.inSampleSize = scale;  
                Bitmap compImage = BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH+pickPicName, op);  
                File file = new File(Constants.SAVE_IMAGE_PATH+pickPicName);
                // The camera normally wrote this path already. In that case the full-size file is
                // kept, and only its length and name are used below.
                if(!file.exists()){
                	file.createNewFile(); 
                	FileOutputStream fOut = new FileOutputStream(file); 
                	compImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
                	fOut.flush();
                	fOut.close();
                }
                
                intent = new Intent();
                InfoAttachmentBean bean = new InfoAttachmentBean();
                bean.setAppPath(file.getAbsolutePath());
                bean.setLocalPath("");
                bean.setFileSize(file.length()+"");
                bean.setFileName(pickPicName);
                bean.setFileExt("jpg");
				intent.putExtra("bean", bean);
				// Re-enters this method as request 1, result 2, to add the photo through the
				// shared branch.
				InfoTransformActivity.this.onActivityResult(1, 2, intent);
				
			} catch (Exception e) {
				Toast.makeText(this, "获取拍摄的照片异常", Toast.LENGTH_SHORT).show();
				Log.e(SM_TAG, "获取拍摄的照片异常："+e.getMessage());
				//返回一个处理过的对象
				InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
				Intent resultIntent =new Intent();
				attachmentBean.setLocalPath("");
				attachmentBean.setFileName("");
				attachmentBean.setFileExt("");
				resultIntent.putExtra("bean", attachmentBean);
				InfoTransformActivity.this.onActivityResult(1, 2, resultIntent);
			}
		}
		
		//选择其它照片作为附件返回值处理
		if(requestCode == 11){
			try {
				
				// Resolves the picked Uri to a filesystem path. The compressed copy is stored
				// under SAVE_IMAGE_PATH with the same last segment and written only if it is
				// missing; the content is JPEG even for a png name.
				String picpath = getRealPath(data.getData());
				
				Bitmap realImage = ImageCompressUtil.getimage(picpath);
				String appPath = Constants.SAVE_IMAGE_PATH+picpath.substring(picpath.lastIndexOf("/")+1);
				File f = new File(appPath);
				if(!f.exists()){
					f.createNewFile(); 
                	FileOutputStream fOut = new FileOutputStream(f); 
                	realImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
                	fOut.flush();
                	fOut.close();
				}
                intent = new Intent();
                InfoAttachmentBean bean = new InfoAttachmentBean();
                bean.setAppPath(appPath);
				bean.setLocalPath(picpath);
                bean.setFileSize(f.length()+"");
                // The name is taken after the last '/', and the extension after the last '.'. For
                // example, /x/IMG_1.png gives IMG_1.png and png.
                bean.setFileName(picpath.substring(picpath.lastIndexOf("/")+1));
                bean.setFileExt(picpath.substring(picpath.lastIndexOf(".")+1));
				intent.putExtra("bean", bean);
				InfoTransformActivity.this.onActivityResult(1, 2, intent);
			} catch (Exception e) {
				Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
				Log.e(SM_TAG, "选择其它照片文件返回异常："+e.getMessage());
				//返回一个处理过的对象
				InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
				Intent resultIntent =new Intent();
				attachmentBean.setLocalPath("");
				attachmentBean.setFileName("");
				attachmentBean.setFileExt("");
				resultIntent.putExtra("bean", attachmentBean);
				InfoTransformActivity.this.onActivityResult(1, 2, resultIntent);
			}
		}
		
		//选择其它文件 作为附件 返回值处理
		if(requestCode == 12){
			try {
				InfoAttachmentBean bean = new InfoAttachmentBean();
				String filePath = data.getDataString();
				//去掉前缀，得到文件路径
				filePath = "content".equals(data.getData().getScheme()) ? getRealPath(data.getData()) : android.net.Uri.decode(filePath).substring(6);
				File tempFile = new File(filePath);
				//当前选择的附件长度为0，则提示当前附件已损坏
				if(tempFile.length()==0){
					Toast.makeText(this, "当前文件已损坏，无法作为附件", Toast.LENGTH_SHORT).show();
					InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
					Intent resultIntent =new Intent();
					attachmentBean.setLocalPath("");
					attachmentBean.setFileName("");
					attachmentBean.setFileExt("");
					resultIntent.putExtra("bean", attachmentBean);
					InfoTransformActivity.this.setResult(2, resultIntent);
				}
				
				//当前文件大小如果超过10M，则提示当前附件过大
				else if(tempFile.length()>10*1024*1024){
					Toast.makeText(this, "当前文件超过10M，无法作为附件", Toast.LENGTH_SHORT).show();
					InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
					Intent resultIntent =new Intent();
					attachmentBean.setLocalPath("");
					attachmentBean.setFileName("");
					attachmentBean.setFileExt("");
					resultIntent.putExtra("bean", attachmentBean);
					InfoTransformActivity.this.setResult(2, resultIntent);
				}
				
				else {
					bean.setFileSize(tempFile.length()+"");
					//如果是照片文件类型，需要进行文件的本地化缓存处理
					if(filePath.endsWith(".jpg") || filePath.endsWith(".png")){
						String appPath = Constants.SAVE_IMAGE_PATH+filePath.substring(filePath.lastIndexOf("/")+1);
						Bitmap realImage = ImageCompressUtil.getimage(filePath);
						File f = new File(appPath);
						if(!f.exists()){
							f.createNewFile(); 
		                	FileOutputStream fOut = new FileOutputStream(f); 
		                	realImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
		                	fOut.flush();
		                	fOut.close();
						}
						bean.setAppPath(appPath);
						bean.setFileSize(f.length()+"");
					}
	                intent = new Intent();
					bean.setLocalPath(filePath);
	                bean.setFileName(filePath.substring(filePath.lastIndexOf("/")+1));
	                bean.setFileExt(filePath.substring(filePath.lastIndexOf(".")+1));
					intent.putExtra("bean", bean);
					InfoTransformActivity.this.onActivityResult(1, 2, intent);
				}
			} catch (Exception e) {
				Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
				Log.e(SM_TAG, "选择其它文件返回异常："+e.getMessage());
				//返回一个处理过的对象
				InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
				Intent resultIntent =new Intent();
				attachmentBean.setLocalPath("");
				attachmentBean.setFileName("");
				attachmentBean.setFileExt("");
				resultIntent.putExtra("bean", attachmentBean);
				InfoTransformActivity.this.onActivityResult(1, 2, resultIntent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 从uri中利用游标获取绝对路径
	 * @param uri  获取真实路径的处理方法，传递的uri值形如：
	 * content://media/external/images/media/6568 或 file:///storage/emulated/0/...
	 */
	private String getRealPath(Uri uri) {
		Uri filePathUri = uri;
		// 通过Uri和selection来获取真实的图片路径，该方法适用于文件是系统相册返回的值
		String fileName = null;
		if (uri != null) {
			// content://media/external/images/media/6568
			if (uri.getScheme().toString().compareTo("content") == 0) {
				Cursor cursor = getContentResolver().query(filePathUri, null,
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					fileName = cursor.getString(column_index);
					cursor.close();
				}
				// file:///storage/emulated/0/...
			} else if (filePathUri.getScheme().compareTo("file") == 0) {
				fileName = filePathUri.toString().replace("file://", "");
			}
		}
		return fileName;
	}
	
	/**
	 * 上传文件
	 */
	private void doUploadAction(String fileType,InputStream inStream,final String name){
		// The name is stored in the shared Constants.fileName before the upload starts.
		Constants.fileName = name;
		ServerAdaptor.getInstance(this).uploadFile(fileType, "innermsg_file_path",inStream,new ServiceSyncListener(){
			@Override
			public void onSuccess(ActionResponse returnObject) {
				// The id is read from the response's "fileId"; if that fails, it stays "" and the
				// chain goes on.
				JSONObject jsonObject = (JSONObject) returnObject.getData();
				String fileId = "";
				try {
					fileId = jsonObject.getString("fileId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// requestCount still points at the bean just uploaded. At the last index, the
				// names and file ids of new then inherited attachments are joined with trailing
				// commas and sent. For example, new ids 7 and 9 plus an inherited 3 give "7,9,3,".
				addAttachmentList.get(requestCount).setFileId(fileId);
				if(requestCount == addAttachmentList.size()-1){
					//在此处刻意将图片名称和图片id准备好
					StringBuilder imgNames = new StringBuilder();
					StringBuilder imgFileId = new StringBuilder();

					for(int i=0;i<addAttachmentList.size();i++){
						InfoAttachmentBean bean = addAttachmentList.get(i);
						imgNames.append(bean.getFileName()+",");
						imgFileId.append(bean.getFileId()+",");
					}
					for(int j=0;j<beforeAttachmentList.size();j++){
						InfoAttachmentBean bean = beforeAttachmentList.get(j);
						imgNames.append(bean.getFileName()+",");
						imgFileId.append(bean.getFileId()+",");
					}
					requestMap.put("orignalName", imgNames.toString());
					requestMap.put("fileIds", imgFileId.toString());
					
					InfoTransformActivity.this.doAsyncJsonAction(Constants.UrlHead+"client.action.InnerMsgAction$sendMsg", requestMap);
				}else{
					// Otherwise the next upload starts from this callback, so uploads run strictly
					// one after another and in list order.
					requestCount++;
					//此处继续做图片添加处理
					try {
						InfoAttachmentBean bean = addAttachmentList.get(requestCount);
						File file = new File(bean.getAppPath());
						InputStream inStream = new FileInputStream(file);
						InfoTransformActivity.this.doUploadAction(bean.getFileExt(),inStream,bean.getFileName());
					} catch (FileNotFoundException e) {
						// If the next file is missing, the stack trace is printed and the chain
						// stops with nothing sent.
						e.printStackTrace();
					}
				}
			
				super.onSuccess(returnObject);
			}

			@Override
			public void onError(ActionResponse returnObject) {
				// A failed upload posts what 1, so handler offers to save a draft or close the
				// screen.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = returnObject;
				handler.sendMessage(msg);
				super.onError(returnObject);
			}
			
		});
	}
	
	/**
	 * 发送异步数据
	 * @param interfaceUrl
	 * @param sendMap
	 */
	private void doAsyncJsonAction(String interfaceUrl,HashMap<String,Object> sendMap){
	
		 try
		 {				
			 // Both callbacks post to handler so its work runs on the main thread: what 0 with the
			 // response on success, what 1 on error. Each then shows a notification with the
			 // server's message.
			 ServerAdaptor.getInstance(this).doAction(1,interfaceUrl, sendMap, new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject)
				{
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = returnObject;	
					handler.sendMessage(msg);
				
					showNotification(R.drawable.icon_notification_success_bar,returnObject.getMessage(), returnObject.getMessage(), "");
				}
				@Override
				public void onError(ActionResponse returnObject) {
					
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = returnObject;
					handler.sendMessage(msg);
					showNotification(R.drawable.icon_notification_error,returnObject.getMessage(), returnObject.getMessage(), "");
				}
			 });
		
		 } catch (Exception e)
		 {
			 e.printStackTrace();
		 }	
	}

	/**
	 * 按住录音，松开结束录音并加入附件
	 * @param v
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing starts a recording only while fewer than 5 attachments are listed and none is
		// in progress. Releasing stops it.
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if (attachmentList.size()<5){
					if (RECODE_STATE != RECORD_ING){
						//SD卡存储路径
						recordPath = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+".arm";
						// Names the clip from the current time with an .arm extension. The
						// recorder receives only this name.
						audioRecorder  = new AudioRecorder(recordPath);

						// The state is set before the thread starts so its loop condition already
						// holds on the first check.
						RECODE_STATE = RECORD_ING;
						showVoiceDialog();
						try {
							audioRecorder.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// 启动开线程
						recordThread = new Thread(ImgThread);
						recordThread.start();
					}
				}else{
					Toast.makeText(this, "不超过5个", Toast.LENGTH_SHORT).show();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Acts only while still recording. If the time limit already stopped the clip, the
				// state is RECODE_ED and the release does nothing.
				if (RECODE_STATE == RECORD_ING) { //  正常录制结束
					RECODE_STATE = RECODE_ED;
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					try {
						audioRecorder.stop();
						voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Under MIX_TIME (1 s), the clip is rejected and the state returns to
					// RECORD_NO; otherwise the state stays RECODE_ED and the clip is added. Both
					// states allow the next press to record.
					if (recodeTime < MIX_TIME) {
						// 录音时间太短，提示录音失败
						showWarnToast();
						RECODE_STATE = RECORD_NO;
					}else {
						addRecordAttachment();
					}


				}


				break;
			default:
				break;
		}
		return false;
	}

	/** 录音文件加入附件列表：松开按钮时与录音到时共用 */
	private void addRecordAttachment() {
		//将录音文件加入到附件列表
		//上传到服务器之前针对于附件直接采用文件方式存储
		File file = new File(Constants.SAVE_IMAGE_PATH + recordPath);
		// appPath is set and localPath is empty, so a later delete removes this bean from
		// addAttachmentList. It is added to both the grid list and the upload list.
		InfoAttachmentBean bean = new InfoAttachmentBean();
		bean.setAppPath(Constants.SAVE_IMAGE_PATH + recordPath);
		bean.setLocalPath("");
		bean.setFileSize(file.length()+"");
		bean.setFileName(recordPath);
		bean.setFileExt("arm");
		attachmentList.add(bean);
		addAttachmentList.add(bean);
		fileChooseAdapter.dataNotifyChange(attachmentList);
	}

	void showVoiceDialog() {
		// The dialog is kept in a field because both stop paths dismiss it. It exists whenever the
		// state is RECORD_ING, since that state is set just before this call.
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.my_dialog);
		//录音动画
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();
	}

	void showWarnToast() {
		// A custom centred toast with an icon and white text tells the user the recording was too
		// short.
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short); // 图标

		TextView mTv = new TextView(this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);//字体颜色

		// 将ImageView和ToastView合并到Layout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);// 内容居中
		toast.setView(linearLayout); // 添加视图文件

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * One Runnable is reused by each recording thread. imgHandle is created while this field is
	 * initialised, on the main thread, so its messages run there.
	 */
	private Runnable ImgThread = new Runnable() {
		Handler imgHandle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						// This is the time-limit stop run on the main thread. It ends the
						// recording and the dialog and adds the file to the attachment lists.
						// After this runs ACTION_UP finds RECODE_ED and skips.
						if (RECODE_STATE == RECORD_ING) {
							RECODE_STATE = RECODE_ED;
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								audioRecorder.stop();
								voiceValue = 0.0;
							} catch (IOException e) {
								e.printStackTrace();
							}

							// Uses the same one-second minimum as MIX_TIME in onTouch.
							if (recodeTime < 1.0) {
								// 此处是设置录音时间太短的提示框
								showWarnToast();
								RECODE_STATE = RECORD_NO;
							} else {
								addRecordAttachment();
							}
						}
						break;
					case 1:
						setDialogImage();
						break;
					default:
						break;
				}
			}
		};

		@Override
		public void run() {
			// Once recodeTime reaches MAX_TIME, each pass sends message 0 without sleeping until
			// the main thread changes the state. Messages after the first find RECODE_ED and are
			// ignored.
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						// Checks the state again after the sleep so the amplitude is not read once
						// the recording has been stopped.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = audioRecorder.getAmplitude();
							imgHandle.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private void setDialogImage(){

	}
	
	/**
	 * 下载附件
	 */
	public void downloadFile(InfoAttachmentBean fileBean) {
		// 首先判断sd卡是否可用
		if (getSDcard() == null) {
			// getSDcard comes from BaseActivity; a null result stops the download and shows a
			// prompt.
			MAMessage.ShowMessage(this, R.string.prompt_message,
					R.string.please_check_sd);
		} else {
			// 显示读取数据提示.
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
			// The target path matches the check in onItemClick, so the next tap finds the file
			// locally.
			String filePath = Constants.SAVE_IMAGE_PATH + localFileName(fileBean.getFileName());
		
			AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
			download.setFileUrl(fileBean.getFileUrl());
			download.setFilePath(filePath);
			download.setListener(new ServiceSyncListener() {
				public void onError(ActionResponse returnObject) {
					Log.i(SM_TAG, "error" + returnObject.getMessage());
					MAMessage.ShowMessage(InfoTransformActivity.this, R.string.download_file_faile,
							returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}

				public void onSuccess(ActionResponse returnObject) {
					Log.i(SM_TAG, "success" + returnObject.getMessage());
					// A null result only shows a message, and only when this activity is the task
					// root. Processing then continues with the null file.
					if (returnObject.getData() == null) {
						if (InfoTransformActivity.this.isTaskRoot()) {
							MAMessage.ShowMessage(InfoTransformActivity.this,
									R.string.download_file_faile,
									returnObject.getMessage());
						}
					}
					File file = (File) returnObject.getData();
					try {
						String intentType = fileBean.getFileExt();
						if (intentType == null || "".equals(intentType)) {
							if (InfoTransformActivity.this.isTaskRoot()) {
								MAMessage.ShowMessage(InfoTransformActivity.this,
										R.string.download_file_faile, "不支持的格式");
							}
						}else if ("arm".equals(intentType)){
							// Plays the downloaded clip from the expected local path, using the
							// same start/stop toggle as the grid tap.
							if(!playState) {
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(Constants.SAVE_IMAGE_PATH + localFileName(fileBean.getFileName()));
								mediaPlayer.prepare();
								mediaPlayer.start();
								playState = true;

								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										if (playState) {
											playState = false;
										}
									}
								});
							}else {
								if (mediaPlayer.isPlaying()){
									mediaPlayer.stop();
									playState = false;
								}else{
									playState = false;
								}
							}
						} else {
							// Other types open in the system viewer, using the File returned by
							// the download.
							Intent viewIntent = new Intent();
							viewIntent.setAction(Intent.ACTION_VIEW);
							viewIntent.setDataAndType(
									Uri.fromFile(file),
									fileBean.getIntentType());
							startActivity(viewIntent);
						}
					} catch (Exception e) {
						MAMessage.ShowMessage(InfoTransformActivity.this, "提示信息",
								"文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
					// The progress dialog is dismissed after handling in both callbacks, whether
					// opening the file worked or not.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
			download.execute("");
		}
	}


	/**
	 * 取附件名称中的文件名部分，用于本地存储
	 */
	private static String localFileName(String fileName) {
		// Keeps only the last path segment, so docs/2/a.pdf becomes a.pdf. null passes through as
		// null.
		if (fileName == null) {
			return null;
		}
		return new File(fileName).getName();
	}


	/**
	 * 请求失败时弹出选择框.
	 */
	public void showDialogs(int resourcesItemId) {
		// Item 0 saves a draft, which also closes the screen, and item 1 just closes it. Any other
		// item index does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(resourcesItemId,
				new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								//先保存草稿
								insertDrainfo();
							} else if (which == 1) {
								InfoTransformActivity.this.finish();
							}
						}
						});
				builder.create().show();
	}


	/**
	 * 保存草稿
	 */
	private void insertDrainfo(){
		// Drafts use flag "2". Their attachments come from the shared Constants.InfoBean list, not
		// from this screen's lists.
		InformationBean  bean = new InformationBean();
        String infoThemeString = infoThemeText.getText().toString();
        String infoContent     = infoContentText.getText().toString(); 
        
        String attachmentIds = "";
		if(Constants.InfoBean != null && !Constants.InfoBean.isEmpty()){
			attachmentIds = infoAttachmentDb.saveInfoAttachment(Constants.InfoBean);
			Log.i("", "关联附件表的主键为："+attachmentIds);
			bean.setHasAttachment("1");
		}
        List<InformationBean> infoList = new ArrayList<InformationBean>();
        String strRecipients = (String) infoRecipientsText.getText().toString();
        bean.setTitle(infoThemeString);
        bean.setReceivedUserId(recipientUserIds);
        bean.setContent(infoContent);
        // receivedUserId is assigned more than once; the last assignment wins, so the stored value
        // is Constants.userId.
        bean.setReceivedUserId(Constants.userId);
		bean.setReceivedUser(strRecipients);
		
		//此处先最近时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");							
		bean.setReceivedTime(sdf.format(new Date()));
		bean.setReceivedUserId(Constants.userId);
		bean.setReceivedUser(infoRecipientsText.getText().toString());
        bean.setLocalFileName(attachments.toString());
        bean.setFlag("2");
        bean.setAttachmentIds(attachmentIds);

        infoList.add(bean);
        infoDb.saveInfo(infoList);
        // The screen closes right after the draft is stored, and the toast is shown after that.
        InfoTransformActivity.this.finish();
        Toast.makeText(this, "保存草稿成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes the same route as the cancel button: it opens InfoSaveActivity under code 3
		// and consumes the key, so the screen never closes directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent saveIntent = new Intent();
			saveIntent.setClass(this, InfoSaveActivity.class);
			startActivityForResult(saveIntent, 3);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}

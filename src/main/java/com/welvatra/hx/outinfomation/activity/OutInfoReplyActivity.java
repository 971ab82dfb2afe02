/*
 * Lets the user compose and send a reply to an external mail whose EmailListListInfoBean arrives
 * in the launching Intent under "infoBean"; the recipient and subject are prefilled from it. Files
 * are attached through a picker activity, and voice clips are recorded by holding a button, while
 * fewer than five attachments are listed. On send, attachments upload one at a time, each started
 * from the previous upload's success callback. After the last upload, the createOutMail request
 * goes out, and its result reaches the handler from onCreate, which saves a sent record or offers
 * the draft dialog. Recording state lives in static fields shared by the UI thread and the
 * ImgThread worker.
 */
package com.welvatra.hx.outinfomation.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.welvatra.hx.common.AudioRecorder;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.hx.information.activity.InfoAttachmentOperateActivity;
import com.welvatra.hx.information.adapter.InfoImageChooseAdapter;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.hx.information.view.InfoAttachmentGridView;
import com.welvatra.hx.outinfomation.pojo.EmailListListInfoBean;
import com.welvatra.hx.outinfomation.pojo.EmailSetBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
 * 外部消息的回复
 * 
 */
public class OutInfoReplyActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnTouchListener {
	/** 收件人输入框 */
	private EditText infoRecipientsText;
	/** 主题输入框 */
	private EditText infoThemeText;
	/** 内容输入框 */
	private EditText infoContentText;
	/** 新增附件按钮 */
	private Button attachmentChooseBtn;
	/** 附件list容器 */
	private List<InfoAttachmentBean> attachmentList;
	/** 新增附件GridView */
	private InfoAttachmentGridView fileChooseGrid;
	/** 新增附件适配器 */
	private InfoImageChooseAdapter fileChooseAdapter;
	/** 消息数据库 */
	private InformationService infoDb;
	/** 消息附件数据库服务 */
	private InfoAttachmentDb infoAttachmentDb;
	/** 附件名容器 */
	private StringBuffer attachments;
	/** 人员表数据库服务 */
	private PersonService personService;
	/** 选中的收件人 */
	private PersonBean personBean;
	/** 收件人Id拼串 */
	private String recipientUserIds;
	/** 收件人用户组拼串 */
	private String recipientGroupIds;
	/** 收件人人名拼串 */
	private String recipientUserNames;
	

	private EmailSetBean setEmailBean;
	/** 请求成功附件计数器 */
	private int requestCount = 0;
	/** 请求参数 */
	private HashMap<String, Object> requestMap;

	/** 选择收信人跳转意图 */
	private Intent intent;

	private static final String SM_TAG = "InfoReplyActivity";
	
	/**
	 * Holds RECORD_NO, RECORD_ING or RECODE_ED; it is read by ImgThread's loop on the worker
	 * thread and written on the main thread, and being static it persists across instances of this
	 * activity in the same process.
	 */
	private static int RECODE_STATE = 0;// 录音的状态
	
	private static int RECORD_NO = 0;// 不在录音

	private static int RECORD_ING = 1;// 正在录音

	private static int RECODE_ED = 2;// 完成录音

	/**
	 * Elapsed recording seconds: reset at the start of each ImgThread run and raised by 0.2 per
	 * 200 ms sleep, so a press of about 0.6 s leaves it near 0.6, below MIX_TIME, and the clip is
	 * rejected.
	 */
	private static float recodeTime = 0.0f;// 录音的时间

	private static double voiceValue = 0.0;// 麦克风获取的音量值

	private static int MIX_TIME = 1;// 最短录制时间

	/**
	 * At 0.2 s per tick the limit is reached after about 300 ticks; because of the MAX_TIME != 0
	 * test, a value of 0 would disable the limit.
	 */
	private static int MAX_TIME = 60;// 最长录制时间，送进子线程计数用
	
	/**
	 * Toggled by the request-4/result-4 branch of onActivityResult: the first such result starts
	 * playback, the next stops it; the completion listener clears it when a clip ends on its own.
	 */
	private static boolean playState = false;
	
	private Button m_recordButton;
	
	private AudioRecorder audioRecorder;
	
	private ImageView dialog_img;// 录制时的音量图标
	
	private Dialog dialog;// 录制时的悬浮框
	
	private Thread recordThread;
	
	private ImageView choosePersonImgView;// 收件人选择按钮
	
	private InfoAttachmentBean infoAttachmentBean;
	
	private MediaPlayer mediaPlayer;
	
	private EmailListListInfoBean infoBean;
	
	private TextView infoSendersView;
	
	private EditText infoSendersText;
	
	private TextView infosenderTv;
	
	private TextView infosenderEt;
	
	private List<InfoAttachmentBean> infoDetailAttachmentList;
	
	private Handler handler;
	
	/**
	 * Bare timestamp file name; AudioRecorder receives this name, while addRecordAttachment reads
	 * the file at Constants.SAVE_IMAGE_PATH plus this name.
	 */
	private String recordPath;// 录音的文件路径  path

	/**
	 * Worker loop for one recording: it ticks every 200 ms while RECODE_STATE is RECORD_ING and
	 * posts to imgHandle, which is built with the activity and so runs its messages on the main
	 * thread's looper.
	 */
	private Runnable ImgThread = new Runnable() {

		private Handler imgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Message 0 means the time limit was hit; it repeats the stop steps of the
				// ACTION_UP branch in onTouch.
				switch (msg.what) {
				case 0:
					// Several 0 messages can be queued, and the user may already have released the
					// button, so only the first message that still finds RECORD_ING stops the
					// recorder and adds the clip.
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
						// With MIX_TIME at 1 this is the same threshold as the release path; after
						// a full MAX_TIME run recodeTime is far above it, so the clip is normally
						// kept.
						if (recodeTime < 1.0) {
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
				}
			}

		};

		@Override
		public void run() {

			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				// Once the limit is reached the loop keeps sending message 0 on each pass, without
				// sleeping, until the main thread changes RECODE_STATE and ends the loop.
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {// 大于最大录制时间
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;// 递增0.2秒
						// The state may have changed during the sleep, so the amplitude is only
						// read while still recording.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(SM_TAG, "in onCreate method");
		
		// Created before initViews; insertDrainfo writes its text as the draft's local file name.
		attachments = new StringBuffer();
		
		initViews();
		// Created after initViews, so the views and services it uses already exist; message 0 is a
		// successful send and message 1 a failed one, both posted by doAsyncJsonAction.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					InformationBean bean = new InformationBean();
					String attachmentIds = "";
					if (attachmentList != null && !attachmentList.isEmpty()) {
						// Stores the attachment beans locally and keeps the returned id string on
						// the sent record.
						attachmentIds = infoAttachmentDb.saveInfoAttachment(attachmentList);
						bean.setHasAttachment("1");
					}

					List<InformationBean> infoList = new ArrayList<InformationBean>();
					bean.setAttachment("");
					bean.setLocalFileName("");
					bean.setTitle((String) requestMap.get("title"));
					bean.setContent((String) requestMap.get("content"));
					bean.setReceivedUserId((String) requestMap.get("userIds"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					bean.setReceivedTime(sdf.format(new Date()));
					bean.setSendUser(Constants.loginName);
					bean.setReceivedUser(infoRecipientsText.getText().toString());
					bean.setGroupId((String) requestMap.get("groupIds"));
					// Flag "1" marks a sent record; insertDrainfo uses "2" for drafts.
					bean.setFlag("1");
					bean.setAttachmentIds(attachmentIds);
					infoList.add(bean);
					infoDb.saveInfo(infoList);
					finish();
					break;
				case 1:
					// A failed send offers the same save-draft or discard choices as the back
					// button.
					int resourcesItemId = R.array.backBtn;
					showDialogs(resourcesItemId);
					break;
				}
				// Returning false lets Handler.handleMessage run as well.
				return false;
			}
		});

		
	}
	/**
	 * @describe初始化视图
	 * */
	private void initViews() {
		intent = getIntent();
		// initViews dereferences this bean at once, so the activity must be started with an
		// "infoBean" extra.
		infoBean = (EmailListListInfoBean) intent.getSerializableExtra("infoBean");
		View writeInfoView = getLayoutInflater().inflate(R.layout. out_info_replay, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mainView.addView(writeInfoView, params);

		infoRecipientsText = (EditText) findViewById(R.id.infoRecipientsText);
		infoRecipientsText.setText(infoBean.getSenderName());
		infoThemeText = (EditText) findViewById(R.id.infoThemeText);
		// The subject is the reply prefix string followed by the original title.
		infoThemeText.setText(getString(R.string.stringInfoReply)+infoBean.getTitle());
		infoThemeText.requestFocus();
		infosenderTv = (TextView) findViewById(R.id.infosenderTv);
		infosenderTv.setText("发件人：");
		infosenderEt = (TextView) findViewById(R.id.infosenderEt);
		infosenderEt.setText(sp.getString("loginName", "wu"));
		infoContentText = (EditText) findViewById(R.id.infoContentText);

		attachmentChooseBtn = (Button) findViewById(R.id.infoAddAttachmentBtn);
		attachmentChooseBtn.setOnClickListener(this);
		fileChooseGrid = (InfoAttachmentGridView) findViewById(R.id.imageChooseGrid);
		fileChooseAdapter = new InfoImageChooseAdapter(this);
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);

		// 头的按钮处理
		setTitleText("写消息");
		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		setTitleRightButtonRight("", R.drawable.send_right_selector, this);

		personService = new PersonService(this);

		// Every path that adds or removes an attachment passes this same list to dataNotifyChange,
		// so grid positions equal list indexes.
		attachmentList = new ArrayList<InfoAttachmentBean>();

		infoDb = new InformationService(this);
		infoAttachmentDb = new InfoAttachmentDb(this);

		// 录音
		m_recordButton = (Button) findViewById(R.id.infoRecordBtn);
		// A touch listener is used instead of a click listener because pressing starts a recording
		// and releasing stops it.
		m_recordButton.setOnTouchListener(this);

		choosePersonImgView = (ImageView) findViewById(R.id.choosePersonImage);
		choosePersonImgView.setOnClickListener(this);
		
	}
	/**
	 * @describe 控件统一事件监听
	 * @param 参数View
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The result comes back with request code 0 and is accepted only with result code 1.
		case R.id.choosePersonImage: {
			Intent intent = new Intent(this, ContactPersonTreeActicity.class);
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.infoAddAttachmentBtn:
			// The same five-item limit guards the record gesture in onTouch.
			if (attachmentList.size() < 5) {
				Intent intent = new Intent();
				intent.setClass(this, InfoAttachmentOperateActivity.class);
				intent.putExtra("operateType", 1);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, "不超过5个", Toast.LENGTH_SHORT).show();
			}
			break;
		// 返回时
		case R.id.title_leftBtnBack:
			int resourcesItemId = R.array.backBtn;
			showDialogs(resourcesItemId);
			break;
		// 正常发送回复的邮件
		case R.id.title_rightBtnSend:
			String infoThemeString = infoThemeText.getText().toString();
			String infoContent = infoContentText.getText().toString();
			
			// The request is rebuilt on every send; receivers come from the original mail's sender
			// addresses, not from the recipient field.
			requestMap = new HashMap<String, Object>();
			requestMap.put("partyId", Constants.partyId);
			requestMap.put("userId", Constants.userId);
			requestMap.put("opt", "1");
			requestMap.put("setId", infoBean.getSetId());
			requestMap.put("title", infoThemeString);
			requestMap.put("receiverAddresses", infoBean.getSenderAddresses());
			requestMap.put("content", infoContent);
			infoBean.getbCCAddresses();
			requestMap.put("pathKey", "innermsg_file_path");
			showNotification(R.drawable.notificationicon, getString(R.string.stringInfoSending), getString(R.string.stringInfoSending),
					"");
			try {
				// Only the first upload starts here; each later one is started from
				// doUploadAction's success callback, with requestCount tracking the position.
				if (attachmentList != null && !attachmentList.isEmpty()) {
					requestCount = 0;
					InfoAttachmentBean bean = attachmentList.get(requestCount);
					// The app path is used unless it is empty, in which case the local path is
					// used; recorded clips set an app path and an empty local path.
					File file = new File("".equals(bean.getAppPath()) ? bean.getLocalPath() : bean.getAppPath());
					InputStream inStream = new FileInputStream(file);
					doUploadAction(bean.getFileExt(), inStream, bean.getFileName());
				} else {
					doAsyncJsonAction(Constants.UrlHead+ "client.action.MyOutMailAction$createOutMail", requestMap);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		// Every click, handled here or not, is also passed to BaseActivity.
		super.onClick(v);
	}

	/**
	 * @describe返回提示框
	 * @param resourcesItemId：提示框选项资源文件
	 * */
	public void showDialogs(int resourcesItemId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item 0 saves a draft and closes; item 1 closes without saving; any other item does
		// nothing.
		builder.setItems(resourcesItemId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 如果用户定义要保存草稿，那么保存草稿
					insertDrainfo();
					finish();
				} else if (which == 1) {
					finish();
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * @describe新增草稿箱
	 * */
	private void insertDrainfo() {
		InformationBean bean = new InformationBean();
		String infoThemeString = infoThemeText.getText().toString();
		String infoContent = infoContentText.getText().toString();
		String attachmentIds = "";
		// Draft attachments are taken from the shared Constants.InfoBean list, not from
		// attachmentList.
		if (Constants.InfoBean != null && !Constants.InfoBean.isEmpty()) {
			attachmentIds = infoAttachmentDb.saveInfoAttachment(Constants.InfoBean);
			Log.i("", "关联附件表的主键为：" + attachmentIds);
			bean.setHasAttachment("1");
		}

		List<InformationBean> infoList = new ArrayList<InformationBean>();
		String strRecipients = infoRecipientsText.getText().toString();

		bean.setTitle(infoThemeString);
		bean.setReceivedUserId(recipientUserIds);
		bean.setContent(infoContent);
		bean.setReceivedUserId(Constants.userId);
		bean.setReceivedUser(strRecipients);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bean.setReceivedTime(sdf.format(new Date()));
		// The last of the setReceivedUserId calls wins, so the draft stores Constants.userId.
		bean.setReceivedUserId(Constants.userId);
		bean.setReceivedUser(infoRecipientsText.getText().toString());
		bean.setLocalFileName(attachments.toString());
		// Flag "2" marks a draft, against "1" for sent records in the handler.
		bean.setFlag("2");
		bean.setAttachmentIds(attachmentIds);
		infoList.add(bean);
		infoDb.saveInfo(infoList);
		finish();
		Toast.makeText(this, "保存草稿成功", Toast.LENGTH_SHORT).show();
	}

	
	
	
	/**
	 * @describe条目event
	 * @param parent：触发view
	 * @param view:每个对象View
	 * @param position:对象位置
	 * @param id:对象Id
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InfoAttachmentBean bean = attachmentList.get(position);
		// Kept in a field so the request-4 playback branch of onActivityResult knows which
		// recording to play.
		infoAttachmentBean=attachmentList.get(position);
		intent = new Intent();
		intent.setClass(this, InfoAttachmentOperateActivity.class);
		intent.putExtra("bean", bean);
		intent.putExtra("fileIndex", position);
		String strFileType = bean.getFileExt();
		// Viewable types open with operateType 2 under request 2; "arm" recordings use request 4,
		// so that a result of 4 can start playback; any other type opens with operateType 3 under
		// request 2.
		if (strFileType.equals("jpg") || strFileType.equals("png") || strFileType.equals("pdf") || strFileType.equals("xls")
				|| strFileType.equals("xlsx") || strFileType.equals("doc")) {
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (bean.getFileExt().equals("arm")){
			intent.putExtra("operateType", 4);
			startActivityForResult(intent, 4);
		}else {
			intent.putExtra("operateType", 3);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * @describe附件、收件人回调Result
	 * @param 参数requestCode：请求码
	 * @param resultCode：结果码
	 * @param data：数据
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen contact fills the stored user and group ids, but only its name is shown in the
		// recipient field.
		if (requestCode == 0 && resultCode == 1) {

			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			recipientUserIds = personBean.getUserId();
			recipientGroupIds = personBean.getGroupId();
			infoRecipientsText.setText(personBean.getName());
		}

		if (requestCode == 1 && resultCode == 2) {
			InfoAttachmentBean attachmentBean = (InfoAttachmentBean) data.getSerializableExtra("bean");
			// The accepted extensions match the viewable set in onItemClick; "arm" clips are never
			// accepted here, only added by recording.
			if (attachmentBean.getFileExt().equals("jpg") || attachmentBean.getFileExt().equals("png")
					|| attachmentBean.getFileExt().equals("xls") || attachmentBean.getFileExt().equals("xlsx")
					|| attachmentBean.getFileExt().equals("doc") || attachmentBean.getFileExt().equals("pdf")) {
				attachmentList.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentList);
			} else {
				// An empty extension is only logged, while any other unsupported type shows a
				// toast.
				if("".equals(attachmentBean.getFileExt())){
					Log.i(SM_TAG, "选择的文件格式异常");
				}else{
					Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
				}
			}
		}

		if ((requestCode == 2||requestCode == 4) && resultCode == 3) {
			// If "deleteIndex" is absent the default 0 removes the first attachment; an index
			// outside the list makes remove throw.
			attachmentList.remove(data.getIntExtra("deleteIndex", 0));
			fileChooseAdapter.dataNotifyChange(attachmentList);
		}
		
		if (requestCode == 4  && resultCode == 4) {
			if (playState == false) {
				// A new player is made for each start; the completion listener releases it and
				// clears playState.
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(infoAttachmentBean.getAppPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					playState=true;
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							if (playState==true) {
								playState=false;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}				
			} else {
				// A player that is no longer playing is not stopped; only the flag is cleared.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					playState = false;
				} else {
					playState = false;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @describe上传附件请求
	 * @param fileType:结尾名String
	 * @param inStream:输入流InputStream
	 * @param name:String
	 * */
	private void doUploadAction(String fileType, InputStream inStream, String name) {
		Constants.fileName = name;
		// The upload uses the same "innermsg_file_path" key that onClick puts into requestMap as
		// pathKey.
		ServerAdaptor.getInstance(this).uploadFile(fileType, "innermsg_file_path", inStream, new ServiceSyncListener() {

			@Override
			public void onSuccess(ActionResponse returnObject) {
				JSONObject jsonObject = (JSONObject) returnObject.getData();
				String fileId = "";
				try {
					// If the response has no fileId, the id stays "" and the chain continues
					// anyway.
					fileId = jsonObject.getString("fileId");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Uploads run strictly one after another, so the single counter always points at
				// the bean that just finished.
				attachmentList.get(requestCount).setFileId(fileId);
				// After the last upload both lists are joined with trailing commas; for a.jpg with
				// id 11 and b.pdf with id 12 they become "a.jpg,b.pdf," and "11,12,".
				if (requestCount == attachmentList.size() - 1) {
					StringBuilder imgNames = new StringBuilder();
					StringBuilder imgFileId = new StringBuilder();
					for (int i = 0; i < attachmentList.size(); i++) {
						InfoAttachmentBean bean = attachmentList.get(i);
						imgNames.append(bean.getFileName() + ",");
						imgFileId.append(bean.getFileId() + ",");
					}
					requestMap.put("orignalName", imgNames.toString());
					requestMap.put("fileIds", imgFileId.toString());
					// 这里发送请求
					doAsyncJsonAction(Constants.UrlHead + "client.action.MyOutMailAction$createOutMail", requestMap);
				} else {
					requestCount++;
					try {
						InfoAttachmentBean bean = attachmentList.get(requestCount);
						File file = new File("".equals(bean.getAppPath()) ? bean.getLocalPath() : bean.getAppPath());
						InputStream inStream = new FileInputStream(file);
						doUploadAction(bean.getFileExt(), inStream, bean.getFileName());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				super.onSuccess(returnObject);
			}

			@Override
			public void onError(ActionResponse returnObject) {
				super.onError(returnObject);
			}

		});

	}


	/**
	 * @describe发上请求
	 * @param method:请求路径String
	 * @param map:参数Map<String,
	 *            Object>
	 * */
	private void doAsyncJsonAction(String method, HashMap<String, Object> map) {
		try {
			// Both outcomes are forwarded as messages, so saving, finishing and the dialog run in
			// the handler callback on the thread that created it in onCreate.
			ServerAdaptor.getInstance(this).doAction(1, method, map, new ServiceSyncListener() {

				@Override
				public void onSuccess(ActionResponse returnObject) {

					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = returnObject;
					handler.sendMessage(msg);
					showNotification(R.drawable.icon_notification_success_bar, returnObject.getMessage(), returnObject
							.getMessage(), "");
				}

				@Override
				public void onError(ActionResponse returnObject) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = returnObject;
					handler.sendMessage(msg);
					showNotification(R.drawable.icon_notification_error, returnObject.getMessage(), returnObject.getMessage(), "");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			if (attachmentList.size() < 5) {
				// A second DOWN while already recording is ignored.
				if (RECODE_STATE != RECORD_ING) {

					// The timestamp name ends in ".arm", the extension that onItemClick and
					// addRecordAttachment use to recognise recordings.
					recordPath = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".arm";
					audioRecorder = new AudioRecorder(recordPath);

					// The state is set before the worker starts, so its loop condition holds on
					// the first check.
					RECODE_STATE = RECORD_ING;
					showVoiceDialog();
					try {
						audioRecorder.start();

					} catch (IOException e) {
						e.printStackTrace();
					}
					recordThread = new Thread(ImgThread);
					recordThread.start();

				}
			} else {
				Toast.makeText(this, "不超过5个", Toast.LENGTH_SHORT).show();
			}
			break;
		case MotionEvent.ACTION_UP:
			// If the time limit already stopped the recording, the state is RECODE_ED and
			// releasing does nothing.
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

				// A clip shorter than MIX_TIME is not added to the list and the state returns to
				// RECORD_NO.
				if (recodeTime < MIX_TIME) {
					showWarnToast();
					RECODE_STATE = RECORD_NO;
				} else {
					addRecordAttachment();
				}
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	/** 录音文件加入附件列表：松开按钮时与录音到时共用 */
	private void addRecordAttachment() {
		// File.length returns 0 if the file does not exist, so the size is then recorded as "0".
		File file = new File(Constants.SAVE_IMAGE_PATH + recordPath);
		InfoAttachmentBean bean = new InfoAttachmentBean();
		bean.setAppPath(Constants.SAVE_IMAGE_PATH + recordPath);
		bean.setLocalPath("");
		bean.setFileSize(file.length()+"");
		bean.setFileName(recordPath);
		// The "arm" extension sends this bean to operateType 4 and the playback path when it is
		// tapped.
		bean.setFileExt("arm");
		attachmentList.add(bean);
		fileChooseAdapter.dataNotifyChange(attachmentList);
	}
	
	void showVoiceDialog() {
		// A new dialog is built for each recording; both stop paths dismiss it only when it is
		// showing.
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.my_dialog);

		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);

		dialog.show();
	}

	void showWarnToast() {
		// A custom-view toast shows an icon above white text, centred on the screen.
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
		mTv.setTextColor(Color.WHITE);// 字体颜色

		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);// 内容居中
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);// 起点位置为中间
		toast.show();
	}

	private void setDialogImage() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the draft dialog and consumes the key. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back offers the same dialog as the title back button and a failed send.
			int resourcesItemId = R.array.backBtn;
			showDialogs(resourcesItemId);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

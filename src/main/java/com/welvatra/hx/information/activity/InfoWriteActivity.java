/*
 * Drives a compose screen for an internal message: the user picks recipients, types a title and
 * body, and adds attachments from the camera, the gallery, any file, or a held-button voice
 * recording, all kept in attachmentBeans and shown in a grid. On send, attachments are uploaded
 * one at a time, each upload's success callback starting the next with requestCount as the cursor
 * and collecting the returned fileIds into requestMap before the sendMsg action is posted. Server
 * callbacks post to handler: message 0 stores the sent message in the local database and closes
 * the screen, message 1 offers to keep it as a draft. Picker results all pass through
 * onActivityResult, which re-enters itself with request code 1 and result 2 to add each picked
 * file.
 */
package com.welvatra.hx.information.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.welvatra.hx.common.AudioRecorder;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ImageCompressUtil;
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
 * 
 * 写邮件
 * 
 */
public class InfoWriteActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Log tag for every Log call in this screen.
	 */
	private final static String SM_TAG = "InfoWriteActivity";
	private EditText infoThemeText, infoSendersText, infoContentText,
			infoRecipientsText;// 信件标题，发件人，内容，收件人
	private PersonBean personBean;// 收件人
	private Intent intent;
	private LinearLayout infoLayout1;
	private Button attachmentChooseBtn, recordBtn;
	private TextView infosenderTv, infosenderEt;
	private ImageView choosePersonImgView, fuJianPaiZhao, fuJianZhaoPian,
			fuJianWenJian;
	private AudioRecorder audioRecorder;
	private InformationService infoDb;
	private InfoAttachmentGridView fileChooseGrid;
	private InfoImageChooseAdapter fileChooseAdapter;
	private InformationBean informationBean;

	/**
	 * Created in initViews; attachments themselves are held in attachmentBeans.
	 */
	private List<InfoAttachmentBean> attachmentList;
	private PersonService personService;

	/**
	 * Index into attachmentBeans of the attachment now being uploaded; starts at 0 and is advanced
	 * only by the upload success callback.
	 */
	private int requestCount = 0;
	/**
	 * Expand state of the attachment source panel infoLayout1: 0 hidden, 1 shown, flipped by the
	 * attachment button.
	 */
	private int isOpen = 0;
	/**
	 * Attachment list shared by the grid adapter, the upload chain and the local saves; positions
	 * here match grid positions, so deleteIndex and fileIndex refer into it.
	 */
	private List<InfoAttachmentBean> attachmentBeans = new ArrayList<InfoAttachmentBean>();
	private InfoAttachmentBean infoAttachmentBean;

	/**
	 * Built fresh on each send; the upload chain adds fileNames and fileIds, and handler message 0
	 * reads title, content, userIds and groupIds back out of it for the local copy.
	 */
	private HashMap<String, Object> requestMap;// http请求参数
	/**
	 * Every attachment file name that reaches the attachment branch, each followed by a comma,
	 * e.g. "a.jpg,b.pdf,"; stored as the draft's local file name.
	 */
	private StringBuffer attachments;// 草稿附件
	private InfoAttachmentDb infoAttachmentDb;// 写邮件附件db

	// 语音对话框
	private Dialog dialog;
	private ImageView dialog_img;

	// 语音操作对象
	private String recordPath;
	/**
	 * Seconds recorded so far; ImgThread resets it to 0 and adds 0.2 every 200 ms tick. It is
	 * static, so it is shared by every instance of this screen.
	 */
	private static float recodeTime = 0.0f;
	private static double voiceValue = 0.0;

	// 录音的状态
	private static int RECODE_STATE = 0;

	// 未录音,录音中,录音成功
	private static int RECORD_NO = 0;
	/**
	 * RECODE_STATE moves from RECORD_NO to RECORD_ING on press and to RECODE_ED on stop; any value
	 * other than RECORD_ING lets a new recording start.
	 */
	private static int RECORD_ING = 1;
	private static int RECODE_ED = 2;

	/**
	 * Recordings shorter than this many seconds are dropped with a warning toast when the button
	 * is released.
	 */
	private static int MIX_TIME = 1; // 最短录音时间1s
	/**
	 * With 0.2 s ticks, the recording thread reaches this after about 300 ticks and then asks the
	 * main thread to stop.
	 */
	private static int MAX_TIME = 60; // 最长录音时间60s
	private MediaPlayer mediaPlayer;
	/**
	 * Read only by the voice attachment result: false opens the recording in another app, true
	 * stops mediaPlayer.
	 */
	private static boolean playState = false;// 播放状态

	/**
	 * Set just before the camera starts; the request 10 result finds the photo at SAVE_IMAGE_PATH
	 * plus this name.
	 */
	private String pickPicName;// 拍照获取的照片名字

	private SharedPreferences.Editor editor;
	/**
	 * Both server callbacks post here so the local save or the draft dialog runs on the thread
	 * that created the handler in onCreate.
	 */
	private Handler handler;// 负责更新页面数据

	private String recipientUserIds;// 收件人id集合，多个人以逗号分隔
	private String recipientGroupIds;// 收件人群组id集合，多个以逗号分隔
	private String recipientUserNames;// 收件人名字集合，多个人以逗号分隔
	private String remindWord;// 提醒信息

	/**
	 * Loads the user id from the "basic_info" preferences into Constants.userId before the views
	 * are built; send later puts that value into the request as "userId".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(SM_TAG, "in onCreate method");
		// initViews reads loginName from sp, so sp must be set before it runs.
		sp = getSharedPreferences("basic_info", MODE_PRIVATE);
		Constants.userId = sp.getString("userID", "");
		attachments = new StringBuffer();
		initViews();
		// Message 0 comes from a successful sendMsg call; message 1 comes from a failed upload or
		// a failed sendMsg call.
		handler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Builds the local record of the sent message from the values that were sent,
					// not from the current field contents.
					InformationBean bean = new InformationBean();
					String thrId = "";
					// 存储邮件附件
					if (null != attachmentBeans && !attachmentBeans.isEmpty()) {
						// The attachments are saved first because saveInfoAttachment returns the
						// key that links them, stored below as attachmentIds; with no attachments
						// thrId stays "".
						thrId = infoAttachmentDb
								.saveInfoAttachment(attachmentBeans);
						Log.i(SM_TAG, "关联附件表的主键为：" + thrId);
						bean.setHasAttachment("1");
					}

					List<InformationBean> infoList = new ArrayList<InformationBean>();
					bean.setLocalFileName("");
					bean.setTitle((String) requestMap.get("title"));
					bean.setContent((String) requestMap.get("content"));
					// For a reply started with infoType 4 only the user id and name are set, so
					// groupIds can be null here.
					bean.setReceivedUserId((String) requestMap.get("userIds"));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					bean.setReceivedTime(sdf.format(new Date()));
					bean.setSendUser(Constants.loginName);
					bean.setReceivedUser(infoRecipientsText.getText()
							.toString());
					bean.setGroupId((String) requestMap.get("groupIds"));
					// isRead "3" with flag "1" marks a sent message; insertDrainfo uses flag "2"
					// for drafts.
					bean.setIsRead("3");
					bean.setFlag("1");
					bean.setAttachmentIds(thrId);
					infoList.add(bean);
					// 发送成功后存sqllite
					infoDb.saveInfo(infoList);

					finish();
					break;
				case 1:
					// The backBtn items are handled by showDialogs: index 0 saves a draft, index 1
					// closes the screen.
					int resourcesItemId = R.array.backBtn;
					showDialogs(resourcesItemId);
					break;
				}
				// Returning false lets Handler's own handleMessage run as well after this
				// callback.
				return false;
			}
		});
	}

	/**
	 * Inflates the compose layout into mainView, binds widgets and listeners, creates the database
	 * services, and pre-fills the recipient when the screen is opened as a reply.
	 */
	private void initViews() {
		// 获取传递过来的值
		intent = getIntent();
		View writeInfoView = getLayoutInflater().inflate(R.layout.info_write,
				null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The layout fills the container in both directions.
		mainView.addView(writeInfoView, params);

		infoRecipientsText = (EditText) findViewById(R.id.infoRecipientsText);
		infoLayout1 = (LinearLayout) findViewById(R.id.infoLayout1);
		infoThemeText = (EditText) findViewById(R.id.infoThemeText);
		// The title field gets the first focus.
		infoThemeText.requestFocus();
		// 发件人
		infosenderTv = (TextView) findViewById(R.id.infosenderTv);
		infosenderTv.setText("发件人：");
		infosenderEt = (TextView) findViewById(R.id.infosenderEt);
		// The sender line shows the stored loginName, or "wu" when none is stored.
		infosenderEt.setText(sp.getString("loginName", "wu"));

		infoContentText = (EditText) findViewById(R.id.infoContentText);

		fuJianPaiZhao = (ImageView) findViewById(R.id.fujian_paizhao);
		fuJianPaiZhao.setOnClickListener(this);
		fuJianZhaoPian = (ImageView) findViewById(R.id.fujian_zhaopian);
		fuJianZhaoPian.setOnClickListener(this);
		fuJianWenJian = (ImageView) findViewById(R.id.fujian_wenjian);
		fuJianWenJian.setOnClickListener(this);

		// 显示展开布局的按钮
		attachmentChooseBtn = (Button) findViewById(R.id.infoAddAttachmentBtn);
		attachmentChooseBtn.setOnClickListener(this);

		fileChooseGrid = (InfoAttachmentGridView) findViewById(R.id.imageChooseGrid);
		fileChooseAdapter = new InfoImageChooseAdapter(this);
		// Grid taps go to onItemClick, which opens the attachment operate screen.
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);

		// 设置标题
		setTitleText("写邮件");
		setTitleLeftButton("取消", 0, this);
		setTitleRightButton("发送", 0, this);

		personService = new PersonService(this);

		attachmentList = new ArrayList<InfoAttachmentBean>();
		infoDb = new InformationService(this);
		infoAttachmentDb = new InfoAttachmentDb(this);

		recordBtn = (Button) findViewById(R.id.infoRecordBtn);
		// The record button uses touch events rather than clicks so press and release can start
		// and stop recording.
		recordBtn.setOnTouchListener(this);
		choosePersonImgView = (ImageView) findViewById(R.id.choosePersonImage);
		choosePersonImgView.setOnClickListener(this);

		// 设置回复邮件时自动获取收件人
		int type = intent.getIntExtra("infoType", 1);

		if (type == 4) {
			PersonBean bean = (PersonBean) intent
					.getSerializableExtra("infoBean");
			infoRecipientsText.setText(bean.getName());
			recipientUserIds = bean.getUserId();
			recipientUserNames = bean.getName();
		}

	}

	/**
	 * Dispatches on view id: recipient picker, attachment panel toggle, cancel, camera, gallery,
	 * file picker and send; each picker uses its own request code, which onActivityResult switches
	 * on.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择收件人
		case R.id.choosePersonImage:
			Intent intent = new Intent(this, ContactPersonTreeActicity.class);
			intent.putExtra("flag", "1");// 标识是邮件，还是发消息选人
			// Request code 0; a result of 1 carries the chosen person under "sendPerson".
			startActivityForResult(intent, 0);
			break;
		case R.id.infoAddAttachmentBtn:
			// The panel can be toggled only while fewer than 4 attachments exist; with 4 the toast
			// shows and the panel stays as it is.
			if (attachmentBeans.size() < 4) {
				if (isOpen == 0) {
					infoLayout1.setVisibility(View.VISIBLE);
					isOpen = 1;
				} else if (isOpen == 1) {
					infoLayout1.setVisibility(View.GONE);
					isOpen = 0;
				}
			} else {
				Toast.makeText(this, "不超过4个", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title_leftBtn:
			// Cancel opens the save-or-discard screen with request code 3, the same as the back
			// key.
			Intent intent2 = new Intent();
			intent2.setClass(this, InfoSaveActivity.class);
			startActivityForResult(intent2, 3);
			break;
		case R.id.fujian_paizhao:// 拍照获取照片
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 检查SD卡
				// The photo is named from the current time, e.g. "20240101_093015.jpg", and placed
				// under SAVE_IMAGE_PATH.
				pickPicName = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				File photoFile = new File(Constants.SAVE_IMAGE_PATH);
				if (!photoFile.exists()) {
					// The camera needs an existing directory to write EXTRA_OUTPUT into.
					photoFile.mkdirs();
				}
				Uri uri = Uri.fromFile(new File(photoFile, pickPicName));
				// 启动系统Camera应用
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra("orientation", 0);
				// With EXTRA_OUTPUT set the camera writes the full image to that file, so the
				// request 10 result reads the photo from disk rather than from the returned
				// Intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// 启动到onActivityResult中去处理相片
				startActivityForResult(openCameraIntent, 10);
			} else {
				Toast.makeText(this, "请先插入SD卡", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.fujian_zhaopian:// 选择其它照片文件
			Intent intent1 = new Intent();
			intent1.setType("image/*");
			intent1.setAction(Intent.ACTION_GET_CONTENT);
			// Gallery picks return with request code 11.
			startActivityForResult(intent1, 11);
			break;
		case R.id.fujian_wenjian:// 选择其它文件的入口
			try {
				Intent getfileIntent = new Intent();
				getfileIntent
						.setType("*/*");
				getfileIntent.setAction(Intent.ACTION_GET_CONTENT);
				// Any file type; the result returns with request code 12.
				startActivityForResult(getfileIntent, 12);

			} catch (Exception e) {
				Toast.makeText(this, "当前无法选择其它文件", Toast.LENGTH_SHORT)
						.show();
				Log.e(SM_TAG, "选择其它文件异常。。。");
				finish();
			}

			break;
		// Send: requires a recipient, fills requestMap, shows a sending notification, then either
		// starts the upload chain or posts sendMsg directly.
		case R.id.title_rightBtn:
			String strSendPerson = infoRecipientsText.getText().toString();
			if (null == strSendPerson || "".equals(strSendPerson)) {
				Toast.makeText(this, "请选择收件人", Toast.LENGTH_LONG).show();
				// Returning here also skips super.onClick.
				return;
			}
			// 发送请求
			String infoThemeString = infoThemeText.getText().toString();
			String infoContent = infoContentText.getText().toString();

			// fileNames and fileIds are not set here; doUploadAction adds them once every
			// attachment has been uploaded.
			requestMap = new HashMap<String, Object>();
			requestMap.put("excludeAttachmentUrl", "");
			requestMap.put("forwardingId", "");
			requestMap.put("title", infoThemeString);
			requestMap.put("content", infoContent);
			requestMap.put("userIds", recipientUserIds);
			requestMap.put("groupIds", recipientGroupIds);
			requestMap.put("userId", Constants.userId);
			requestMap.put("userNames", recipientUserNames);
			requestMap.put("orignalName", "");
			requestMap.put("attachmentUrl", "");
			requestMap.put("pathKey", "innermsg_file_path");
			showNotification(R.drawable.notificationicon,
					getString(R.string.stringInfoSending),
					getString(R.string.stringInfoSending), "");

			try {
				// 有附件
				if (attachmentBeans != null && !attachmentBeans.isEmpty()) {
					// Strips dots from every extension before upload, so ".pdf" taken from a path
					// becomes "pdf"; dotless names such as "jpg" are unchanged.
					for (int i = 0; i < attachmentBeans.size(); i++) {
						attachmentBeans.get(i).setFileExt(
								attachmentBeans.get(i).getFileExt()
										.replace(".", ""));
					}
					// Starts the upload chain at requestCount; each later file is started from the
					// success callback in doUploadAction.
					InfoAttachmentBean bean = attachmentBeans.get(requestCount);
					// 有应用内的文件（照片副本、拍照、录音）时传它，否则传所选的文件
					File file = new File("".equals(bean.getAppPath()) ? bean.getLocalPath() : bean.getAppPath());
					InputStream inStream = new FileInputStream(file);
					doUploadAction(bean.getFileExt(), inStream,
							bean.getFileName());
				} else {
					// With no attachments the message is sent at once without file ids.
					doAsyncJsonAction(
							Constants.UrlHead
									+ "client.action.InnerMsgAction$sendMsg",
							requestMap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * Opens the operate screen for the tapped attachment with its bean and index. Extensions are
	 * compared exactly and without a leading dot: the listed image and document types use
	 * operateType 2 with request 2, "arm" uses 4 with request 4, and anything else uses 3 with
	 * request 2.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		infoAttachmentBean = attachmentBeans.get(position);
		intent = new Intent();
		intent.setClass(this, InfoAttachmentOperateActivity.class);
		intent.putExtra("bean", infoAttachmentBean);
		intent.putExtra("fileIndex", position);
		String strFileType = infoAttachmentBean.getFileExt();
		// 判断文件类型
		if (strFileType.equals("jpg")) {// 照片
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (strFileType.equals("png")) {
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (strFileType.equals("pdf")) {// 文档文件
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (strFileType.equals("xls")) {
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (strFileType.equals("xlsx")) {
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (strFileType.equals("doc")) {
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (strFileType.equals("docx")) {
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else if (strFileType.equals("txt")) {
			intent.putExtra("operateType", 2);
			startActivityForResult(intent, 2);
		} else {
			// Request 4 lets the result branch for code 4 open the voice file.
			if (infoAttachmentBean.getFileExt().equals("arm")) {// 语音
				intent.putExtra("operateType", 4);
				startActivityForResult(intent, 4);
			} else {
				intent.putExtra("operateType", 3);
				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Routes results by request code. Request 3 is the save-or-discard screen, 0 the recipient
	 * picker, 2 and 4 the operate screen, 10 to 12 the camera and pickers, and 1 with result 2 is
	 * the shared entry that adds one attachment bean.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 草稿箱返回值
		if (requestCode == 3 && resultCode == 1) {// 存草稿
			// insertDrainfo saves the draft and closes the screen.
			insertDrainfo();
			finish();
		}
		if (requestCode == 3 && resultCode == 2) {// 取消
			finish();
		}

		// 获取收件人值
		if (requestCode == 0 && resultCode == 1) {
			// Group id is copied as well, so a recipient chosen here can fill both userIds and
			// groupIds.
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			recipientUserIds = personBean.getUserId();
			recipientGroupIds = personBean.getGroupId();
			recipientUserNames = personBean.getName();
			infoRecipientsText.setText(personBean.getName());
		}
		// 获取附件值
		if (requestCode == 1 && resultCode == 2) {// 选择页和写信页
			// The picker branches below build a bean and call this method again with codes 1 and
			// 2, so every new attachment passes through this check.
			InfoAttachmentBean attachmentBean = (InfoAttachmentBean) data
					.getSerializableExtra("bean");
			String localPath = attachmentBean.getFileName();
			// The name is recorded for the draft before the extension check, for every bean that
			// reaches this branch.
			attachments.append(localPath).append(",");

			// Only exact dotless extensions are accepted; the empty extension marks the error
			// beans built by the picker branches and is only logged, and any other value shows the
			// unsupported-format toast.
			if (attachmentBean.getFileExt().equals("jpg")) {
				attachmentBeans.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentBeans);
			} else if (attachmentBean.getFileExt().equals("png")) {
				attachmentBeans.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentBeans);
			} else if (attachmentBean.getFileExt().equals("xls")) {
				attachmentBeans.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentBeans);
			} else if (attachmentBean.getFileExt().equals("xlsx")) {
				attachmentBeans.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentBeans);
			} else if (attachmentBean.getFileExt().equals("doc")) {
				attachmentBeans.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentBeans);
			} else if (attachmentBean.getFileExt().equals("pdf")) {
				attachmentBeans.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentBeans);
			} else if (attachmentBean.getFileExt().equals("docx")) {
				attachmentBeans.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentBeans);
			} else if (attachmentBean.getFileExt().equals("txt")) {
				attachmentBeans.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentBeans);
			} else if ("".equals(attachmentBean.getFileExt())) {
				Log.i(SM_TAG, "选择的文件格式异常");
			} else {
				Toast.makeText(this, "暂不支持该格式的文件作为附件",
						Toast.LENGTH_SHORT).show();
			}
		}
		// 发件详细页返回值
		if ((requestCode == 2 || requestCode == 4) && resultCode == 3) {
			// 得到当前位置
			int position = data.getIntExtra("deleteIndex", 0);
			// Result 3 from the operate screen means delete; deleteIndex defaults to 0 when
			// absent.
			attachmentBeans.remove(position);
			fileChooseAdapter.dataNotifyChange(attachmentBeans);
		}

		// 点击语音附件返回值
		if (requestCode == 4 && resultCode == 4) {
			{
				// infoAttachmentBean was set by onItemClick before the operate screen opened, so
				// it is the tapped recording.
				if (!playState) {
					Intent intent = new Intent();
					File file = new File(new File(Constants.SAVE_IMAGE_PATH),
							infoAttachmentBean.getFileName());
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// Opens the recording in another app by the bean's intent type; the catch
					// covers the case where no app can handle it.
					intent.setDataAndType(Uri.fromFile(file),
							infoAttachmentBean.getIntentType());
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(this, "文件打开失败，缺少工具软件，请先安装指定办公软件", Toast.LENGTH_SHORT).show();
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
		}
		// 拍照返回值
		if (requestCode == 10) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 数字越大读出的图片占用的heap越小 不然总是溢出
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH
						+ pickPicName, options);
				options.inJustDecodeBounds = false;
				// Sample size is the height divided by 200, e.g. a 3000 px high photo gives 15 and
				// decodes to about 200 px high; under 200 px the value is 0 and is raised to 1.
				int be = (int) (options.outHeight / 200f);
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
				Bitmap compImage = BitmapFactory.decodeFile(
						Constants.SAVE_IMAGE_PATH + pickPicName, options);

				File file = new File(Constants.SAVE_IMAGE_PATH + pickPicName);
				// The compressed bitmap is written only when no file exists at that path; a photo
				// already written by the camera is kept as it is.
				if (!file.exists()) {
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
				bean.setFileSize(file.length() + "");
				bean.setFileName(pickPicName);
				bean.setFileExt("jpg");
				intent.putExtra("bean", bean);
				// Hands the bean to the request 1 result 2 branch, which adds it to the list.
				onActivityResult(1, 2, intent);
			} catch (Exception e) {
				Toast.makeText(this, "获取拍摄的照片异常", Toast.LENGTH_SHORT).show();
				Log.e(SM_TAG, "获取拍摄的照片异常：" + e.getMessage());
				// On failure an empty bean is sent through the same branch, where the empty
				// extension is only logged.
				InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
				Intent intent = new Intent();
				attachmentBean.setLocalPath("");
				attachmentBean.setFileName("");
				attachmentBean.setFileExt("");
				intent.putExtra("bean", attachmentBean);
				onActivityResult(1, 2, intent);
			}
		}
		// 附件加入照片时的返回值
		if (requestCode == 11) {
			try {
				// 照片的原路径
				String realPath = getRealPath(data.getData());
				Bitmap realImage = ImageCompressUtil.getimage(realPath);
				// 照片保存的应用路径
				String appPath = Constants.SAVE_IMAGE_PATH
						+ realPath
								.substring(realPath.lastIndexOf("/") + 1);

				File file = new File(appPath);
				if (!file.exists()) {
					file.createNewFile();
					FileOutputStream fOut = new FileOutputStream(file);
					realImage
							.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				}

				intent = new Intent();
				InfoAttachmentBean bean = new InfoAttachmentBean();
				bean.setAppPath(appPath);
				bean.setLocalPath(realPath);
				bean.setFileSize(file.length() + "");
				bean.setFileName(realPath
						.substring(realPath.lastIndexOf("/") + 1));
				// The extension includes its dot here, e.g. ".jpg"; send removes the dot before
				// upload.
				bean.setFileExt(realPath
						.substring(realPath.lastIndexOf(".")));
				intent.putExtra("bean", bean);
				onActivityResult(1, 2, intent);
			} catch (Exception e) {
				Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT)
						.show();
				Log.e(SM_TAG, "选择其它照片文件返回异常：" + e.getMessage());
				InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
				Intent intent = new Intent();
				attachmentBean.setLocalPath("");
				attachmentBean.setFileName("");
				attachmentBean.setFileExt("");
				intent.putExtra("bean", attachmentBean);
				onActivityResult(1, 2, intent);
			}
		}
		// 选择其它格式文件的入口
		if (requestCode == 12) {
			try {
				InfoAttachmentBean bean = new InfoAttachmentBean();
				String realPath = data.getDataString();
				// file:///storage/sdcard0/file.png这种格式的路径
				realPath = "content".equals(data.getData().getScheme()) ? getRealPath(data.getData())
						: Uri.decode(realPath).substring(6);

				File beanFile = new File(realPath);
				// File.length also returns 0 for a missing file. This branch and the size branch
				// below set this activity's own result and do not add an attachment.
				if (beanFile.length() == 0) {
					Toast.makeText(this, "当前文件已损坏，无法作为附件",
							Toast.LENGTH_SHORT).show();
					InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
					Intent intent = new Intent();
					attachmentBean.setLocalPath("");
					attachmentBean.setFileName("");
					attachmentBean.setFileExt("");
					intent.putExtra("bean", attachmentBean);
					setResult(2, intent);
				} else if (beanFile.length() > 1024 * 1024 * 10) {
					Toast.makeText(this, "当前文件超过10M，无法作为附件",
							Toast.LENGTH_SHORT).show();
					InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
					Intent intent = new Intent();
					attachmentBean.setLocalPath("");
					attachmentBean.setFileName("");
					attachmentBean.setFileExt("");
					intent.putExtra("bean", attachmentBean);
					setResult(2, intent);
				} else {
					bean.setFileSize(beanFile.length() + "");
					// Only lowercase ".jpg" and ".png" paths get a compressed app copy, and then
					// the size recorded is the copy's size; other files keep the source size.
					if (realPath.endsWith(".jpg") || realPath.endsWith(".png")) {
						// 照片保存的应用路径
						String appPath = Constants.SAVE_IMAGE_PATH
								+ realPath.substring(realPath.lastIndexOf("/") + 1);

						Bitmap realImage = ImageCompressUtil.getimage(realPath);
						File file = new File(appPath);
						if (!file.exists()) {
							file.createNewFile();
							FileOutputStream fOut = new FileOutputStream(file);
							realImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							fOut.flush();
							fOut.close();
						}
						bean.setAppPath(appPath);
						bean.setFileSize(file.length() + "");
					}

					intent = new Intent();
					bean.setLocalPath(realPath);
					bean.setFileName(realPath.substring(
							realPath.lastIndexOf("/") + 1));
					// The extension keeps its leading dot, as in the gallery branch.
					bean.setFileExt(realPath.substring(realPath
							.lastIndexOf(".")));
					intent.putExtra("bean", bean);
					onActivityResult(1, 2, intent);
				}

			} catch (Exception e) {
				Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT)
						.show();
				Log.e(SM_TAG, "选择其它文件返回异常：" + e.getMessage());
				InfoAttachmentBean attachmentBean = new InfoAttachmentBean();
				Intent intent = new Intent();
				attachmentBean.setLocalPath("");
				attachmentBean.setFileName("");
				attachmentBean.setFileExt("");
				intent.putExtra("bean", attachmentBean);
				onActivityResult(1, 2, intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 上传文件请求
	private void doUploadAction(String fileExt, InputStream inStream,
			String fileName) {
		// The file name is stored in the shared Constants.fileName before the upload starts.
		Constants.fileName = fileName;
		ServerAdaptor.getInstance(this).uploadFile(fileExt,
				"innermsg_file_path", inStream, new ServiceSyncListener() {
					// Stores the returned fileId on the current attachment; if the response has no
					// "fileId", the JSONException is printed and the id stays "".
					public void onSuccess(ActionResponse returnObject) {
						String fileId = "";
						JSONObject jsonObject = (JSONObject) returnObject
								.getData();
						try {
							fileId = jsonObject.getString("fileId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						attachmentBeans.get(requestCount).setFileId(fileId);
						// After the last upload, names and ids are joined: one attachment gives
						// "a.jpg" with no comma, several give a trailing comma after each, e.g.
						// "a.jpg,b.pdf,". Then sendMsg is posted with them.
						if (requestCount == attachmentBeans.size() - 1) {

							StringBuilder imgNames = new StringBuilder();
							StringBuilder imgFileId = new StringBuilder();
							if (attachmentBeans.size() == 1) {
								for (int i = 0; i < attachmentBeans.size(); i++) {
									InfoAttachmentBean bean = attachmentBeans
											.get(i);
									imgNames.append(bean.getFileName());
									imgFileId.append(bean.getFileId());
								}
							} else {
								for (int i = 0; i < attachmentBeans.size(); i++) {
									InfoAttachmentBean bean = attachmentBeans
											.get(i);
									imgNames.append(bean.getFileName()
											+ ",");
									imgFileId.append(bean.getFileId()
											+ ",");
								}
							}
							requestMap.put("fileNames", imgNames.toString());
							requestMap.put("fileIds", imgFileId.toString());
							doAsyncJsonAction(Constants.UrlHead
									+ "client.action.InnerMsgAction$sendMsg",
									requestMap);
						} else {
							// Otherwise the next attachment is uploaded from inside this callback,
							// so uploads run one after another in list order.
							requestCount++;
							try {
								InfoAttachmentBean bean = attachmentBeans
										.get(requestCount);
								File file = new File("".equals(bean.getAppPath()) ? bean.getLocalPath() : bean.getAppPath());
								InputStream inStream = new FileInputStream(
										file);
								doUploadAction(bean.getFileExt(), inStream,
										bean.getFileName());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

						}
						super.onSuccess(returnObject);
					}

					public void onError(ActionResponse returnObject) {
						// An upload failure posts message 1, which offers the save-draft dialog,
						// and shows an error notification with the server message.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = returnObject;
						handler.sendMessage(msg);
						showNotification(
								R.drawable.icon_notification_error,
								returnObject.getMessage(),
								returnObject.getMessage(), "");
						super.onError(returnObject);
					}

				});

	}

	@SuppressWarnings("static-access")
	private void doAsyncJsonAction(String method, HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, map,
					new ServiceSyncListener() {
						public void onSuccess(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = returnObject;
							handler.sendMessage(msg);
							showNotification(
									R.drawable.icon_notification_success_bar,
									returnObject.getMessage(),
									returnObject.getMessage(), "");
						}

						public void onError(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = returnObject;
							handler.sendMessage(msg);
							showNotification(
									R.drawable.icon_notification_error,
									returnObject.getMessage(),
									returnObject.getMessage(), "");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 点击事件
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording is allowed only while fewer than 5 attachments exist; a press while
			// RECORD_ING is ignored.
			if (attachmentBeans.size() < 5) {
				if (RECODE_STATE != RECORD_ING) {
					// The file name comes from the current time with ".arm", e.g.
					// "20240101_093015.arm".
					recordPath = DateFormat.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA)) + ".arm";
					audioRecorder = new AudioRecorder(recordPath);
					RECODE_STATE = RECORD_ING;
					showVoiceDialog();
					try {
						audioRecorder.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A new timer thread is started for each recording; it runs while RECODE_STATE
					// stays RECORD_ING.
					recordThread = new Thread(ImgThread);
					recordThread.start();
				}
			} else {
				Toast.makeText(this, "不超过5个", Toast.LENGTH_SHORT).show();
			}
			break;
		// 停止点击事件
		case MotionEvent.ACTION_UP:
			if (RECODE_STATE == RECORD_ING) {
				// The state changes before the recorder stops, so the timer loop exits on its next
				// check.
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
				if (recodeTime < MIX_TIME) {
					showWarnToast();
					// Resetting to RECORD_NO drops the short recording; the file is not added.
					RECODE_STATE = RECORD_NO;
					break;
				} else {
					addRecordAttachment();
				}
			}
			break;
		}
		return false;
	}

	/** 录音文件加入附件列表：松开按钮时与录音到时共用 */
	private void addRecordAttachment() {
		// 录音成功
		File file = new File(Constants.SAVE_IMAGE_PATH
				+ recordPath);
		// The bean points at SAVE_IMAGE_PATH + recordPath with an empty localPath, so send uploads
		// that path; the dotless "arm" extension selects the voice branch in onItemClick.
		InfoAttachmentBean bean = new InfoAttachmentBean();
		bean.setAppPath(Constants.SAVE_IMAGE_PATH
				+ recordPath);
		bean.setLocalPath("");
		bean.setFileSize(file.length() + "");
		bean.setFileName(recordPath);
		bean.setFileExt("arm");
		attachmentBeans.add(bean);
		fileChooseAdapter.dataNotifyChange(attachmentBeans);
	}

	/**
	 * Runs on recordThread and counts recording time; imgHandle is created with this Runnable
	 * during activity construction, so its messages run on the main thread.
	 */
	private Runnable ImgThread = new Runnable() {

		// 录音超时停止及录音中刷新对话框
		Handler imgHandle = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// Message 0 is the time-limit stop and repeats the release logic: stop, check the
				// one-second minimum, then add or drop the recording.
				case 0:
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

		// Every 200 ms adds 0.2 s and, while still recording, samples the recorder amplitude into
		// voiceValue and posts message 1.
		public void run() {
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				// From 60 s on, message 0 is posted on each pass until the main thread changes
				// RECODE_STATE, which ends the loop.
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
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
	private Thread recordThread;

	private void setDialogImage() {

	}

	/**
	 * Creates a new full-screen dialog without a title for each recording; the release and
	 * time-limit paths dismiss it through the dialog field.
	 */
	void showVoiceDialog() {
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();
	}

	/**
	 * Builds a toast with a custom vertical view, an icon above white text, centered on screen.
	 */
	void showWarnToast() {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);

		TextView mTv = new TextView(this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	void scanOldFile() {
		// Deletes the file my/voice.amr on external storage when it exists.
		File file = new File(Environment.getExternalStorageDirectory(),
				"my/voice.amr");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Shows the items of the given array resource as a list: item 0 saves a draft and item 1
	 * closes the screen; other items do nothing.
	 */
	public void showDialogs(int resourcesItemId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(resourcesItemId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 存
					insertDrainfo();
					// 取消
				} else if (which == 1) {
					finish();
				}
			}
		});
		builder.create().show();
	}

	// 存草稿
	private void insertDrainfo() {
		// Saves the current fields as a draft with flag "2". Attachments are stored first so their
		// key can be linked through attachmentIds, then the record is saved, the screen closes and
		// a toast confirms.
		InformationBean bean = new InformationBean();
		String infoThemeString = infoThemeText.getText().toString();
		String infoContent = infoContentText.getText().toString();

		String thrId = "";
		// 存储附件
		if (null != attachmentBeans && !attachmentBeans.isEmpty()) {
			thrId = infoAttachmentDb.saveInfoAttachment(attachmentBeans);
			Log.i("", "关联附件表的主键为：" + thrId);
			bean.setHasAttachment("1");
		}

		List<InformationBean> infoList = new ArrayList<InformationBean>();
		String strRecipients = infoRecipientsText.getText().toString();
		bean.setTitle(infoThemeString);
		// Recipient ids and group ids are whatever has been chosen so far and can be null.
		bean.setReceivedUserId(recipientUserIds);
		bean.setGroupId(recipientGroupIds);
		bean.setContent(infoContent);
		bean.setReceivedUser(strRecipients);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bean.setReceivedTime(sdf.format(new Date()));
		bean.setReceivedUser(infoRecipientsText.getText().toString());
		// The comma-joined names collected in attachments become the draft's local file name.
		bean.setLocalFileName(attachments.toString());
		bean.setFlag("2");
		bean.setAttachmentIds(thrId);
		infoList.add(bean);
		infoDb.saveInfo(infoList);
		finish();
		Toast.makeText(InfoWriteActivity.this, "保存草稿成功", Toast.LENGTH_SHORT)
				.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyCode 4 is the back key. It opens the same save-or-discard screen as the left title
		// button; the key is used up here, so the screen stays open for the answer.
		if (keyCode == 4) {
			Intent intent = new Intent();
			intent.setClass(this, InfoSaveActivity.class);
			startActivityForResult(intent, 3);
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 将Uri转换为文件绝对路径
	 * 
	 * @param uri
	 * @return 文件的绝对路径
	 */
	private String getRealPath(Uri uri) {
		String fileName = null;
		Uri filePathUri = uri;
		if (uri != null) {
			if (uri.getScheme().toString().compareTo("content") == 0)// 协议为：content
			{
				// 通过Uri和selection来获取真实的图片路径
				Cursor cursor = getContentResolver().query(filePathUri, null,
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					fileName = cursor.getString(column_index);
					cursor.close();
				}
			} else if (filePathUri.getScheme().compareTo("file") == 0) {
				fileName = filePathUri.toString().replace("file://", "");
			}
		}

		return fileName;
	}

}

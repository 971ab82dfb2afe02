/*
 * Screen for composing an outgoing email. The user picks a sending mail account, enters recipient
 * and CC addresses, a subject and a body, and can attach files or short voice recordings. The add
 * handlers stop starting new additions once five attachments are listed. On send, attachments
 * upload one at a time through ServerAdaptor: each success callback records the returned fileId
 * and starts the next upload, and only after the last one is the createOutMail request sent with
 * the collected names and ids. That request's outcome reaches the main thread through handler:
 * success stores a local sent copy and closes the screen, while failure opens the back menu. The
 * back menu, also reached from the title back button and the hardware back key, can save a local
 * draft or leave. requestMap, attachmentList and requestCount are shared between the send click,
 * the upload callbacks and handler, and the recording state lives in static fields shared with a
 * background timing thread.
 */
package com.welvatra.hx.outinfomation.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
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
import android.widget.RelativeLayout;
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

public class OutInfoWriteActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnTouchListener {

	private static final String SM_TAG = "InfoWriteActivity";

	private Intent intent;
	private SharedPreferences.Editor editor;

	/**
	 * Mail account returned by EmailSearchActivity for request 100 with result 200. Send is
	 * refused while it is null, and its setId goes into the request.
	 */
	private EmailSetBean setEmailBean;
	/**
	 * Shows the contact picked from the contact tree or passed in with infoType 4. Its text is
	 * stored as the received user in both the sent copy and the draft.
	 */
	private EditText infoRecipientsText;
	private EditText infoThemeText;
	private EditText infoContentText;
	private Button attachmentChooseBtn;
	private TextView infosenderEt;
	private TextView infosenderTv;
	// 邮箱设置 相关控件
	private RelativeLayout emailsetidlayout;
	private TextView emailsetidTvEt;

	// 接收人 抄送人
	private EditText receiverEmailAddress;
	private EditText caoReceiverEmailAddress;

	// 发送人
	private EditText infoSendersText;

	/**
	 * createOutMail parameters, rebuilt on every send. The upload callback adds fileNames and
	 * fileIds to it, and handler case 0 reads values back from it to build the stored copy.
	 */
	private HashMap<String, Object> requestMap;

	private PersonService personService;
	private InformationBean informationBean;
	private InformationService infoDb;
	private PersonBean personBean;
	private InfoAttachmentDb infoAttachmentDb;

	private ImageView choosePersonImgView;
	/**
	 * Set from the contact picker result or the infoType 4 extra; the draft save reads
	 * recipientUserIds.
	 */
	private String recipientUserIds;
	private String recipientGroupIds;
	private String recipientUserNames;

	private InfoAttachmentGridView fileChooseGrid;
	private InfoImageChooseAdapter fileChooseAdapter;

	/**
	 * Ordered attachments shown in the grid. Positions in it are used as grid item positions, as
	 * deleteIndex from the viewer, and as requestCount during uploads.
	 */
	private List<InfoAttachmentBean> attachmentList;

	/**
	 * Attachment last tapped in the grid; read again when the viewer returns result 4 for request
	 * 4.
	 */
	private InfoAttachmentBean infoAttachmentBean;

	private AudioRecorder audioRecorder;

	private Button recordBtn;

	private Dialog dialog;

	private ImageView dialog_img;

	/**
	 * Each picked attachment's file name followed by a comma, e.g. "a.jpg,b.pdf," after two picks.
	 * It is stored as the draft's local file name.
	 */
	private StringBuffer attachments;

	private String remindWord;

	/**
	 * Static, so it is shared with ImgThread. It moves to RECORD_ING on press, to RECODE_ED on
	 * release or timeout, and back to RECORD_NO when a recording is too short.
	 */
	private static int RECODE_STATE = 0; // 录音的状态

	private static int RECORD_NO = 0; // 不在录音

	private static int RECORD_ING = 1; // 正在录音

	private static int RECODE_ED = 2; // 录音完成

	/**
	 * Advanced by 0.2 on each 200 ms tick of ImgThread and compared against MIX_TIME and MAX_TIME.
	 */
	private static float recodeTime = 0.0f; // 录音的时长,使用float为了比较大小的方便

	private static double voiceValue = 0.0; // 麦克风获取的音量值

	/**
	 * Recordings shorter than this many seconds are dropped and a warning toast is shown.
	 */
	private static int MIX_TIME = 1; // 判断录音时间length是否大于1秒，过短不保存

	/**
	 * ImgThread stops the recording itself once recodeTime reaches this. Because of the "MAX_TIME
	 * != 0" test in run, a value of 0 would disable the limit.
	 */
	private static int MAX_TIME = 60; // 录音最长时间，60秒后结束录音

	/**
	 * Index of the attachment currently uploading. It is reset to 0 on each send and advanced by
	 * the upload success callback.
	 */
	private int requestCount = 0;

	/**
	 * Chooses between opening the file and stopping mediaPlayer when the viewer returns result 4
	 * for request 4.
	 */
	private static boolean playState = false; // 播放状态

	private MediaPlayer mediaPlayer;

	private List<InfoAttachmentBean> InfoBeanList = new ArrayList<InfoAttachmentBean>();

	/**
	 * Copies the logged-in user id from the basic_info preferences into Constants.userId, which
	 * send later puts into the request. It then builds the views and the handler that receives
	 * createOutMail outcomes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId; // 当前登录用户的主键
		Log.d(SM_TAG, "in onCreate method");
		sp = getSharedPreferences("basic_info", 0);
		userId = sp.getString("userID", "");
		Constants.userId = userId;

		attachments = new StringBuffer();
		initViews();

		// Created on the main thread, so messages posted from the network callbacks are handled
		// there. what 0 means createOutMail succeeded and what 1 means it failed.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case 0: {

					InformationBean infoBean = new InformationBean();

					String attachmentIds = "";

					// Attachments are saved to the local attachment table first so their ids can
					// be linked to the stored message. With no attachments, attachmentIds stays
					// empty and hasAttachment is left unset.
					if (attachmentList != null && !attachmentList.isEmpty()) {
						attachmentIds = infoAttachmentDb
								.saveInfoAttachment(attachmentList);
						Log.i(SM_TAG, "关联附件表的主键为：" + attachmentIds);
						infoBean.setHasAttachment("1");
					}

					List<InformationBean> infoList = new ArrayList<InformationBean>();

					infoBean.setLocalFileName("");
					infoBean.setTitle((String) requestMap.get("title"));
					infoBean.setContent((String) requestMap.get("content"));
					infoBean.setReceivedUserId((String) requestMap
							.get("userIds"));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					infoBean.setReceivedTime(sdf.format(new Date()));
					infoBean.setSendUser(Constants.loginName);

					infoBean.setReceivedUser(infoRecipientsText.getText()
							.toString());
					infoBean.setGroupId((String) requestMap.get("groupIds"));
					infoBean.setIsRead("3");

					// Flag "1" is used for the sent copy stored here; insertDrainfo stores drafts
					// with flag "2".
					infoBean.setFlag("1");

					infoBean.setAttachmentIds(attachmentIds);

					infoList.add(infoBean);

					infoDb.saveInfo(infoList);
					OutInfoWriteActivity.this.finish();
				}
					break;
				case 1: {
					
					// On failure, the same back menu as the back button is shown, so the user can
					// keep the text as a draft or leave.
					int i = R.array.backBtn;
					showDialogs(i);
						
				}
					break;
				default:
					break;
				}

				// Returning false lets the Handler's own handleMessage run as well, and that does
				// nothing for this plain Handler.
				return false;
			}
		});

	}

	/*
	 * 初始化UI
	 */
	private void initViews() {

		intent = getIntent();

		View writeInfoView = getLayoutInflater().inflate(
				R.layout.email_info_write, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The inflated layout is placed into the base screen's mainView container rather than set
		// with setContentView.
		mainView.addView(writeInfoView, params);

		infoRecipientsText = (EditText) findViewById(R.id.infoRecipientsText);

		receiverEmailAddress = (EditText) findViewById(R.id.receiveremailaddress);

		caoReceiverEmailAddress = (EditText) findViewById(R.id.caoreceiveremailaddress);

		emailsetidTvEt = (TextView) findViewById(R.id.emailsetidTvEt);

		emailsetidlayout = (RelativeLayout) findViewById(R.id.emailsetidlayout);

		emailsetidlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();

				intent.setClass(OutInfoWriteActivity.this,
						EmailSearchActivity.class);

				// Request code 100 is paired with result code 200 in onActivityResult.
				OutInfoWriteActivity.this.startActivityForResult(intent, 100);

			}
		});

		infoThemeText = (EditText) findViewById(R.id.infoThemeText);
		// 获取焦点
		infoThemeText.requestFocus();
		// 获取发件人标签
		infosenderTv = (TextView) findViewById(R.id.infosenderTv);

		infosenderTv.setText("发件人：");

		// 获取发件人
		infosenderEt = (TextView) findViewById(R.id.infosenderEt);

		// 设置发送人
		infosenderEt.setText(sp.getString("loginName", "wu"));

		infoContentText = (EditText) findViewById(R.id.infoContentText);

		// The body starts as seven blank lines followed by a gray signature built from
		// Constants.loginName, so the signature is part of the sent content unless the user
		// deletes it.
		remindWord = "\n\n\n\n\n\n\n来自" + Constants.loginName + "的Android客户端";
		SpannableString ss = new SpannableString(remindWord);

		ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		infoContentText.setText(ss);

		// 加入附件按钮添加点击事件
		attachmentChooseBtn = (Button) findViewById(R.id.infoAddAttachmentBtn);
		attachmentChooseBtn.setOnClickListener(this);

		fileChooseGrid = (InfoAttachmentGridView) findViewById(R.id.imageChooseGrid);
		fileChooseAdapter = new InfoImageChooseAdapter(this);
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);
		setTitleText("写消息");
		// Both title buttons use this activity as listener and arrive in onClick as
		// title_leftBtnBack and title_rightBtnSend.
		setTitleLeftButtonBack("", R.drawable.backinfo, this);
		setTitleRightButtonRight("",R.drawable.send_right_selector, this);

		personService = new PersonService(this);

		// Created here so the list exists before any click or touch handler reads its size.
		attachmentList = new ArrayList<InfoAttachmentBean>();

		infoDb = new InformationService(this);

		infoAttachmentDb = new InfoAttachmentDb(this);

		recordBtn = (Button) findViewById(R.id.infoRecordBtn);

		recordBtn.setOnTouchListener(this);

		choosePersonImgView = (ImageView) findViewById(R.id.choosePersonImage);
		choosePersonImgView.setOnClickListener(this);

		// With infoType 4, a PersonBean passed in the intent prefills the recipient. The default
		// of 1 leaves the recipient empty, and no group id is set on this path.
		if (intent.getIntExtra("infoType", 1) == 4) {
			PersonBean infoBean = (PersonBean) intent
					.getSerializableExtra("infoBean");
			infoRecipientsText.setText(infoBean.getName());
			recipientUserIds = infoBean.getUserId();
			recipientUserNames = infoBean.getName();
		}

	}

	/**
	 * 获取EditText的内容并进行相应的处理
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.choosePersonImage: {
			Intent intent = new Intent(this, ContactPersonTreeActicity.class);
			startActivityForResult(intent, 0);
		}
			break;
		case R.id.infoAddAttachmentBtn: {
			// The first two branches open the same picker, so it opens whenever fewer than five
			// attachments are listed. At four, a pick can bring the list to five; from five on,
			// only the toast appears.
			if (0 < attachmentList.size() && attachmentList.size() < 5) {
				Intent intent = new Intent();
				intent.setClass(this, InfoAttachmentOperateActivity.class);
				intent.putExtra("operateType", 1);
				startActivityForResult(intent, 1);
			} else if (attachmentList.size() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, InfoAttachmentOperateActivity.class);
				intent.putExtra("operateType", 1);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, "不超过5个", Toast.LENGTH_SHORT).show();
			}
		}
			break;

		case R.id.title_leftBtnBack: {
			
			//返回弹出层
			int i = R.array.backBtn;
			showDialogs(i);
		}
			break;
		case R.id.title_rightBtnSend: {
			
			String infoRecipientsString =  infoRecipientsText.getText().toString();
			 
			String caoReceiverEmailAddressString = caoReceiverEmailAddress.getText().toString();
			
			String receiverEmailAddressString = receiverEmailAddress.getText().toString();
			
			String infoThemeString =  infoThemeText.getText().toString();
			
			String infoContent = infoContentText.getText().toString();
			
			// 组装参数
			requestMap = new HashMap<String, Object>();
			requestMap.put("partyId", Constants.partyId);
			requestMap.put("userId", Constants.userId);
			requestMap.put("opt", "1");  //默认为1
			// Without an account, break leaves the switch early: nothing is uploaded or sent, but
			// super.onClick below still runs.
			if (setEmailBean == null) {
				Toast.makeText(this, "请先选择邮箱账号", Toast.LENGTH_SHORT).show();
				break;
			}
			requestMap.put("setId", setEmailBean.getSetId());
			requestMap.put("title", infoThemeString);
			requestMap.put("receiverAddresses", receiverEmailAddressString);
			requestMap.put("cCAddresses", caoReceiverEmailAddressString);
			requestMap.put("content", infoContent);
			// The same path key is passed to uploadFile for each attachment.
			requestMap.put("pathKey", "innermsg_file_path");
			// 发送中提示(启动Notification)
			showNotification(R.drawable.notificationicon,
					getString(R.string.stringInfoSending),
					getString(R.string.stringInfoSending), "");

			try {
				if (attachmentList == null || attachmentList.isEmpty()) {
					doAsyncJsonAction(Constants.UrlHead
							+ "client.action.MyOutMailAction$createOutMail", requestMap);
				} else {
					// 请求上传附件
					for (int i = 0; i < attachmentList.size(); i++) {
						// Removes dots from the extension before upload, e.g. ".jpg" becomes
						// "jpg"; a value that is already bare is unchanged.
						String fileExtString = attachmentList.get(i)
								.getFileExt().replace(".", "");
						attachmentList.get(i).setFileExt(fileExtString);
					}

					// Only the first upload starts here. The callback in doUploadAction chains the
					// rest in list order.
					this.requestCount = 0;
					InfoAttachmentBean tempBean = this.attachmentList
							.get(this.requestCount);
					// 获取语音或者获取上传图片的路径
					File uploadFile = new File("".equals(tempBean.getAppPath()) ? tempBean.getLocalPath() : tempBean.getAppPath());

					// 获取InputStream
					InputStream inStream = new FileInputStream(uploadFile);

					doUploadAction(tempBean.getFileExt(), inStream,
							tempBean.getFileName());

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
			break;
		}
		// Runs after every case, including the early break for a missing account.
		super.onClick(v);

	}

	/**
	 * GridView OnItemClick listener
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the attachment viewer with the tapped bean and its index. Documents and images use
		// operateType 2 with request 2, "arm" recordings use operateType 4 with request 4, and
		// anything else uses operateType 3 with request 2.
		infoAttachmentBean = this.attachmentList.get(position);
		intent = new Intent();
		intent.setClass(this, InfoAttachmentOperateActivity.class);
		intent.putExtra("bean", infoAttachmentBean);
		intent.putExtra("fileIndex", position);
		String strFileType = infoAttachmentBean.getFileExt();
		if (strFileType.equals("jpg") || strFileType.equals("png")
				|| strFileType.equals("pdf") || strFileType.equals("xls")
				|| strFileType.equals("xlsx") || strFileType.equals("doc")
				|| strFileType.equals("docx") || strFileType.equals("txt")) {
			intent.putExtra("operateType", 2);
			this.startActivityForResult(intent, 2);

		} else if (infoAttachmentBean.getFileExt().equals("arm")) {
			intent.putExtra("operateType", 4);
			this.startActivityForResult(intent, 4);
		} else {
			intent.putExtra("operateType", 3);
			this.startActivityForResult(intent, 2);

		}
	}

	/**
	 * 附件查看返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are matched by request and result code pairs: 0/1 contact picked, 100/200
		// account chosen, 1/2 attachment added, 2 or 4 with 3 attachment deleted, and 4/4 open or
		// stop a recording.
		if (requestCode == 0 && resultCode == 1) {
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			recipientUserIds = personBean.getUserId();
			recipientGroupIds = personBean.getGroupId();
			recipientUserNames = personBean.getName();
			infoRecipientsText.setText(personBean.getName());
		}
		
		if (requestCode == 100 && resultCode == 200) {
			
			setEmailBean = (EmailSetBean) data.getSerializableExtra("bean");
			emailsetidTvEt.setText(setEmailBean.getAccountName());
			
		}
		if (requestCode == 1 && resultCode == 2) {

			InfoAttachmentBean attachmentBean = (InfoAttachmentBean) data
					.getSerializableExtra("bean");

			// The name is appended to attachments before the type check, so rejected files are
			// recorded there too.
			String localPath = attachmentBean.getFileName();

			attachments.append(localPath).append(",");

			// Only these eight bare extensions are added to the list, e.g. "jpg" is accepted while
			// ".jpg" would reach the unsupported-format toast. An empty extension is only logged.
			if (attachmentBean.getFileExt().equals("jpg")
					|| attachmentBean.getFileExt().equals("png")
					|| attachmentBean.getFileExt().equals("xls")
					|| attachmentBean.getFileExt().equals("xlsx")
					|| attachmentBean.getFileExt().equals("doc")
					|| attachmentBean.getFileExt().equals("pdf")
					|| attachmentBean.getFileExt().equals("docx")
					|| attachmentBean.getFileExt().equals("txt")) {
				attachmentList.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentList);
			} else if ("".equals(attachmentBean.getFileExt())) {
				Log.i(SM_TAG, "选择的文件格式异常");
			} else {
				Toast.makeText(this, "暂不支持该格式的文件作为附件",
						Toast.LENGTH_SHORT).show();
			}
		}

		if ((requestCode == 2 || requestCode == 4) && resultCode == 3) {
			// remove(int) removes by position; deleteIndex falls back to 0 when the extra is
			// absent.
			attachmentList.remove(data.getIntExtra("deleteIndex", 0));
			fileChooseAdapter.dataNotifyChange(attachmentList);
		}

		if (requestCode == 4 && resultCode == 4) {
			// When not playing, the recording is opened with ACTION_VIEW from SAVE_IMAGE_PATH
			// using the stored bean's intent type. If starting the activity throws, the toast is
			// shown instead.
			if (!playState) {
				Intent tempintent = new Intent();
				File file = new File(new File(Constants.SAVE_IMAGE_PATH),
						infoAttachmentBean.getFileName());
				tempintent.setAction(android.content.Intent.ACTION_VIEW);
				tempintent.setDataAndType(Uri.fromFile(file),
						infoAttachmentBean.getIntentType());
				try {
					startActivity(tempintent);
				} catch (Exception e) {
					Toast.makeText(this, "文件打开失败，缺少工具软件，请先安装指定办公软件", Toast.LENGTH_SHORT).show();
				}

			} else {
				// Otherwise the player is stopped if it is running, and playState is cleared in
				// both cases.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					playState = false;

				} else {
					playState = false;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads one attachment stream under the innermsg_file_path key. On success, the returned
	 * fileId is stored on attachmentList[requestCount], and then either the next upload starts or,
	 * after the last one, createOutMail is sent. Uploads run strictly one after another because
	 * each starts from the previous success callback.
	 */
	private void doUploadAction(String fileType, InputStream inStream,
			String name) {
		// Sets the shared static Constants.fileName to this attachment's name before each upload;
		// the name is not one of uploadFile's arguments.
		Constants.fileName = name;
		ServerAdaptor.getInstance(this).uploadFile(fileType,
				"innermsg_file_path", inStream, new ServiceSyncListener() {

					public void onSuccess(ActionResponse returnObject) {
						JSONObject jsonObject = (JSONObject) returnObject
								.getData();
						String fileId = "";
						try {
							// If the response lacks fileId, the stack trace is printed and an
							// empty fileId is stored.
							fileId = jsonObject.getString("fileId");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						OutInfoWriteActivity.this.attachmentList.get(
								OutInfoWriteActivity.this.requestCount)
								.setFileId(fileId);

						// 当所有的附件上传成功后，向服务器发送请求

						if (OutInfoWriteActivity.this.requestCount == OutInfoWriteActivity.this.attachmentList
								.size() - 1) {
							StringBuilder imgNames = new StringBuilder();
							StringBuilder imgFileId = new StringBuilder();

							// A single attachment gives "a.jpg" with no separator. Several give a
							// trailing comma after each, e.g. "a.jpg,b.png,", and fileIds is built
							// the same way.
							if (OutInfoWriteActivity.this.attachmentList
									.size() == 1) {
								for (int i = 0; i < OutInfoWriteActivity.this.attachmentList
										.size(); i++) {
									InfoAttachmentBean temp = OutInfoWriteActivity.this.attachmentList
											.get(i);
									imgNames.append(temp.getFileName());
									imgFileId.append(temp.getFileId());
								}

							} else {
								for (int i = 0; i < OutInfoWriteActivity.this.attachmentList
										.size(); i++) {
									InfoAttachmentBean temp = OutInfoWriteActivity.this.attachmentList
											.get(i);
									imgNames.append(temp.getFileName() + ",");
									imgFileId.append(temp.getFileId() + ",");
								}
							}

							OutInfoWriteActivity.this.requestMap.put(
									"fileNames", imgNames.toString());
							OutInfoWriteActivity.this.requestMap.put("fileIds",
									imgFileId.toString());

							// 发送请求创建外部邮件

							OutInfoWriteActivity.this
									.doAsyncJsonAction(
											Constants.UrlHead
													+ "client.action.MyOutMailAction$createOutMail",
											OutInfoWriteActivity.this.requestMap);

						} else {

							// 如果没有上传完毕所有附件

							OutInfoWriteActivity.this.requestCount += 1;

							try {
								InfoAttachmentBean temp = OutInfoWriteActivity.this.attachmentList
										.get(OutInfoWriteActivity.this.requestCount);

								// 获取语音或者获取上传图片的路径
								File uploadFile = new File(
										"".equals(temp.getAppPath()) ? temp.getLocalPath() : temp.getAppPath());

								// 获取InputStream
								InputStream inStream = new FileInputStream(
										uploadFile);

								OutInfoWriteActivity.this.doUploadAction(temp
										.getFileExt(), inStream, temp
										.getFileName());

							} catch (FileNotFoundException e) {
								// A missing later file ends the chain here, and createOutMail is
								// not sent.
								e.printStackTrace();
							}
						}

						super.onSuccess(returnObject);
					}

					// Nothing beyond the listener's default error handling happens here: no retry
					// and no further upload or create request.
					public void onError(ActionResponse returnObject) {
						super.onError(returnObject);
					}
				});
	}

	/**
	 * Posts the request and forwards the outcome to handler as what 0 or 1. The notification is
	 * then replaced with a success or error one carrying the server message.
	 */
	private void doAsyncJsonAction(String url,
			HashMap<String, Object> requestMap) {
		try {

			ServerAdaptor.getInstance(this).doAction(
					1, url, requestMap,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = returnObject;
							handler.sendMessage(msg);
							// 通知栏显示
							showNotification(
									R.drawable.icon_notification_success_bar,
									returnObject.getMessage(), returnObject
											.getMessage(), "");
						}

						@Override
						public void onError(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = returnObject;
							handler.sendMessage(msg);
							showNotification(
									R.drawable.icon_notification_error,
									returnObject.getMessage(), returnObject
											.getMessage(), "");
						}
					});
		} catch (Exception e) {
			// An exception while starting the request only prints, so handler gets no message and
			// the sending notification is not replaced.
			e.printStackTrace();
		}
	}

	/**
	 * 录音相关控件添加点击屏幕事件 消息中添加音频数据
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing the record button starts a recording and releasing it stops one. Returning
		// false leaves other touch handling in place.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			// Applies the same five-item limit as the attachment button.
			if (0 < attachmentList.size() && attachmentList.size() < 5) {
				if (RECODE_STATE != RECORD_ING) {
					// The file name is built from the current time with ".arm" appended, and the
					// file lives under SAVE_IMAGE_PATH.
					recordPath = DateFormat.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".arm";
					audioRecorder = new AudioRecorder(recordPath);
					// The state is set before the timing thread starts, so its loop sees
					// RECORD_ING from the first check.
					RECODE_STATE = RECORD_ING;

					// 显示对话框
					showVoiceDialog();

					try {
						audioRecorder.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					recordThread = new Thread(ImgThread);
					recordThread.start();
				}
			} else if (attachmentList.size() == 0) {
				if (RECODE_STATE != RECORD_ING) {
					recordPath = DateFormat.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".arm";
					audioRecorder = new AudioRecorder(recordPath);
					RECODE_STATE = RECORD_ING;

					// 显示对话框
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

		}
			break;

		case MotionEvent.ACTION_UP:
			// 提示框的消失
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

				// E.g. a release after three 200 ms ticks gives about 0.6, which is below 1: the
				// warning shows, the state returns to RECORD_NO and nothing is added.
				if (recodeTime < MIX_TIME) {
					// 显示时间太短的提示
					showWarnToast();
					RECODE_STATE = RECORD_NO;

				} else {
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
		// The directory and name are joined without a separator. The size is read from the file
		// after the recorder has stopped.
		File file = new File(Constants.SAVE_IMAGE_PATH
				+ recordPath);
		InfoAttachmentBean infoAttachmentBean = new InfoAttachmentBean();
		infoAttachmentBean.setAppPath(Constants.SAVE_IMAGE_PATH
				+ recordPath);
		// An empty localPath with appPath set makes the upload read the recording from appPath.
		infoAttachmentBean.setLocalPath("");
		infoAttachmentBean.setFileSize(file.length() + "");
		infoAttachmentBean.setFileName(recordPath);
		// "arm" is the extension onItemClick routes to the recording branch.
		infoAttachmentBean.setFileExt("arm");

		attachmentList.add(infoAttachmentBean);

		fileChooseAdapter.dataNotifyChange(attachmentList);
	}

	private Thread recordThread;

	private Handler handler;

	private String recordPath;

	/**
	 * Timing loop run on a new thread for each press. It measures duration, samples the recorder's
	 * amplitude and enforces MAX_TIME.
	 */
	private Runnable ImgThread = new Runnable() {

		// Created when the activity instance is built on the main thread, so its messages are
		// handled on the main thread. what 0 stops on timeout in the same way as ACTION_UP; what 1
		// refreshes the dialog image.
		private Handler imgHandle = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {

					// The loop can post several 0 messages before the state changes, so only the
					// first one handled does anything.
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

						if (recodeTime < MIX_TIME) {
							// 显示时间太短的提示
							showWarnToast();
							RECODE_STATE = RECORD_NO;
						} else {
							addRecordAttachment();
						}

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
			// Reset at the start of each recording so durations do not accumulate.
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						// About 300 ticks of 200 ms bring the total to the 60-second limit.
						recodeTime += 0.2;
						// The state is checked again after sleeping because a release during the
						// sleep may already have stopped the recorder.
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

	private void setDialogImage() {
	}

	/**
	 * 录音的时候显示的对话框
	 */
	void showVoiceDialog() {
		// Full-screen dialog without a title, shown while the button is held. Both stop paths
		// dismiss it through the dialog field.
		dialog = new Dialog(OutInfoWriteActivity.this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();
	}

	/*
	 * 显示Toast
	 */
	void showWarnToast() {

		// Centered toast with a custom vertical layout holding an image and white text.
		Toast toast = new Toast(OutInfoWriteActivity.this);
		LinearLayout linearLayout = new LinearLayout(OutInfoWriteActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView
		ImageView imageView = new ImageView(OutInfoWriteActivity.this);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(OutInfoWriteActivity.this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);

		// 将ImageView和ToastView合并到Layout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);// 内容居中
		toast.setView(linearLayout);// 添加布局
		toast.setGravity(Gravity.CENTER, 0, 0);// 设置Toast显示的位置，居中、最后两个参数为微调偏移量
		toast.show();
	}

	void scanOldFile() {

		// Deletes the fixed file my/voice.amr under external storage if it exists.
		File voiceFile = new File(Environment.getExternalStorageDirectory(),
				"my/voice.amr");
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
	}

	// 点击弹出选项
	public void showDialogs(int i) {
		// Item 0 of the array resource saves a draft and closes, and item 1 closes without saving;
		// any other item does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(OutInfoWriteActivity.this);
		builder.setItems(i, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {

					// 保存草稿
					insertDrainfo();
				} else if (which == 1) {
					OutInfoWriteActivity.this.finish();

				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Stores the current subject, body and recipient locally with flag "2" as a draft. Attachments
	 * go to the attachment table first, and the comma-joined names from attachments become the
	 * local file name; then the screen closes.
	 */
	private void insertDrainfo(){

			InformationBean infoBean = new InformationBean();

			String attachmentIds = "";

			String infoThemeString = infoThemeText.getText().toString();

			String infoContent = infoContentText.getText().toString();

			if (attachmentList != null && !attachmentList.isEmpty()) {
				attachmentIds = infoAttachmentDb
						.saveInfoAttachment(attachmentList);
				Log.i("", "关联附件表的主键为：" + attachmentIds);

				infoBean.setHasAttachment("1");
			}

			List<InformationBean> infoList = new ArrayList<InformationBean>();

			String strRecipients = infoRecipientsText.getText().toString();

			infoBean.setTitle(infoThemeString);

			infoBean.setReceivedUserId(recipientUserIds); // 收件人userIds

			infoBean.setContent(infoContent);

			infoBean.setReceivedUser(strRecipients);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			infoBean.setReceivedTime(sdf.format(new Date()));

			// This later call replaces the recipientUserIds set above, so the draft stores the
			// logged-in user's id.
			infoBean.setReceivedUserId(Constants.userId);

			infoBean.setReceivedUser(infoRecipientsText.getText().toString());

			infoBean.setLocalFileName(attachments.toString());

			infoBean.setFlag("2");

			infoBean.setAttachmentIds(attachmentIds);

			infoList.add(infoBean);

			infoDb.saveInfo(infoList);
			
			
			// 关闭界面
			OutInfoWriteActivity.this.finish();

			// The toast is shown after finish is called; it is still displayed because the toast
			// is independent of this screen's window.
			Toast.makeText(this, "保存草稿成功", Toast.LENGTH_SHORT).show();
			
	
	}
	
	/**
	 * 点击手机自身的返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. It opens the back menu and consumes the key. Other keys go
		// to super.
		if (keyCode == 4) {
			
				int i = R.array.backBtn;
				showDialogs(i);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Lets the user forward a received mail. The original mail comes from the intent extra "infoBean";
 * it fills the subject, a quoted body and the original attachments. Attachments picked or recorded
 * here go into addAttachmentList, the originals stay in beforeAttachmentList, and attachmentList
 * backs the grid shown to the user. On send, new attachments are uploaded one after another, with
 * requestCount as the position. After that the mail is posted with every file id, and handler
 * either saves a local copy and closes or shows the back dialog. The back key and the title back
 * button offer to save a draft or to leave.
 */
package com.welvatra.hx.outinfomation.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.welvatra.hx.attachment.json.AttachmentJsonUtil;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.AudioRecorder;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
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

/**
 * 转发邮件
 */
public class OutInfoTransformActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * Tag used by every Log call in this activity.
	 */
	private static final String SM_TAG = "InfoTransformActivity";
	private ImageView choosePersonImgView;// 选择人
	private EditText infoRecipientsText;// 收件人
	private EditText infoThemeText;// 标题
	private EditText infoContentText;// 内容
	// 收件人邮箱地址
	private EditText receiverEmailAddress;
	// 抄送人邮箱地址
	private EditText caoReceiverEmailAddress;
	private EditText infoSendersText;// 发送者
	/**
	 * Filled from the person returned by the contact screen (request code 0).
	 */
	private String recipientUserIds;
	private String recipientGroupIds;
	private Button attachmentChooseBtn;
	private PersonBean personBean;
	private InformationService infoDb;
	private PersonService personService;// 通讯录
	private Button m_recordButton;// 录音按钮
	private LinearLayout detailsView;// 详情信息布局
	private TextView infosenderTv;
	private TextView infosenderEt;

	/**
	 * Holds the launching intent at first; onItemClick later replaces it with the intent for the
	 * attachment viewer.
	 */
	private Intent intent;
	/**
	 * Last tapped attachment; its app path is played when request 4 returns result 4.
	 */
	private InfoAttachmentBean infoAttachmentBean;// 附件信息
	private InfoAttachmentGridView fileChooseGrid;// 选择文件列表
	private InfoImageChooseAdapter fileChooseAdapter;// 选择文件列表适配器
	private InfoAttachmentDb infoAttachmentDb;// 文件信息管理类
	

	/**
	 * Its text becomes the draft's local file name in insertDrainfo.
	 */
	private StringBuffer attachments; // 附件名称

	/**
	 * Static, so every instance shares it; the touch handler and ImgThread both read it to decide
	 * whether recording is running, using the three values below.
	 */
	private static int RECODE_STATE = 0;// 录音的状态
	// 录音
	private static float recodeTime = 0.0f;// 录音的时间
	private static double voiceValue = 0.0;// 麦克风获取的音量值
	private static int RECORD_NO = 0;// 不在录音
	private static int RECORD_ING = 1;// 正在录音
	private static int RECODE_ED = 2;// 完成录音

	private Thread recordThread;// 录音的线程
	/**
	 * Recordings shorter than this many seconds are dropped with a warning toast.
	 */
	private static int MIX_TIME = 1;// 录音时间太短时
	/**
	 * When recodeTime reaches this value, ImgThread asks imgHandle to stop the recording; the 0
	 * check turns the limit off.
	 */
	private static int MAX_TIME = 60;// 最长录制时间，单位秒，0为无时间限制

	/**
	 * Static toggle: a tap on an audio attachment starts playback when false and stops it when
	 * true.
	 */
	private static boolean playState = false;// 播放状态
	private MediaPlayer mediaPlayer;
	
	/**
	 * Created in onCreate; takes 0 for sent, 1 for failed, 10 for body text and ids above 99 for
	 * image views.
	 */
	private Handler handler;

	private Dialog dialog;
	private ImageView dialog_img;// 录制音频提示图片

	/**
	 * Bare file name in the pattern yyyyMMdd_hhmmss.arm; the attachment bean prefixes it with
	 * SAVE_IMAGE_PATH.
	 */
	private String recordPath;
	private String opt;// 邮件的操作类型

	private AudioRecorder audioRecorder;

	// 批量的使用
	private int requestCount = 0;
	/**
	 * Everything shown in the grid, original and new; the limit of 5 attachments is checked
	 * against its size.
	 */
	private List<InfoAttachmentBean> attachmentList;

	/**
	 * Used by the body image getter to size images.
	 */
	private double width;// 界面实际的宽度
	private double height;// 界面实际的高度
	private List<InfoAttachmentBean> beforeAttachmentList; // 获取之前已添加附件集合
	private List<InfoAttachmentBean> addAttachmentList; // 新添加附件集合

	private ProgressDialog pd;

	/**
	 * Built fresh on each send; the upload callback adds file names and ids to it, and the success
	 * handler reads title, content, userIds and groupIds back from it.
	 */
	private HashMap<String, Object> requestMap;
	

	/**
	 * Builds the views first, because the handler callbacks read fields that initViews sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(SM_TAG, "in onCreate method");
		attachments = new StringBuffer();
		initViews();

		// The callback runs on the thread that created the handler, so list saving and dialogs
		// stay on the UI thread whatever thread the server listener uses.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// Sent. Each loop pass passes the whole list to saveInfoAttachment and keeps the
				// id string returned last; an empty list leaves the ids "". A local copy is then
				// saved with flag "1" and the screen closes.
				if (msg.what == 0) {
					String addAttachmentIds = "";
					for (int i = 0; i < addAttachmentList.size(); i++) {
						addAttachmentIds = infoAttachmentDb
								.saveInfoAttachment(addAttachmentList);
					}
					String attachmentIds = "";
					for (int i = 0; i < beforeAttachmentList.size(); i++) {
						attachmentIds = infoAttachmentDb
								.saveInfoAttachment(beforeAttachmentList);
					}
					List<InformationBean> infoList = new ArrayList<InformationBean>();
					InformationBean bean = new InformationBean();
					bean.setAttachment("");
					bean.setLocalFileName("");
					bean.setTitle((String) requestMap.get("title"));
					bean.setContent((String) requestMap.get("content"));
					bean.setReceivedUserId((String) requestMap.get("userIds"));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Local send time, for example in the form yyyy-MM-dd HH:mm:ss.
					bean.setReceivedTime(sdf.format(new Date()));
					bean.setSendUser(Constants.loginName);
					bean.setReceivedUser(infoRecipientsText.getText()
							.toString());
					bean.setGroupId((String) requestMap.get("groupIds"));
					bean.setFlag("1");
					// New attachment ids come first, then the original ones; the mail is marked as
					// having attachments only when the joined string is not empty.
					bean.setAttachmentIds(addAttachmentIds + attachmentIds);
					if (!"".equals(addAttachmentIds + attachmentIds)) {
						bean.setHasAttachment("1");
					}
					infoList.add(bean);
					infoDb.saveInfo(infoList);
					finish();
				}
				// On failure the same back dialog opens, so the user can still save a draft or
				// leave.
				if (msg.what == 1) {
					// 发送失败，弹出对话框
					int resourcesItemId = R.array.backBtn;
					showDialogs(resourcesItemId);

				}
				// Message 10 came from thread t, which is no longer started: it carried no text
				// and wiped the body.
				if (msg.what == 10) {
					CharSequence cs = (CharSequence) msg.obj;
					infoContentText.setText(cs);
				}
				// 当下载图片（消息主键）
				if (msg.what > 99) {
					// Ids above 99 address ImageViews inside detailsView; the drawable is loaded
					// from the file field only when that field is set, and any exception is just
					// printed.
					try {
						ImageView image = (ImageView) detailsView
								.findViewById(msg.what);
						if (image != null) {
							if (file != null) {
								Drawable drawable = Drawable
										.createFromPath(file.getPath());
								image.setImageDrawable(drawable);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
	}

	/**
	 * Reads the mail being forwarded and the operation type, inflates the write layout into
	 * mainView, and prefills the subject, body and attachment grid.
	 */
	private void initViews() {
		intent = getIntent();
		// The title, date, sender, content, files and setId used below and on send all come from
		// this bean.
		infoBean = (EmailListListInfoBean) intent.getSerializableExtra("infoBean");
		// 邮件的操作类型
		opt = intent.getStringExtra("opt");
		View writeInfoView = getLayoutInflater().inflate(
				R.layout.out_info_write, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The layout fills mainView in both directions.
		mainView.addView(writeInfoView, params);
		// 附件集合
		attachmentList = new ArrayList<InfoAttachmentBean>();
		// 添加的附件集合
		addAttachmentList = new ArrayList<InfoAttachmentBean>();
		// 之前的附件集合
		beforeAttachmentList = new ArrayList<InfoAttachmentBean>();

		// 收件人邮箱地址
		receiverEmailAddress = (EditText) findViewById(R.id.receiveremailaddress);
		// 抄送人邮箱地址
		caoReceiverEmailAddress = (EditText) findViewById(R.id.caoreceiveremailaddress);

		infoAttachmentDb = new InfoAttachmentDb(this);

		// Attachments of the forwarded mail come from its "files" list. A copy is kept in
		// beforeAttachmentList so they stay apart from ones added here.
		try {
			// If the files text is not a valid JSON array, the exception is printed and
			// attachmentList stays the empty list created above.
			attachmentList = AttachmentJsonUtil.getInfoAttachList(new JSONArray(infoBean.getFiles()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same bean objects are now in both lists, so a later remove(bean) finds them in
		// either one.
		beforeAttachmentList.addAll(attachmentList);

		infoRecipientsText = (EditText) findViewById(R.id.infoRecipientsText);
		infoThemeText = (EditText) findViewById(R.id.infoThemeText);
		infoThemeText.requestFocus();
		infosenderTv = (TextView) findViewById(R.id.infosenderTv);
		infosenderTv.setText("发件人：");
		infosenderEt = (TextView) findViewById(R.id.infosenderEt);
		// Shows the saved login name, or the given default when none is stored.
		infosenderEt.setText(sp.getString("loginName", "wu"));
		infoContentText = (EditText) findViewById(R.id.infoContentText);
		// 邮件的主题
		StringBuilder sb = new StringBuilder();
		// The subject gets a forward prefix before the original title.
		infoThemeText.setText("转发:" + infoBean.getTitle());
		// 转发的内容
		sb.append(getString(R.string.stringReplyFrontContent));
		// The body is: front text, mail date, a space, sender name, after text, the original
		// content and a newline.
		sb.append(infoBean.getMailDate());
		sb.append(" ");
		sb.append(infoBean.getSenderName());
		sb.append(getString(R.string.stringReplyAfterContent));
		sb.append(infoBean.getContent());
		sb.append("\n");
		// 写入
		infoContentText.setText(sb.toString());

		attachmentChooseBtn = (Button) findViewById(R.id.infoAddAttachmentBtn);
		attachmentChooseBtn.setOnClickListener(this);

		fileChooseGrid = (InfoAttachmentGridView) findViewById(R.id.imageChooseGrid);
		fileChooseAdapter = new InfoImageChooseAdapter(this);
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);
		// The adapter gets the same list object; later changes pass this list to dataNotifyChange.
		fileChooseAdapter.set_infoAttachList(attachmentList);

		// 标题
		setTitleText("写消息");
		// 返回图标
		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		// 发送信息
		setTitleRightButtonRight("", R.drawable.send_right_selector, this);

		// 通讯录服务
		personService = new PersonService(this);
		// 信息服务
		infoDb = new InformationService(this);
		infoAttachmentDb = new InfoAttachmentDb(this);
		// 录音按钮
		m_recordButton = (Button) findViewById(R.id.infoRecordBtn);

		// Pressing the record button starts a recording and releasing it stops one; see onTouch.
		m_recordButton.setOnTouchListener(this);
		// 选择联系人按钮 ，图片样式
		choosePersonImgView = (ImageView) findViewById(R.id.choosePersonImage);
		choosePersonImgView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// After the switch, every click is also passed to the base activity's onClick.
		switch (v.getId()) {
		case R.id.choosePersonImage:// 选择收信人
			Intent intent = new Intent(this, ContactPersonTreeActicity.class);
			// The result arrives as request 0 with result 1 and sets the recipient.
			startActivityForResult(intent, 0);// 请求码 0
			break;
		case R.id.infoAddAttachmentBtn: {
			// 附件数量不超过5个
			if (attachmentList.size() < 5) {
				// The limit of 5 counts original, picked and recorded attachments together.
				Intent attachmentIntent = new Intent();
				attachmentIntent.setClass(this, InfoAttachmentOperateActivity.class);
				// operateType 1 opens the picker; the chosen file comes back as request 1 with
				// result 2.
				attachmentIntent.putExtra("operateType", 1);
				startActivityForResult(attachmentIntent, 1);
			} else {
				Toast.makeText(this, "不超过5个", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Send. The request map carries party, user, operation type, the original mail's setId,
		// subject, recipient and copy addresses, and the body.
		case R.id.title_rightBtnSend:
			String infoThemeString = infoThemeText.getText().toString();
			String infoContentString = infoContentText.getText().toString();
			// 收件人、抄送人地址
			String caoReceiverEmailAddressString = caoReceiverEmailAddress
					.getText().toString();
			String receiverEmailAddressString = receiverEmailAddress.getText()
					.toString();
			requestMap = new HashMap<String, Object>();
			requestMap.put("partyId", Constants.partyId);
			requestMap.put("userId", Constants.userId);
			requestMap.put("opt",  opt);
			// 邮件的Id
			requestMap.put("setId", infoBean.getSetId());
			requestMap.put("title", infoThemeString);
			requestMap.put("receiverAddresses", receiverEmailAddressString);// 收件人地址,分隔符,
			requestMap.put("cCAddresses", caoReceiverEmailAddressString);// 抄送人地址,分隔符,
			// 所写内容（含转发的原文）
			requestMap.put("content", infoContentString);
			// The same folder key is passed to uploadFile in doUploadAction.
			requestMap.put("pathKey", "innermsg_file_path");
			showNotification(R.drawable.notificationicon,
					getString(R.string.stringInfoSending),
					getString(R.string.stringInfoSending), "");
			try {
				// 发消息
				if (addAttachmentList != null && !addAttachmentList.isEmpty()) {
					// With new attachments, only index 0 is uploaded here; each later one starts
					// from the upload success callback, and the mail is posted after the last one.
					requestCount = 0;
					InfoAttachmentBean bean = addAttachmentList
							.get(requestCount);
					for (int i = 0; i < addAttachmentList.size(); i++) {
						infoAttachmentDb.judgeAttachmentExit(bean
								.getLocalPath());
						"".equals(addAttachmentList.get(0));
					}
					// Uses the app path, or the local path when the app path is empty; recordings
					// set an app path and an empty local path.
					File file = new File("".equals(bean.getAppPath()) ? bean.getLocalPath() : bean.getAppPath());
					// If the file is missing, the exception is printed and nothing is posted,
					// although the sending notification is already shown.
					InputStream inStream = new FileInputStream(file);
					doUploadAction(bean.getFileExt(), inStream,
							bean.getFileName());
				} else {
					// 没有新附件时，只带原邮件的附件
					StringBuilder imgNames = new StringBuilder();
					// With no new attachments only the originals are sent. Every name and id ends
					// with a comma, so a.jpg with id 7 and b.pdf with id 9 give "a.jpg,b.pdf," and
					// "7,9,"; no originals give "".
					StringBuilder imgFileId = new StringBuilder();
					for (InfoAttachmentBean bean : beforeAttachmentList) {
						imgNames.append(bean.getFileName() + ",");
						imgFileId.append(bean.getFileId() + ",");
					}
					requestMap.put("orignalName", imgNames.toString());
					requestMap.put("fileIds", imgFileId.toString());
					doAsyncJsonAction(Constants.UrlHead
							+ "client.action.MyOutMailAction$createOutMail", requestMap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.title_leftBtnBack:
			// 取消，返回，保存草稿对话框
			int resourcesItemId = R.array.backBtn;
			showDialogs(resourcesItemId);
			break;

		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes attachmentList, the list the grid shows.
		InfoAttachmentBean bean = attachmentList.get(position);
		infoAttachmentBean = attachmentList.get(position);
		intent = new Intent();
		intent.setClass(this, InfoAttachmentOperateActivity.class);
		intent.putExtra("bean", bean);
		intent.putExtra("fileIndex", position);
		// The local copy is looked up by file name in SAVE_IMAGE_PATH; if it is missing,
		// downloadFile fetches it and then opens or plays it.
		File file = new File(new File(Constants.SAVE_IMAGE_PATH),
				bean.getFileName());
		if (!file.exists()) {// 如果还没有下载,则下载文件
			downloadFile(bean);
		} else {
			try {
				// "arm" recordings toggle playback. The completion listener releases the player
				// and clears playState, so the next tap starts playback again.
				if ("arm".equals(bean.getFileExt())) {
					if (!playState) {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(Constants.SAVE_IMAGE_PATH
								+ bean.getFileName());
						mediaPlayer.prepare();
						mediaPlayer.start();
						playState = true;
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
										if (playState) {
											playState = false;
										}

									}
								});
					} else {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.release();
							playState = false;
						} else {
							playState = false;
						}
					}
				} else {
					// These types open in the attachment screen with operateType 2; that screen
					// can return result 3 to delete the file.
					if (bean.getFileExt().equals("jpg")
							|| bean.getFileExt().equals("png")
							|| bean.getFileExt().equals("pdf")
							|| bean.getFileExt().equals("xls")
							|| bean.getFileExt().equals("xlsx")
							|| bean.getFileExt().equals("doc")
							|| bean.getFileExt().equals("ppt")) {
						intent.putExtra("operateType", 2);
						startActivityForResult(intent, 2);
					} else {
						// Any other type goes to whatever viewer handles the bean's intent type;
						// failure shows the missing software message below.
						Intent intent4 = new Intent();
						// 没有可处理的应用时抛出 ActivityNotFoundException
						intent4.setAction(Intent.ACTION_VIEW);
						intent4.setDataAndType(Uri.fromFile(file),
								bean.getIntentType());
						startActivity(intent4);

					}
				}
			} catch (Exception e) {
				Log.e(SM_TAG, "查看信息详情异常：" + e.getMessage());
				MAMessage
						.ShowMessage(this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择人，返回人
		if (requestCode == 0 && resultCode == 1) {
			// 获取人
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			// Only the first id, group and name are kept, so a new pick replaces the earlier
			// recipient.
			recipientUserIds = personBean.getUserId();
			recipientGroupIds = personBean.getGroupId();
			infoRecipientsText.setText(personBean.getName());
		}
		// A picked file is accepted only with extension jpg, png, xls, xlsx, doc or pdf; an empty
		// extension is only logged and any other gets a toast.
		if (requestCode == 1 && resultCode == 2) {
			InfoAttachmentBean attachmentBean = (InfoAttachmentBean) data
					.getSerializableExtra("bean");
			if (attachmentBean.getFileExt().equals("jpg")
					|| attachmentBean.getFileExt().equals("png")
					|| attachmentBean.getFileExt().equals("xls")
					|| attachmentBean.getFileExt().equals("xlsx")
					|| attachmentBean.getFileExt().equals("doc")
					|| attachmentBean.getFileExt().equals("pdf")) {
				attachmentList.add(attachmentBean);
				addAttachmentList.add((InfoAttachmentBean) data
						.getSerializableExtra("bean"));
				fileChooseAdapter.dataNotifyChange(attachmentList);
			} else if ("".equals(attachmentBean.getFileExt())) {
				Log.i(SM_TAG, "选择的文件格式异常");
			} else {
				Toast.makeText(OutInfoTransformActivity.this,
						"暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();

			}
		}
		// Delete result. The bean at "deleteIndex" (0 if absent) is removed from addAttachmentList
		// when its app path is not empty, otherwise from beforeAttachmentList, and then from the
		// grid list.
		if ((requestCode == 2 || requestCode == 4) && resultCode == 3) {
			InfoAttachmentBean bean = attachmentList.get(data.getIntExtra(
					"deleteIndex", 0));
			if (!"".equals(bean.getAppPath())) {
				addAttachmentList.remove(bean);
			} else {
				beforeAttachmentList.remove(bean);
			}
			fileChooseAdapter.dataNotifyChange(attachmentList);
			attachmentList.remove(data.getIntExtra("deleteIndex", 0));
		}
		// Audio result from request 4: plays the remembered bean's app path, with the same start
		// and stop toggle as in onItemClick.
		if (requestCode == 4 && resultCode == 4) {// 音频播放
			if (!playState) {
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(infoAttachmentBean.getAppPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					playState = true;
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									if (playState) {
										playState = false;
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					playState = false;
				} else {
					playState = false;
				}
			}
		}
		// The base activity also sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @param fileType
	 *            文件类型，例如jpg
	 * @param inStream
	 *            文件流
	 * @param name
	 *            文件名
	 */
	private void doUploadAction(final String fileType, InputStream inStream,
			String name) {
		// The name is stored in the shared Constants.fileName before the upload starts.
		Constants.fileName = name;
		ServerAdaptor.getInstance(this).uploadFile(fileType,
				"innermsg_file_path", inStream,
				new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						JSONObject jsonObject = (JSONObject) returnObject
								.getData();
						String fileId = "";
						try {
							fileId = jsonObject.getString("fileId");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The returned id is stored on the bean being uploaded; if the response
						// has no "fileId", the id stays "".
						addAttachmentList.get(requestCount).setFileId(fileId);
						// Last upload done. Names and ids list the new attachments first, then the
						// originals, each followed by a comma; one new x.jpg with id 5 and one
						// original y.pdf with id 8 give "x.jpg,y.pdf," and "5,8,".
						if (requestCount == addAttachmentList.size() - 1) {
							StringBuilder imgNames = new StringBuilder();
							StringBuilder imgFileId = new StringBuilder();
							for (int i = 0; i < addAttachmentList.size(); i++) {
								InfoAttachmentBean bean = addAttachmentList
										.get(i);
								imgNames.append(bean.getFileName() + ",");
								imgFileId.append(bean.getFileId() + ",");
							}
							for (int j = 0; j < beforeAttachmentList.size(); j++) {
								InfoAttachmentBean bean = beforeAttachmentList
										.get(j);
								imgNames.append(bean.getFileName() + ",");
								imgFileId.append(bean.getFileId() + ",");
							}

							requestMap.put("orignalName", imgNames.toString());
							requestMap.put("fileIds", imgFileId.toString());
							doAsyncJsonAction(Constants.UrlHead
									+ "client.action.MyOutMailAction$createOutMail", requestMap);

						} else {
							// Not the last one yet: move to the next index and upload it. Uploads
							// run strictly in sequence, so requestCount must not change elsewhere
							// while a send is running.
							requestCount++;
							try {
								InfoAttachmentBean bean = addAttachmentList
										.get(requestCount);
								File file = new File("".equals(bean.getAppPath()) ? bean.getLocalPath() : bean.getAppPath());
								InputStream inStream = new FileInputStream(file);
								doUploadAction(bean.getFileExt(), inStream,
										bean.getFileName());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						super.onSuccess(returnObject);
					}

					// On error only the base listener runs; the chain stops and the mail is not
					// posted.
					@Override
					public void onError(ActionResponse returnObject) {

						super.onError(returnObject);
					}

				});
	}

	/**
	 * Posts the map to the given action, with 1 as the first argument, and passes each result to
	 * handler as message 0 or 1; a notification shows the server's message.
	 */
	private void doAsyncJsonAction(String method,
			HashMap<String, Object> requestMap) {
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, requestMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							// 发送成功，返回界面
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = returnObject;
							handler.sendMessage(msg);
							showNotification(
									R.drawable.icon_notification_success_bar,
									returnObject.getMessage(),
									returnObject.getMessage(), "");
						}

						@Override
						public void onError(ActionResponse returnObject) {
							// 失败，弹出对话框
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
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 附件数量不超过5个
			if (attachmentList.size() < 5) {
				// A new press is ignored while recording is running; after a finished or dropped
				// recording the state is no longer RECORD_ING, so a new one can start.
				if (RECODE_STATE != RECORD_ING) {
					// hh is the 12-hour clock, so names repeat every 12 hours within the same day
					// and second.
					recordPath = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".arm" ;
					audioRecorder = new AudioRecorder(recordPath);

					// The state is set before the thread starts, so ImgThread's loop sees
					// RECORD_ING from its first check.
					RECODE_STATE = RECORD_ING;
					showVoiceDialog();
					try {
						// 开始录制
						audioRecorder.start();

					} catch (IOException e) {
						e.printStackTrace();
					}
					// The thread counts time and samples volume until the state leaves RECORD_ING.
					recordThread = new Thread(ImgThread);
					recordThread.start();
				}
			}else {
				Toast.makeText(OutInfoTransformActivity.this,
						"不超过5个", Toast.LENGTH_SHORT).show();
			}

			break;
		case MotionEvent.ACTION_UP:
			// Setting RECODE_ED first ends ImgThread's loop; the dialog exists because
			// showVoiceDialog ran on the matching ACTION_DOWN.
			if (RECODE_STATE == RECORD_ING) {
				// 停止录音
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
				// A press shorter than MIX_TIME, for example released after 0.6 s, is dropped and
				// the state goes back to RECORD_NO; otherwise the file is added as an attachment.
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
		// Used by both the release path and the time limit path. file.length() is 0 if the
		// recorder wrote nothing at this path.
		File file = new File(Constants.SAVE_IMAGE_PATH
				+ recordPath);
		InfoAttachmentBean bean = new InfoAttachmentBean();
		//发的声音类型
		bean.setAppPath(Constants.SAVE_IMAGE_PATH + recordPath);
		// An empty local path with a set app path makes send upload from the app path and makes
		// delete remove the bean from addAttachmentList.
		bean.setLocalPath("");
		bean.setFileSize(file.length() + "");
		bean.setFileName(recordPath);
		bean.setFileExt("arm");
		attachmentList.add(bean);
		addAttachmentList.add(bean);
		fileChooseAdapter.dataNotifyChange(attachmentList);
	}

	/**
	 * Full-screen dialog without a title, shown while recording; ACTION_UP and the time limit
	 * dismiss it.
	 */
	void showVoiceDialog() {
		dialog = new Dialog(OutInfoTransformActivity.this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);// 添加音量图片控制
		dialog.show();
	}

	void showWarnToast() {
		// 录音太短提示
		Toast toast = new Toast(OutInfoTransformActivity.this);
		// Custom centered toast: an icon over white text, shown when a recording is too short.
		LinearLayout linearLayout = new LinearLayout(OutInfoTransformActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView
		ImageView imageView = new ImageView(OutInfoTransformActivity.this);
		imageView.setImageResource(R.drawable.voice_to_short);// 录音太短则提示Toast

		// 定义一个TextView
		TextView mTv = new TextView(OutInfoTransformActivity.this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);

		// 将ImageView和ToastView合并到Layout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);

		// 将LinearLayout和Toast合并
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * imgHandle is created with this field, on the thread that builds the activity, so both
	 * messages run on that thread. Message 0 stops at the time limit and message 1 refreshes the
	 * volume image.
	 */
	private Runnable ImgThread = new Runnable() {

		Handler imgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Same stop steps as ACTION_UP, but with a 1.0 second literal instead of MIX_TIME.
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

		@Override
		public void run() {
			// Each pass sleeps 200 ms and adds 0.2 s, so the 60 s limit is reached after about 300
			// passes.
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				// Once the limit is reached, the loop keeps posting 0 without sleeping until the
				// handler moves the state off RECORD_ING.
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

	private void setDialogImage() {
	}

	/**
	 * Downloads an attachment into SAVE_IMAGE_PATH under its file name, then plays it if it is
	 * "arm" audio or opens it in a viewer.
	 */
	public void downloadFile(InfoAttachmentBean fileBean) {
		if (getSDcard() == null) {
			MAMessage.ShowMessage(this, R.string.prompt_message,
					R.string.please_check_sd);
		} else {
			// The name is checked before it is used in a path, so a name such as "../x" cannot
			// write outside the save folder.
			if (!isInsideSaveDir(fileBean.getFileName())) {
				Log.i(SM_TAG, "附件名称异常：" + fileBean.getFileName());
				MAMessage.ShowMessage(this, R.string.download_file_faile,
						"不支持的格式");
				return;
			}
			// The progress dialog can be cancelled; both listener callbacks dismiss it when it is
			// still showing.
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);

			// 附件路径
			String filePath = Constants.SAVE_IMAGE_PATH
					+ fileBean.getFileName();
			// 下载附件
			AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
			download.setFileUrl(fileBean.getFileUrl());
			download.setFilePath(filePath);
			download.setListener(new ServiceSyncListener() {

				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(SM_TAG, "error" + returnObject.getMessage());
					MAMessage.ShowMessage(OutInfoTransformActivity.this,
							R.string.download_file_faile, returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}

				@Override
				public void onSuccess(ActionResponse returnObject) {
					Log.i(SM_TAG, "success" + returnObject.getMessage());
					if (returnObject.getData() == null) {
						if (isTaskRoot()) {
							MAMessage.ShowMessage(OutInfoTransformActivity.this,
									R.string.download_file_faile,
									returnObject.getMessage());
						}
					}
					File file = (File) returnObject.getData();
					try {
						// An attachment with no extension cannot be opened, so a message is shown
						// and the method returns here.
						String intentType = fileBean.getFileExt();
						if (intentType == null || "".equals(intentType)) {
							if (isTaskRoot()) {
								MAMessage.ShowMessage(OutInfoTransformActivity.this,
										R.string.download_file_faile,
										"不支持的格式");
							}
							return;
						}

						// Same start and stop toggle as in onItemClick, on the downloaded copy.
						if ("arm".equals(intentType)) {
							if (!playState) {
								mediaPlayer = new MediaPlayer();
								mediaPlayer
										.setDataSource(Constants.SAVE_IMAGE_PATH
												+ fileBean.getFileName());
								mediaPlayer.prepare();
								mediaPlayer.start();
								playState = true;
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer mp) {
												mp.release();
												if (playState) {
													playState = false;
												}
											}
										});
							} else {
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
									mediaPlayer.release();
									playState = false;
								} else {
									playState = false;
								}
							}
						} else {
							// Other types open in the viewer that handles the bean's intent type.
							Intent intent = new Intent();
							// 没有可处理的应用时抛出 ActivityNotFoundException
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), fileBean
									.getIntentType());
							startActivity(intent);
						}
					} catch (Exception e) {
						MAMessage
								.ShowMessage(OutInfoTransformActivity.this, "提示信息",
										"文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

				}
			});
			download.execute("");
		}
	}

	/**
	 * Returns true only when the file name resolves to a path inside SAVE_IMAGE_PATH; a null name
	 * or an IOException gives false.
	 */
	private static boolean isInsideSaveDir(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			String basePath = new File(Constants.SAVE_IMAGE_PATH)
					.getCanonicalPath();
			// The trailing separator stops a sibling folder such as "save2" from matching the base
			// folder "save".
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			// Canonical paths resolve "..": with base /x/save, "a.jpg" becomes /x/save/a.jpg and
			// passes, while "../b.jpg" becomes /x/b.jpg and fails.
			String targetPath = new File(Constants.SAVE_IMAGE_PATH + fileName)
					.getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public void showDialogs(int resourcesItemId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(resourcesItemId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
					// Item 0 saves a draft and item 1 leaves; any other item only closes the
					// dialog.
					if (which == 0) {
						insertDrainfo();
					} else if (which == 1) {
						finish();
					}
			}
		});
		builder.create().show();
	}

	/**
	 * 执行 保存草稿事件
	 */
	private void insertDrainfo() {
		// Saves the current subject, body and recipient text as a local draft with flag "2", then
		// closes the screen.
		InformationBean bean = new InformationBean();
		String infoThemeString = infoThemeText.getText().toString();
		String infoContent = infoContentText.getText().toString();
		String attachmentIds = "";
		// Draft attachments come from the shared Constants.InfoBean list, not from this screen's
		// attachment lists.
		if (Constants.InfoBean != null && !Constants.InfoBean.isEmpty()) {
			attachmentIds = infoAttachmentDb
					.saveInfoAttachment(Constants.InfoBean);
			Log.i("", "关联附件表的主键为：" + attachmentIds);
			bean.setHasAttachment("1");
		}
		List<InformationBean> infoList = new ArrayList<InformationBean>();
		String strRecipients = infoRecipientsText.getText().toString();
		bean.setTitle(infoThemeString);
		bean.setReceivedUserId(recipientUserIds);
		bean.setContent(infoContent);
		// The received user id is set more than once; the last call wins, so the stored id is
		// Constants.userId.
		bean
				.setReceivedUserId(Constants.userId);
		bean.setReceivedUser(strRecipients);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bean.setReceivedTime(sdf.format(new Date()));
		bean
				.setReceivedUserId(Constants.userId);
		bean.setReceivedUser(infoRecipientsText.getText().toString());
		bean.setLocalFileName(attachments.toString());
		bean.setFlag("2");
		bean.setAttachmentIds(attachmentIds);
		infoList.add(bean);
		infoDb.saveInfo(infoList);
		// The toast uses this activity as context and still shows after finish().
		finish();
		Toast.makeText(this, "保存草稿成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the draft or leave dialog; returning true stops the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int resourcesItemId = R.array.backBtn;
			showDialogs(resourcesItemId);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set in initViews from the "infoBean" extra; onCreate, send and the quoted body all read it.
	 */
	private EmailListListInfoBean infoBean;
	Thread t = new Thread(new Runnable() {

		Message msg = Message.obtain();

		@Override
		public void run() {

			// Loads each image URL in the HTML and sets its bounds from width, for example width
			// 720 gives (50, 0, 620, 520); it returns null when the URL is bad or cannot be read.
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					URL url;
					try {
						url = new URL(source);
						drawable = Drawable.createFromStream(url.openStream(),
								null);
						drawable.setBounds(50, 0, (int) width - 100,
								(int) width - 200);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return drawable;
				}

			};
			msg.what = 10;
			handler.sendMessage(msg);
		}
	});

	/**
	 * Read by the handler's image branch; images are set only while it is not null.
	 */
	private File file = null;

}

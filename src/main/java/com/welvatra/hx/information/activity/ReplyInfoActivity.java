/*
 * Composes an internal message, which can be new, a reply, a forward, a reopened draft, or one
 * addressed to a chosen person, and sends it to the server with its attachments. initView reads
 * infoType and the passed bean from the launching intent and prefills the form, and
 * onActivityResult adds camera, gallery and document attachments to viewAttachList, which the
 * expandable list displays. On send, at most one upload is started directly; each successful
 * doUploadAction callback records the server path in attachmentList and starts the next upload,
 * and after the last one it posts sendMsg through doAsyncJsonAction. The handler then stores the
 * message locally, with flag "1" on success and "2" on failure or as a draft, and finishes the
 * activity. requestMap, requestCount and the attachment lists are state shared across these
 * asynchronous callbacks.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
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
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;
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

public class ReplyInfoActivity extends BaseActivity {

	/**
	 * Log tag used by onCreate and the download callbacks.
	 */
	private static final String TAG = "ReplyInfoActivity";
	/** 编辑框 收件人姓名 **/
	private EditText receiverNameEt;
	/** 编辑框 发件人姓名 **/
	private EditText sendNameEt;
	/** 编辑框 消息标题 **/
	private EditText infoTitleEt;
	/** 编辑框 消息内容 **/
	private EditText infoContentEt;

	/**
	 * Its group rows list the attachments, and the message body EditText is added as its footer
	 * view in initView.
	 */
	private ExpandableListView infoContentLv;
	private InformationService informationService;
	private PersonService personService;
	private PersonBean personBean;
	/** 写信附件菜单 **/
	private Button affix_iv;
	/** 转发的标记 **/
	private boolean isForward = false;
	/** 转发时用到的Id **/
	private String id = "";

	/**
	 * Index of the attachment being uploaded in the chained upload. It starts at 0 and is
	 * incremented before each follow-up upload, and the upload callback compares it with the list
	 * size minus one to detect the last file.
	 */
	private int requestCount = 0;

	/**
	 * Progress dialog created by downloadFile; it is dismissed by the download callbacks or at the
	 * start of the handler.
	 */
	private ProgressDialog pd;

	/**
	 * Receives message 0 (send succeeded), 1 (upload or send failed) and 2 (save as draft), and
	 * runs on the thread that built it in onCreate.
	 */
	private Handler handler;
	/** 操作类型 **/
	private int infoType;
	/** 草稿记录ID **/
	private String recordPrimaryId;

	/**
	 * Timestamped name of the camera photo; it is set before the capture starts and read when
	 * request 4 returns.
	 */
	private String picName;
	/**
	 * Holds the launching intent in initView and is later reused for the intents that
	 * onActivityResult starts.
	 */
	private Intent intent;
	/**
	 * Target file passed to the camera as EXTRA_OUTPUT; it is read back when request 4 returns.
	 */
	private File file;
	// 传递Intent
	private InformationBean infoBean;
	/**
	 * Attachments shown in the list. Outside the forward case these are the files uploaded on
	 * send, in this order.
	 */
	private List<AttachmentBean> viewAttachList;
	/**
	 * Attachments that already have a server path. Each entry becomes one element of the
	 * comma-joined attachmentUrl and orignalName; its size also caps the picker at fewer than 5.
	 */
	private List<AttachmentBean> attachmentList;

	private List<AttachmentBean> attachmentLists;
	/**
	 * Collects deleted attachments that came from an existing message (isExFile).
	 */
	private List<AttachmentBean> rAttachmentList;
	private AttachmentExpandableListAdapter adapter;
	/**
	 * Parameters for sendMsg. They are built on send and rewritten with the final attachment
	 * strings by the last upload callback.
	 */
	private HashMap<String, Object> requestMap;
	private Bitmap bitmap;
	/**
	 * Server path returned by the most recent upload. New local attachments copy its current value
	 * as their fileUrl, so before any upload that value is the initial "".
	 */
	private String imagePath = "";
	/**
	 * Default body text: blank lines followed by a grey signature containing the login name.
	 * backEvent treats the body as edited only when it differs from this string.
	 */
	private String remindWord;

	/**
	 * Receiver user ids, taken from the contact picker, a draft, the forwarded or replied message,
	 * or a passed person.
	 */
	private String sendUserIds;

	private String sendGroupIds;

	/**
	 * Keys of the draft's attachment records in InfoAttachmentDb.
	 */
	private String attachmentIds = "";
	
	/**
	 * Forward attachments without a server path. They are uploaded from SAVE_IMAGE_PATH one by
	 * one, indexed by requestCount.
	 */
	private List<AttachmentBean> beforeAttachmentList;

	// 附件记录
	private List<InfoAttachmentBean> list = new ArrayList<InfoAttachmentBean>();

	/**
	 * Handles the attachment button, the receiver field, and the send and back title buttons.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;

			switch (v.getId()) {
			// The picker activity is started with request 2. Its result code (6 camera, 3 gallery,
			// 7 document) is dispatched in onActivityResult whatever the request code.
			case R.id.affix_iv:
				if (attachmentList != null
						&& attachmentList.size() < 5) {
					intent = new Intent(ReplyInfoActivity.this, ContactDetailOperateActivity.class);
					startActivityForResult(intent, 2);
				} else {
					Toast.makeText(ReplyInfoActivity.this, "附件数量过多", Toast.LENGTH_SHORT).show();
				}
				break;
			// Picking a receiver requires contacts already stored locally. The choice comes back
			// as request 0 with result code 1.
			case R.id.receiverNameEt:
				List<PersonBean> list = personService.queryInternalPerson();
				if (list == null || list.isEmpty()) {
					Toast.makeText(ReplyInfoActivity.this, "请先同步通讯录", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent();
					intent.setClass(ReplyInfoActivity.this, ContactPersonTreeActicity.class);
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.title_rightBtn:

				String infoTitle = infoTitleEt.getText().toString();
				String infoContent = infoContentEt.getText().toString();
				String receiverName = receiverNameEt.getText().toString();

				if (receiverName.equals("") || receiverName == null) {
					Toast.makeText(ReplyInfoActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
				} else {
					StringBuffer attachmentUrl = new StringBuffer();
					StringBuffer orignalName = new StringBuffer();
					StringBuffer excludeAttachmentUrl;
					requestMap = new HashMap<String, Object>();
					excludeAttachmentUrl = new StringBuffer();
					
					// Example: a forward with one "/uploadFiles/a.doc" item and one local photo
					// ends with attachmentList holding a.doc and beforeAttachmentList holding the
					// photo.
					if(infoType == 3) {
						// 已在服务器上的附件直接带上，其余的需先上传
						for (int i = 0; i < viewAttachList.size(); i++) {
							AttachmentBean viewBean = viewAttachList.get(i);
							if (!"".equals(viewBean.getFileUrl())
									&& viewBean.getFileUrl().startsWith("/uploadFiles")) {
								attachmentList.add(viewBean);
							} else {
								beforeAttachmentList.add(viewBean);
							}
						}
					}

					// Builds parallel comma-joined strings in attachmentList order, e.g. "u1,u2"
					// and "a.doc,b.jpg". The server can only pair a url with its name by position.
					for (int i = 0; i < attachmentList.size(); i++) {
						AttachmentBean bean = attachmentList.get(i);
						if (i == 0) {
							attachmentUrl.append(bean.getFileUrl());
							orignalName.append(bean.getFileName());
						} else {
							attachmentUrl.append(",").append(bean.getFileUrl());
							orignalName.append(",").append(bean.getFileName());
						}
					}
					// Starts empty; the last upload callback overwrites it with another empty
					// buffer.
					requestMap.put("excludeAttachmentUrl", "");
					// forwardingId is sent only when initView set id from a forwarded message.
					if (!id.equals("") && id != null) {
						requestMap.put("forwardingId", id);
					}
					requestMap.put("title", infoTitle);
					requestMap.put("content", infoContent);
					requestMap.put("userIds", sendUserIds);
					requestMap.put("groupIds", sendGroupIds);
					requestMap.put("userId", Constants.userId);
					requestMap.put("orignalName", orignalName.toString());
					requestMap.put("attachmentUrl", attachmentUrl.toString());
					requestMap.put("pathKey", "innermsg_file_path");

					// The "sending" notification appears before any network work starts.
					showNotification(R.drawable.notificationicon, "信息发送中", "信息发送中", "");

					try {
						// Only the first upload starts here; every later one is started from
						// doUploadAction's success callback. Forwarded local files are reopened by
						// name from SAVE_IMAGE_PATH.
						if (infoType == 3) {
							if(beforeAttachmentList != null && !beforeAttachmentList.isEmpty()) {
								AttachmentBean bean = beforeAttachmentList.get(0);
								File file = new File(Constants.SAVE_IMAGE_PATH
										+ bean.getFileName());
								InputStream inStream = new FileInputStream(file);
								doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
							} else {
								// With nothing to upload, the message is sent at once with the
								// attachment strings built above.
								doAsyncJsonAction(Constants.UrlHead
										+ "client.action.InnerMsgAction$sendMsg", requestMap,
										"信息发送中");
							}
						} else {
							// Outside the forward case, the first viewAttachList item is uploaded.
							// A draft reads its file from the stored path, a new gallery or
							// document pick by its content Uri (attachType true), and a camera
							// photo by its File.
							if (viewAttachList != null && !viewAttachList.isEmpty()) {
								AttachmentBean bean = viewAttachList.get(0);
								// A reopened draft's attachments are read from the path the draft
								// stored for each (fileUrl, set from tb_attachment when reopened).
								if (infoType == 2) {
									File file = new File(bean.getFileUrl());
									InputStream inStream = new FileInputStream(file);
									doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
								} else {
									InputStream inStream = null;
									if (bean.isAttachType()) {
										Uri uri = bean.getUri();
										ContentResolver cr = ReplyInfoActivity.this.getContentResolver();
										inStream = cr.openInputStream(uri);
									} else {
										File file = bean.getFile();
										inStream = new FileInputStream(file);
									}

									doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
								}
							} else {
								doAsyncJsonAction(Constants.UrlHead
										+ "client.action.InnerMsgAction$sendMsg", requestMap,
										"信息发送中");
							}
						}
					} catch (FileNotFoundException e1) {
						// An unopenable file counts as a send failure. Message 1 carries no
						// response object, so the handler stores the message with flag "2" and
						// skips the server-message notification.
						e1.printStackTrace();
						showNotification(R.drawable.icon_notification_error, "信息发送失败", "信息发送失败", "");
						handler.sendEmptyMessage(1);
					}
					break;
				}
				break;
			// The back title button offers to save a draft through dialog 3.
			case R.id.title_leftBtn:
				showDialog(3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * childPosition indexes the adapter data directly. The local copy in SAVE_IMAGE_PATH is opened
	 * if it exists; otherwise the file is downloaded and opened by downloadFile. Returning false
	 * leaves default handling in place.
	 */
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {

			AttachmentBean bean = adapter.getData().get(childPosition);
			File file = new File(new File(Constants.SAVE_IMAGE_PATH), bean.getFileName());
			if (!file.exists()) {
				downloadFile(bean);

			} else {
				Intent intent;
				try {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(ReplyInfoActivity.this, "没有可执行此操作的应用程序",
							Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");

		// initView must run first because the handler callbacks read the views and lists it
		// creates.
		initView();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Any download progress dialog is closed before the message is handled.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				
				switch (msg.what) {
				// Success and failure share the record building. The local record gets the form
				// fields plus the comma-joined server urls and names from attachmentList.
				case 0:
				case 1:
					ActionResponse returnObj = (ActionResponse) msg.obj;
					List<InformationBean> list = new ArrayList<InformationBean>();
					InformationBean bean = new InformationBean();
					StringBuffer attachments = new StringBuffer();
					StringBuffer localfilenames = new StringBuffer();
					AttachmentBean attachmentbean;
					
					for (int i = 0; i < attachmentList.size(); i++) {
						attachmentbean = attachmentList.get(i);
						if (i == 0) {
							attachments.append(attachmentbean.getFileUrl());
							localfilenames.append(attachmentbean.getFileName());
						} else {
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
					// Message 0 stores flag "1" and message 1 stores "2". A reopened draft
					// (infoType 2) updates its row through recordPrimaryId; any other type inserts
					// a new row.
					if (msg.what == 0) {
						bean.setFlag("1");
						if (infoType == 2) {
							bean.setPrimaryId(recordPrimaryId);
							informationService.updateUnSendInfoById(bean);
						} else {
							list.add(bean);
							informationService.saveInfo(list);
						}

						if (returnObj != null) {
							showNotification(R.drawable.icon_notification_success_bar,
									returnObj.getMessage(), returnObj.getMessage(), "");
						}

					} else if (msg.what == 1) {
						bean.setFlag("2");
						if (infoType == 2) {
							bean.setPrimaryId(recordPrimaryId);
							informationService.updateUnSendInfoById(bean);
						} else {
							list.add(bean);
							informationService.saveInfo(list);
						}
						if (returnObj != null) {
							showNotification(R.drawable.icon_notification_error,
									returnObj.getMessage(), returnObj.getMessage(), "");
						}
					}
					// The screen closes after the local record is written, whichever way the send
					// went.
					ReplyInfoActivity.this.finish();
					break;
				// Draft save: no server urls are stored, only the comma-joined names from
				// viewAttachList, with flag "2", updating the row for a reopened draft or
				// inserting one otherwise.
				case 2:
					List<InformationBean> unSendList = new ArrayList<InformationBean>();
					InformationBean unSendBean = new InformationBean();
					AttachmentBean attaBean;
					StringBuffer localfilePath = new StringBuffer();
					for (int i = 0; i < viewAttachList.size(); i++) {
						attaBean = viewAttachList.get(i);
						if (i == 0) {
							localfilePath.append(attaBean.getFileName());
						} else {
							localfilePath.append(",").append(attaBean.getFileName());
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
					if (infoType == 2) {
						unSendBean.setPrimaryId(recordPrimaryId);
						informationService.updateUnSendInfoById(unSendBean);
					} else {
						unSendList.add(unSendBean);
						informationService.saveInfo(unSendList);
					}

					ReplyInfoActivity.this.finish();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 将xml布局添加到主的布局中
	 */
	private void initView() {
		// Inflates the reply layout into the base activity's mainView, hides its bottom bar,
		// creates the attachment lists and adapter, and fills the form according to infoType.
		View infoDetailView = getLayoutInflater().inflate(R.layout.info_reply, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		viewAttachList = new ArrayList<AttachmentBean>();
		bottomView.setVisibility(View.GONE);
		mainView.addView(infoDetailView, params);
		// 初始化标题栏按钮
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
		// 添加etext
		View footView = View.inflate(this, R.layout.edittext, null);
		infoContentEt = (EditText) footView.findViewById(R.id.et);
		infoContentLv.addFooterView(footView);
		// 项目点击监听
		infoContentLv.setOnChildClickListener(onChildClickListener);
		// 设置分割线
		infoContentLv.setDivider(getResources().getDrawable(R.drawable.line));

		attachmentList = new ArrayList<AttachmentBean>();
		attachmentLists = new ArrayList<AttachmentBean>();
		rAttachmentList = new ArrayList<AttachmentBean>();
		beforeAttachmentList = new ArrayList<AttachmentBean>();
		adapter = new AttachmentExpandableListAdapter(this, viewAttachList);
		infoContentLv.setAdapter(adapter);
		// The signature is set as the initial body, so an untouched body equals remindWord
		// exactly.
		remindWord = "\n\n\n\n\n\n\n来自" + Constants.loginName + "的Android客户端";

		SpannableString ss = new SpannableString(remindWord);
		ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoContentEt.setText(ss);
		infoTitleEt = (EditText) findViewById(R.id.infoTitleEt);
		personService = new PersonService(this);
		personBean = new PersonBean();
		informationService = new InformationService(this);
		intent = getIntent();
		// infoType selects the prefill: 2 reopens a draft, 3 forwards or replies, 4 addresses a
		// passed person, and 0 (the default) leaves a blank message.
		infoType = intent.getIntExtra("infoType", 0);
		isForward = intent.getBooleanExtra("isForward", false);
		// 显示草稿到页面
		if (infoType == 2) {
			infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
			receiverNameEt.setText(infoBean.getReceivedUser());
			infoTitleEt.setText(infoBean.getTitle());
			infoContentEt.setText(infoBean.getContent());
			sendUserIds = infoBean.getReceivedUserId();
			sendGroupIds = infoBean.getGroupId();
			recordPrimaryId = infoBean.getPrimaryId();
			attachmentIds = infoBean.getAttachmentIds();
			InfoAttachmentDb infoAttachmentDb = new InfoAttachmentDb(this);
			list = infoAttachmentDb.selectRecordById(attachmentIds);
			// Draft attachment names are comma-joined and read in parallel with the records from
			// InfoAttachmentDb. Record i supplies ext, name and its stored path (the app copy, else
			// the picked file), so the DB must return at least as many records as there are names.
			if (!infoBean.getLocalFileName().equals("")
					&& infoBean.getLocalFileName().length() > 0) {
				// With "a.jpg,b.doc" the loop builds two beans from records 0 and 1. A single name
				// takes record 0. Both branches use the app copy path unless it is "", then the
				// local path.
				String[] filenames = infoBean.getLocalFileName().split(",");
				if (filenames.length != 1) {
					for (int i = 0; i < filenames.length; i++) {
						String s = filenames[i];
						AttachmentBean bean = new AttachmentBean();
						
						bean.setFileExt(list.get(i).getFileExt());
						bean.setFileName(list.get(i).getFileName());
						bean.setFileUrl("".equals(list.get(i).getAppPath()) ? list.get(i).getLocalPath() : list.get(i).getAppPath());
						viewAttachList.add(bean);
					}

					adapter.setDataChanged(viewAttachList);
				} else {
					String localfilename = infoBean.getLocalFileName();
					AttachmentBean bean = new AttachmentBean();
					
					bean.setFileExt(list.get(0).getFileExt());
					bean.setFileName(list.get(0).getFileName());
					bean.setFileUrl("".equals(list.get(0).getAppPath()) ? list.get(0).getLocalPath() : list.get(0).getAppPath());
					viewAttachList.add(bean);
					adapter.setDataChanged(viewAttachList);
				}
			}
		}

		// 转发
		if (infoType == 3) {
			if (isForward) {
				infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
				sendUserIds = infoBean.getSendUserId();
				sendGroupIds = infoBean.getGroupId();
				infoContentEt.setText(infoBean.getContent());
				id = infoBean.getId();
				String attachment = infoBean.getAttachment();
				if (attachment != null && !attachment.equals("")) {
					String[] attachmentBeans = attachment.split(";");
					for (int i = 0; i < attachmentBeans.length; i++) {
						AttachmentBean bean = new AttachmentBean();
						String[] beans = attachmentBeans[i].split(",");
						bean.setExFile(true);
						bean.setFileExt(beans[0]);
						bean.setFileName(beans[1]);
						bean.setFileUrl(beans[2]);
						viewAttachList.add(bean);
					}
				}
				adapter.setDataChanged(viewAttachList);
				// Expands the attachment group so the forwarded files show immediately.
				infoContentLv.expandGroup(0);
			} else {
				// Reply: keeps the title, addresses the original sender by name and id, and clears
				// the attachment on the passed bean.
				infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
				infoBean.setAttachment("");
				infoTitleEt.setText(infoBean.getTitle());
				receiverNameEt.setText(infoBean.getUserName());
				sendUserIds = infoBean.getSendUserId();
				sendGroupIds = infoBean.getGroupId();
			}

		} else if (infoType == 4) {
			// Here the "infoBean" extra holds a PersonBean, not an InformationBean.
			PersonBean person = (PersonBean) intent.getSerializableExtra("infoBean");
			sendUserIds = person.getUserId();
			sendGroupIds = person.getGroupId();
			receiverNameEt.setText(person.getName());
		}
	}

	/**
	 * 获取绑定服务器的数据
	 * 
	 * @param url
	 * @param map
	 * @param showDialogMsg
	 */
	private void doAsyncJsonAction(String url, HashMap<String, Object> map, String showDialogMsg) {
		try {
			ServerAdaptor.getInstance(this).doAction(1, url, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = returnObject;
							handler.sendMessage(msg);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = returnObject;
							handler.sendMessage(msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择附件的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// These result codes come from the attachment picker. Each one starts a follow-up activity
		// whose result returns as request 4 (camera), 3 (gallery) or 7 (document).
		if (resultCode == 6) {
			if (!isSdCardAvailable()) {
				Toast.makeText(this, "当前SD卡不可用", Toast.LENGTH_SHORT).show();
			} else {
				if (attachmentList != null
						&& attachmentList.size() < 5) {
					// The photo file is named from the current time in the China locale. The
					// directory is created first so the camera app can write to EXTRA_OUTPUT.
					intent = new Intent("android.media.action.IMAGE_CAPTURE");
					DateFormat dateFormat = new DateFormat();
					picName = dateFormat.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";
					String fileSavePath = Constants.SAVE_IMAGE_PATH + picName;
					file = new File(Constants.SAVE_IMAGE_PATH);
					file.mkdirs();
					file = new File(Constants.SAVE_IMAGE_PATH + picName);

					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, 4);
				} else {
					Toast.makeText(this, "附件数量过多", Toast.LENGTH_SHORT).show();
				}
			}
		}

		if (resultCode == 3) {
			if (!isSdCardAvailable()) {
				Toast.makeText(this, "当前SD卡不可用", Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, 3);
			}
		}

		if (resultCode == 7) {
			if (!isSdCardAvailable()) {
				Toast.makeText(this, "当前SD卡不可用", Toast.LENGTH_SHORT).show();
			} else {
				try {
					intent = new Intent();
					intent.setType("application/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);// 使用Intent.ACTION_GET_CONTENT这个Action
					startActivityForResult(intent, 7);
				} catch (Exception e) {
					Toast.makeText(this, "请安装文件浏览工具", Toast.LENGTH_SHORT).show();
				}
			}

		}

		// A picked document is copied into SAVE_IMAGE_PATH under its own file name.
		if (requestCode == 7 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			InputStream inputStream;
			byte buffer[] = new byte[1024];
			int temp = 0;
			Uri uri = data.getData();
			String path = getRealPath(uri);
			if (path == null) {
				Toast.makeText(this, "无法读取该文件", Toast.LENGTH_SHORT).show();
				return;
			}
			// The copy keeps the source's last path segment, e.g. "/sdcard/Download/report.pdf"
			// gives "report.pdf" and, below, the extension ".pdf" including the dot.
			String imgName = path.substring(path.lastIndexOf("/") + 1);
			ContentResolver cr = this.getContentResolver();
			try {
				inputStream = cr.openInputStream(uri);
				FileOutputStream fos = new FileOutputStream((Constants.SAVE_IMAGE_PATH + imgName));

				temp = inputStream.read(buffer);

				while (temp != -1) {
					fos.write(buffer, 0, temp);
					fos.flush();
					temp = inputStream.read(buffer);
				}
				inputStream.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// attachType true makes the upload reopen the content Uri rather than the copy.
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

		if (requestCode == 3 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}

			// Gallery images are stored under a timestamped ".jpg" name. The MediaStore path is
			// used only for the extension, falling back to imgName, and so ".jpg", when it is null
			// or has no dot.
			DateFormat dateFormat = new DateFormat();
			String imgName = dateFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA))
					+ ".jpg";
			Uri uri = data.getData();
			String path = "";

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			if (cursor != null) {
				ContentResolver cr = this.getContentResolver();
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(colunm_index);
			}
			if (path == null || path.lastIndexOf(".") < 0) {
				path = imgName;
			}

			InputStream inputStream;
			byte buffer[] = new byte[1024];
			int temp = 0;
			ContentResolver cr = this.getContentResolver();
			try {
				inputStream = cr.openInputStream(uri);
				FileOutputStream fos = new FileOutputStream((Constants.SAVE_IMAGE_PATH + imgName));

				temp = inputStream.read(buffer);

				while (temp != -1) {
					fos.write(buffer, 0, temp);
					fos.flush();
					temp = inputStream.read(buffer);
				}
				inputStream.close();
				fos.close();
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

		if (requestCode == 4 && resultCode == RESULT_OK) {
			// A camera photo keeps its File with attachType false, so uploads read it through
			// FileInputStream.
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

		if (requestCode == 0 && resultCode == 1) { // 返回结果
			// The contact picker returned a person; its ids are used for sending and its name is
			// displayed.
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			sendUserIds = personBean.getUserId();
			sendGroupIds = personBean.getGroupId();
			receiverNameEt.setText(personBean.getName());
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle("放弃")
					.setMessage(R.string.info_noEffective_Person)
					.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									ReplyInfoActivity.this.finish();
								}
							})

					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();

			return dialog;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setTitle("需要保存更改吗？")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The draft write happens later in the handler, after finish() has
							// been requested; it still reads the EditText contents.
							handler.sendEmptyMessage(2);
							Toast.makeText(ReplyInfoActivity.this, "信息已保存至草稿", Toast.LENGTH_SHORT)
									.show();
							ReplyInfoActivity.this.finish();
						}
					}).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ReplyInfoActivity.this.finish();
						}
					}).create();
			return dialog;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	private String getNowDate() {
		// Local time in 24-hour form, e.g. "… 14:05:09", stored as the record's received time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		return date;
	}

	/**
	 * dialog提示对话框
	 */
	public void dialog() {
		// Session-expired prompt; confirming starts TeLoginActivity with sessionOverdue set to
		// true.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("会话已过期请重新登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到登录页面
				Intent intent = new Intent();
				intent.setClass(ReplyInfoActivity.this, TeLoginActivity.class);
				intent.putExtra("sessionOverdue", true);
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	private void backEvent() {
		String infoTitle = infoTitleEt.getText().toString();
		String infoContent = infoContentEt.getText().toString();
		String receiverName = receiverNameEt.getText().toString();
		// A body counts as edited when it differs from remindWord. No receiver plus an edited
		// title or body shows dialog 1; a receiver plus edits saves a draft via message 2, and the
		// handler finishes; otherwise the screen just closes. Example: receiver set, empty title,
		// untouched body: it finishes without saving.
		if ("".equals(receiverName) && (!"".equals(infoTitle) || infoContent.compareTo(remindWord) != 0)) {

			showDialog(1);
		} else if (!"".equals(receiverName) && (!"".equals(infoTitle)
					|| infoContent.compareTo(remindWord) != 0)) {
			handler.sendEmptyMessage(2);
			Toast.makeText(this, "信息已保存至草稿", Toast.LENGTH_SHORT).show();
		} else {
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// backEvent 自行关闭界面、弹出放弃对话框或存草稿后关闭
		backEvent();
	}

	/**
	 * 检查sd卡是否可用
	 * 
	 * @return
	 */
	private boolean isSdCardAvailable() {
		boolean flag = false;
		// Only MEDIA_MOUNTED counts as available; a read-only mount does not.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 文件上传异步方法
	 * 
	 * @param fileType
	 * @param inStream
	 * @param name
	 * @param dialogMsg
	 */
	private void doUploadAction(String fileType, InputStream inStream, final String name,
			String dialogMsg) {
		// Stores the name in the shared Constants.fileName before starting the upload under the
		// "innermsg_file_path" key.
		Constants.fileName = name;
		ServerAdaptor.getInstance(this).uploadFile(fileType, "innermsg_file_path", inStream,
				new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						// The server path is read from the "filePath" field of the JSON response
						// data.
						imagePath = ((JSONObject) returnObject.getData()).optString("filePath");

						AttachmentBean serverBean = new AttachmentBean();
						serverBean.setFileName(name);
						// Unlike the local beans, this extension has no dot: "a.jpg" gives "jpg".
						serverBean.setFileExt(name.substring(name.lastIndexOf(".") + 1));
						serverBean.setFileUrl(imagePath);

						// Each successful upload adds exactly one server bean, so after the last
						// one attachmentList holds pre-existing server attachments plus every
						// uploaded file.
						attachmentList.add(serverBean);
						if(infoType == 3) {
							
							// Forward: with three pending files, the uploads run at requestCount
							// 0, 1 and 2, and the success at 2 sends the message.
							if (requestCount == beforeAttachmentList.size() - 1) {
								StringBuffer attachmentUrl = new StringBuffer();
								StringBuffer orignalName = new StringBuffer();
								StringBuffer excludeAttachmentUrl;
								excludeAttachmentUrl = new StringBuffer();
								for (int i = 0; i < attachmentList.size(); i++) {
									AttachmentBean bean = attachmentList.get(i);
									if (i == 0) {
										attachmentUrl.append(bean.getFileUrl());
										orignalName.append(bean.getFileName());
									} else {
										attachmentUrl.append(",").append(bean.getFileUrl());
										orignalName.append(",").append(bean.getFileName());
									}
								}
								// Rewrites the attachment fields with the now complete list;
								// title, content and receivers stay as set on send.
								requestMap.put("orignalName", orignalName.toString());
								requestMap.put("attachmentUrl", attachmentUrl.toString());
								requestMap.put("excludeAttachmentUrl",
										excludeAttachmentUrl.toString());
								doAsyncJsonAction(Constants.UrlHead
										+ "client.action.InnerMsgAction$sendMsg", requestMap,
										"信息发送中");
							} else {
								// Moves to the next forward file, read again by name from
								// SAVE_IMAGE_PATH.
								requestCount++;
								try {
									if(infoType == 3) {
										if (beforeAttachmentList != null && !beforeAttachmentList.isEmpty()) {
											AttachmentBean bean = beforeAttachmentList.get(requestCount);
											File file = new File(Constants.SAVE_IMAGE_PATH
													+ bean.getFileName());
											InputStream inStream = new FileInputStream(file);
											doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
										}
									} else {
										AttachmentBean bean = viewAttachList.get(requestCount);
										if (infoType == 2) {
											File file = new File(Constants.SAVE_IMAGE_PATH
													+ bean.getFileName());
											InputStream inStream = new FileInputStream(file);
											doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
										} else {
											InputStream inStream = null;
											if (bean.isAttachType()) {
												Uri uri = bean.getUri();
												ContentResolver cr = ReplyInfoActivity.this.getContentResolver();
												inStream = cr.openInputStream(uri);
											} else {
												File file = bean.getFile();
												inStream = new FileInputStream(file);
											}
											doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
										}
									}
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								}
							}
						} else {
							
							// Outside the forward case the last upload is detected against
							// viewAttachList, whose items are uploaded in list order.
							if (requestCount == viewAttachList.size() - 1) {
								StringBuffer attachmentUrl = new StringBuffer();
								StringBuffer orignalName = new StringBuffer();
								StringBuffer excludeAttachmentUrl;
								excludeAttachmentUrl = new StringBuffer();
								for (int i = 0; i < attachmentList.size(); i++) {
									AttachmentBean bean = attachmentList.get(i);
									if (i == 0) {
										attachmentUrl.append(bean.getFileUrl());
										orignalName.append(bean.getFileName());
									} else {
										attachmentUrl.append(",").append(bean.getFileUrl());
										orignalName.append(",").append(bean.getFileName());
									}
								}
								requestMap.put("orignalName", orignalName.toString());
								requestMap.put("attachmentUrl", attachmentUrl.toString());
								requestMap.put("excludeAttachmentUrl",
										excludeAttachmentUrl.toString());
								doAsyncJsonAction(Constants.UrlHead
										+ "client.action.InnerMsgAction$sendMsg", requestMap,
										"信息发送中");
							} else {
								requestCount++;
								try {
									if(infoType == 3) {
										if (beforeAttachmentList != null && !beforeAttachmentList.isEmpty()) {
											AttachmentBean bean = beforeAttachmentList.get(0);
											File file = new File(Constants.SAVE_IMAGE_PATH
													+ bean.getFileName());
											InputStream inStream = new FileInputStream(file);
											doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
										}
									} else {
										// The next item is opened the same way as the first upload
										// in onClick: draft by stored path, gallery or document by
										// Uri, camera photo by File.
										AttachmentBean bean = viewAttachList.get(requestCount);
										if (infoType == 2) {
											File file = new File(bean.getFileUrl());
											InputStream inStream = new FileInputStream(file);
											doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
										} else {
											InputStream inStream = null;
											if (bean.isAttachType()) {
												Uri uri = bean.getUri();
												ContentResolver cr = ReplyInfoActivity.this.getContentResolver();
												inStream = cr.openInputStream(uri);
											} else {
												File file = bean.getFile();
												inStream = new FileInputStream(file);
											}
											doUploadAction(bean.getFileExt(), inStream, bean.getFileName(), "文件上传成功");
										}
									}
								} catch (FileNotFoundException e) {
									// A file that cannot be opened ends the chain as a failed
									// send, stored with flag "2" by the handler.
									e.printStackTrace();
									showNotification(R.drawable.icon_notification_error, "信息发送失败", "信息发送失败", "");
									handler.sendEmptyMessage(1);
								}
							}
						}
						super.onSuccess(returnObject);
					}

					@Override
					public void onError(ActionResponse returnObject) {
						// Any upload error stops the chain. Message 1 stores the message as failed
						// and closes the screen.
						super.onError(returnObject);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = returnObject;
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always shows the save dialog 3 and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(3);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Inflates the delete and scan items used by onContextItemSelected.
		this.getMenuInflater().inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = true;
		// The context menu's id, cast to int, is used as the list position to look up the bean.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		AttachmentBean bean = (AttachmentBean) infoContentLv.getItemAtPosition((int) info.id);
		File file;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.delete:
			// Attachments from an existing message are remembered in rAttachmentList; every
			// deleted item leaves viewAttachList and the list is refreshed.
			if (bean.isExFile()) {
				rAttachmentList.add(bean);
			}
			viewAttachList.remove(bean);
			adapter.setDataChanged(viewAttachList);
			break;

		case R.id.scan:
			// Server-side attachments are downloaded and then opened; local ones are opened from
			// SAVE_IMAGE_PATH by name.
			if (bean.isExFile()) {
				downloadFile(bean);
			} else {
				try {
					file = new File(new File(Constants.SAVE_IMAGE_PATH), bean.getFileName());
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
					startActivity(intent);
				} catch (Exception e) {
					MAMessage.ShowMessage(this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
				}
			}
			break;
		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * 下载文件
	 * 
	 * @param fileBean
	 */
	public void downloadFile(final AttachmentBean fileBean) {
		if (getSDcard() == null) {
			MAMessage.ShowMessage(this, R.string.prompt_message, R.string.please_check_sd);
		} else {
			// The target is <sdcard>/moa/<fileName>. A name like "../x" resolves outside moa and
			// is rejected before anything is downloaded.
			String baseDir = getSDcard().toString() + File.separator + "moa";
			String filePath = baseDir + File.separator + fileBean.getFileName();
			if (!isInsideDir(new File(baseDir), new File(filePath))) {
				MAMessage.ShowMessage(this, R.string.download_file_faile, "文件名无效");
				return;
			}
			// Indeterminate and cancelable; the download callbacks and the handler dismiss it.
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
			// 开始下载文件
			AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
			download.setFileUrl(fileBean.getFileUrl());
			download.setFilePath(filePath);
			download.setListener(new ServiceSyncListener() {
				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					MAMessage.ShowMessage(ReplyInfoActivity.this, R.string.download_file_faile,
							returnObject.getMessage());
					if (pd != null && pd.isShowing())
						pd.dismiss();
				}

				@Override
				public void onSuccess(ActionResponse returnObject) {
					Log.i(TAG, "success" + returnObject.getMessage());
					// No data means no file was produced. The error is shown only when this
					// activity is the task root.
					if (returnObject.getData() == null) {
						if (ReplyInfoActivity.this.isTaskRoot()) {
							MAMessage.ShowMessage(ReplyInfoActivity.this,
									R.string.download_file_faile, returnObject.getMessage());
						}
						if (pd != null && pd.isShowing())
							pd.dismiss();
						return;
					}
					File file = (File) returnObject.getData();
					try {
						String intentType = null;
						intentType = fileBean.getIntentType();
						// Without a MIME type there is nothing to open the file with, so the user
						// gets a format message instead.
						if (intentType == null || "".equals(intentType)) {
							if (ReplyInfoActivity.this.isTaskRoot()) {
								MAMessage.ShowMessage(ReplyInfoActivity.this,
										R.string.download_file_faile, "不支持的格式");
							}
							return;
						}

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), intentType);
						ReplyInfoActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						MAMessage.ShowMessage(ReplyInfoActivity.this,
								R.string.download_file_faile, returnObject.getMessage());
					}
					if (pd != null && pd.isShowing())
						pd.dismiss();
				}
			});
			// The argument is ignored in favour of the url and path set above.
			download.execute("");
		}
	}

	private boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator keeps a sibling such as "/sd/moa2/x" from matching base
			// "/sd/moa". Canonical paths resolve ".." and links, and an IOException counts as
			// outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 根据文件的uri获取path
	private String getRealPath(Uri fileUrl) {
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {
			if (fileUrl.getScheme().toString().compareTo("content") == 0) // content://开头的uri
			{
				Cursor cursor = this.getContentResolver().query(filePathUri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex("_data");
					if (column_index >= 0) {
						fileName = cursor.getString(column_index); // 取出文件路径
					}
					cursor.close();
				}

			} else if (filePathUri.getScheme().compareTo("file") == 0) // file:///开头的uri
			{
				Uri.decode(filePathUri.toString());
				fileName = filePathUri.toString().replace("file://", ""); // 截取掉file:// , 得到文件路径
			}
		}
		return fileName;
	}
}

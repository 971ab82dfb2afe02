/*
 * Composes and sends an internal message: a reply, a forward, an edited draft or a new message to
 * a chosen contact, with up to five attachments. initView reads the "infoType" and "isForward"
 * extras to fill the fields and the attachment list. The attachment button opens a chooser whose
 * result code selects camera, gallery or file picker. Each picked file is uploaded through
 * doUploadAction and appended to the adapter's list. Sending builds a request map for
 * doAsyncJsonAction, whose listener posts 0 or 1 to the handler; the handler stores the message
 * with flag "1" or "2" through InformationService and finishes, and backEvent can post 1 to keep
 * the text as a draft.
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

@SuppressWarnings("deprecation")
public class ReplyInfoActivity_bak extends BaseActivity{

	private static final String TAG = "ReplyInfoActivity";
	// 话题类型信息转发标识符
	private boolean isForward = false;
	/**
	 * Sender, receiver, title and body fields; the body field lives in the list footer, so the
	 * attachment list scrolls above it.
	 */
	private EditText sendNameEt, receiverNameEt;
	private EditText infoTitleEt, infoContentEt;
	private InformationBean infoBean;
	private Button affix_iv;
	private AttachmentExpandableListAdapter adapter;
	private ExpandableListView infoContentLv;
	private InformationService informationService;
	/**
	 * Backing list handed to the adapter. The upload callback reassigns it to adapter.getData(),
	 * so the field and the adapter keep working on one list.
	 */
	private List<AttachmentBean> attachmentList;
	// 移除原始附件
	private List<AttachmentBean> rAttachmentList;
	/**
	 * Attachments carried over from a forwarded message. On send, every entry still in the adapter
	 * is removed from it, so what remains are the forwarded files the user dropped, sent as
	 * excludeAttachmentUrl.
	 */
	private List<AttachmentBean> beforeAttachmentList;
	// 新增附件
	private List<AttachmentBean> attachmentLists;
	/**
	 * Selects how initView fills the screen: 2 reopens a draft, 3 replies or forwards (see
	 * isForward), 4 starts a message to a PersonBean; 0 when the extra is missing.
	 */
	private int infoType;
	/**
	 * Group and user ids of the recipient, set from the incoming bean or the contact picker and
	 * sent as groupIds and userIds.
	 */
	private String sendGroupIds;
	/**
	 * Primary key of the draft row being edited; with infoType 2 the handler updates that row
	 * instead of inserting a new one.
	 */
	private String recordPrimaryId;
	private String sendUserIds;
	private Intent intent;
	/**
	 * Name and File of the pending camera shot, set before the camera starts and read back when
	 * request code 4 returns.
	 */
	private String picName;
	private File file;

	/**
	 * Id of the message being forwarded; stays empty otherwise, and forwardingId is only sent when
	 * it is non-empty.
	 */
	private String id = "";

	/**
	 * Created in onCreate after initView; message 0 means sent, 1 means failed or saved as draft,
	 * and any other value only dismisses the dialog.
	 */
	private Handler handler;
	/**
	 * The one progress dialog in use; each operation stores its dialog here and the callbacks
	 * dismiss whichever is current.
	 */
	private ProgressDialog pd;

	private PersonService personService;
	private PersonBean personBean;
	/**
	 * Gray signature put into the body at start; backEvent treats a body equal to it as untouched.
	 */
	private String remindWord;
	private HashMap<String, Object> requestMap;
	/**
	 * Server path of the last uploaded file, taken from the upload response.
	 */
	private String imagePath = "";
	private Bitmap bitmap;

	/**
	 * initView runs before the handler exists; nothing in it posts a message, so the order is safe
	 * to keep only while that stays true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initView();
		// Callback handler on the main thread: it closes any open progress dialog first, then
		// saves the message for codes 0 and 1.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss(); // 关闭loading
				}
				switch (msg.what) {
				// Codes 0 and 1 share the building of the stored record; only the flag differs.
				case 0:
				case 1:
					List<InformationBean> list = new ArrayList<InformationBean>();
					InformationBean bean = new InformationBean();
					bean.setAttachmentList(attachmentList);
					// Joins URLs and file names in parallel with commas and no leading comma, e.g.
					// files a.jpg and b.doc give "a.jpg,b.doc". The draft branch of initView
					// splits these strings back on commas.
					StringBuffer attachments = new StringBuffer();
					StringBuffer localfilenames = new StringBuffer();
					for (int i = 0; i < attachmentList.size(); i++) {
						AttachmentBean attachmentbean = attachmentList.get(i);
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
					// Stored time comes from getNowDate, formatted as "yyyy-MM-dd HH:mm:ss".
					bean.setReceivedTime(getNowDate());
					bean.setSendUser(Constants.loginName);
					bean.setReceivedUser(receiverNameEt.getText().toString());
					bean.setGroupId(sendGroupIds);
					// Flag "1" marks a sent message and "2" one that failed or was kept as a
					// draft.
					if (msg.what == 0) {// 发送成功
						bean.setFlag("1");
						// An edited draft updates its own row by primary id; any other type
						// inserts a one-element list as a new row.
						if (infoType == 2) {
							bean.setPrimaryId(recordPrimaryId);
							informationService.updateUnSendInfoById(bean);
						} else {
							list.add(bean);
							informationService.saveInfo(list);
						}
					} else if (msg.what == 1) {// 发送失败
						bean.setFlag("2");
						if (infoType == 2) {
							bean.setPrimaryId(recordPrimaryId);
							informationService.updateUnSendInfoById(bean);
						} else {
							list.add(bean);
							informationService.saveInfo(list);
						}
					}
					// Both outcomes close the screen once the record is written.
					finish();
					break;
				}
				// Returning false lets the Handler also run its own handleMessage, which is not
				// overridden here.
				return false;
			}

		});
	}

	/**
	 * Inflates the reply layout into mainView, wires the title buttons, the attachment button and
	 * the receiver field to buttonClickListener, and then fills fields from the launching intent.
	 */
	private void initView() {
		View infoDetailView = this.getLayoutInflater().inflate(R.layout.info_reply,
		        null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.FILL_PARENT);
		bottomView.setVisibility(View.GONE);
		
		mainView.addView(infoDetailView, params);
		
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
		View footView = View.inflate(this, R.layout.edittext, null);
		infoContentEt = (EditText) footView.findViewById(R.id.et);
		infoContentLv.addFooterView(footView);
		infoContentLv.setOnChildClickListener(onChildClickListener);
		infoContentLv.setDivider(getResources().getDrawable(R.drawable.line));
		attachmentList = new ArrayList<AttachmentBean>();
		attachmentLists = new ArrayList<AttachmentBean>();
		rAttachmentList = new ArrayList<AttachmentBean>();
		beforeAttachmentList = new ArrayList<AttachmentBean>();
		// The adapter is built on attachmentList; later changes reach the view through
		// setDataChanged.
		adapter = new AttachmentExpandableListAdapter(this, attachmentList);
		infoContentLv.setAdapter(adapter);
		
		// 添加客户端来源提示信息
		remindWord = "\n\n\n\n\n\n\n来自"+Constants.loginName+"的Android客户端";
		// Seven blank lines precede the signature so the cursor starts above it; the gray span
		// covers the whole string.
		SpannableString ss = new SpannableString(remindWord);
		ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoContentEt.setText(ss);
		
		// 获取输入的信息主题内容
		infoTitleEt = (EditText) findViewById(R.id.infoTitleEt);
		personService = new PersonService(this);
		personBean = new PersonBean();
		informationService = new InformationService(this);
		intent = getIntent();
		// 标记信息类型 保存--发送--转发
		infoType = intent.getIntExtra("infoType", 0);
		// isForward only matters when infoType is 3.
		isForward = intent.getBooleanExtra("isForward", false);
		// 草稿箱
		if (infoType == 2) {
			// A draft stores its attachments as two comma-joined strings, URLs and local names, in
			// the format the handler writes.
			infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
			receiverNameEt.setText(infoBean.getReceivedUser());
			infoTitleEt.setText(infoBean.getTitle());
			infoContentEt.setText(infoBean.getContent());
			sendUserIds = infoBean.getReceivedUserId();
			sendGroupIds = infoBean.getGroupId();
			recordPrimaryId = infoBean.getPrimaryId();
			// Attachments are rebuilt only when the stored name list is non-empty.
			if (!infoBean.getLocalFileName().equals("")
					&& infoBean.getLocalFileName().length() > 0) {
				String[] data = infoBean.getAttachment().split(",");
				String[] filenames = infoBean.getLocalFileName().split(",");
				// The multi-name and single-name paths build the same beans; a name string without
				// a comma splits into one element.
				if (filenames.length != 1) {
					for (int i = 0; i < filenames.length; i++) {
						String info = filenames[i];
						AttachmentBean bean = new AttachmentBean();

						// Extension is taken from the first dot of the name, so "report.v2.doc"
						// yields ".v2.doc".
						bean.setFileExt(info.substring(info.indexOf(".")));
						bean.setFileUrl(data[i]);
						bean.setFileName(filenames[i]);
						attachmentList.add(bean);
					}
					adapter.setDataChanged(attachmentList);
				} else {
					String info = infoBean.getLocalFileName();
					AttachmentBean bean = new AttachmentBean();

					bean.setFileExt(info.substring(info.indexOf(".")));
					bean.setFileName(filenames[0]);
					bean.setFileUrl(data[0]);
					attachmentList.add(bean);
					adapter.setDataChanged(attachmentList);
				}

			}
		}
		// 回复
		if (infoType == 3) {
			//转发信息
			if(isForward)
			{
				// Forwarding keeps the body and attachments but leaves the receiver empty, so send
				// refuses until a contact is chosen.
				infoBean = (InformationBean)intent.getSerializableExtra("infoBean");
				sendUserIds = infoBean.getSendUserId();
				sendGroupIds = infoBean.getGroupId();
				infoContentEt.setText(infoBean.getContent());
				id = infoBean.getId();
				String attachment = infoBean.getAttachment();
				
				//先把原信息的附件信息加载上
				if(attachment!=null&&!attachment.equals(""))
				{

					// Forwarded attachments use another format: entries split by ';' and each
					// entry holding "ext,name,url", e.g. "pdf,a.pdf,U" gives extension pdf, name
					// a.pdf, URL U.
					String[] attachmentBeans = attachment.split(";");
					
					for(int i =0;i<attachmentBeans.length;i++)
					{
						AttachmentBean bean = new AttachmentBean();
						
						String[] beans = attachmentBeans[i].split(",");
						// The exFile mark lets send and the context menu tell forwarded files from
						// newly uploaded ones.
						bean.setExFile(true);
						bean.setFileExt(beans[0]);
						bean.setFileName(beans[1]);
						bean.setFileUrl(beans[2]);
						attachmentList.add(bean);
						beforeAttachmentList.add(bean);
					}
				}
				// Attachments are the children of group 0, so the group is expanded to show them.
				adapter.setDataChanged(attachmentList);
				//把列表强行展开
				infoContentLv.expandGroup(0);
			}
			else{
				// A reply clears the original attachment, prefixes the title and addresses the
				// original sender by user name.
				infoBean = (InformationBean) intent.getSerializableExtra("infoBean");
				infoBean.setAttachment("");
				infoTitleEt.setText("回复："+infoBean.getTitle());
				receiverNameEt.setText(infoBean.getUserName());
				sendUserIds = infoBean.getSendUserId();
				sendGroupIds = infoBean.getGroupId(); 
			}
		} else if (infoType == 4) {
			// 代表选择的列表界面
			// 发送
			PersonBean infoBean = (PersonBean) intent
					.getSerializableExtra("infoBean");
			// Here the extra is a PersonBean; the local variable shadows the InformationBean
			// field.
			sendUserIds = infoBean.getUserId();
			sendGroupIds = infoBean.getGroupId();
			// 显示选择的列表的user_name参数
			receiverNameEt.setText(infoBean.getName());
		}
	}
	
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Up to five attachments are allowed: with four the chooser opens, with five a toast
			// is shown. The chooser's result code (6, 3 or 7) is handled in onActivityResult.
			case R.id.affix_iv:// 图片或者附件
				// 如果附件数量达到5个，则不允许添加了
				if (attachmentList != null && attachmentList.size() < 5) {
					Intent intent = new Intent(ReplyInfoActivity_bak.this,ContactDetailOperateActivity.class);
					startActivityForResult(intent, 2);
				} else {
					Toast.makeText(ReplyInfoActivity_bak.this, "附件数量过多",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.title_leftBtn:// 返回
				backEvent();
				break;
			case R.id.receiverNameEt:// 选择联系人
				// Picking a contact needs the local contact list to be synced; the picker answers
				// with request 0 and result code 1.
				List<PersonBean> list = personService.queryInternalPerson();
				if(list==null||list.isEmpty())
				{
					Toast.makeText(ReplyInfoActivity_bak.this, "请先同步通讯录", Toast.LENGTH_SHORT).show();
					
				}
				else{
					Intent intent = new Intent();
					intent.setClass(ReplyInfoActivity_bak.this, ContactPersonTreeActicity.class);
					startActivityForResult(intent, 0);
				}
				 break;
			// Only the receiver field is checked before sending; title and body may be empty.
			case R.id.title_rightBtn:// 发送
				String infoTitle = infoTitleEt.getText().toString();
				String infoContent = infoContentEt.getText().toString();
				String receiverName = receiverNameEt.getText().toString();
				List<AttachmentBean> beans = adapter.getData();
				if (receiverNameEt.getText().toString().equals("")
						|| receiverNameEt.getText().toString() == null) {
					Toast.makeText(ReplyInfoActivity_bak.this, "请选择联系人",
							Toast.LENGTH_SHORT).show();
				} else {
					StringBuffer attachmentUrl = new StringBuffer();
					StringBuffer orignalName = new StringBuffer();
					requestMap = new HashMap<String, Object>();
					// 移除原始附件的StringBuffer
					StringBuffer sb = new StringBuffer();
					
					// Splits the adapter's list: forwarded files are struck from
					// beforeAttachmentList, new uploads go to attachmentLists.
					List<AttachmentBean> list2 = adapter.getData();
					for(int i= 0;i<list2.size();i++)
					{
						AttachmentBean bean = list2.get(i);
						if(bean.isExFile())
						{
							beforeAttachmentList.remove(bean);
						}
						else{
							attachmentLists.add(bean);
						}
					}
					
					// New attachments are sent as two parallel comma-joined strings, URLs and
					// original names.
					for (int i = 0; i < attachmentLists.size(); i++) {
						AttachmentBean bean = attachmentLists.get(i);
						if (i == 0) {
							attachmentUrl.append(bean.getFileUrl());
							orignalName.append(bean.getFileName());
						} else {
							attachmentUrl.append(",").append(bean.getFileUrl());
							orignalName.append(",").append(bean.getFileName());
						}
					}
					// Forwarded files the user removed, joined with commas, tell the server which
					// of the original attachments to leave out.
					for (int i = 0; i < beforeAttachmentList.size(); i++) {
						AttachmentBean bean = beforeAttachmentList.get(i);
						if (i == 0) {
							sb.append(bean.getFileUrl());
						} else {
							sb.append(",").append(bean.getFileUrl());
						}
					}
					
					requestMap.put("excludeAttachmentUrl", sb.toString());
					if(!id.equals("") && id != null)
					{
						requestMap.put("forwardingId", id);
					}
					requestMap.put("title", infoTitle);
					requestMap.put("content", infoContent);
					requestMap.put("userIds", sendUserIds);
					requestMap.put("groupIds", sendGroupIds);
					requestMap.put("userId", Constants.userId);
					requestMap.put("orignalName", orignalName.toString());
					requestMap.put("attachmentUrl", attachmentUrl.toString());
					// Same path key as doUploadAction, so the server resolves uploaded files in
					// the same folder.
					requestMap.put("pathKey", "innermsg_file_path");// 添加上传文件的文件夹路径
					// The result arrives through doAsyncJsonAction's listener as handler message 0
					// or 1.
					doAsyncJsonAction(Constants.UrlHead + "client.action.InnerMsgAction$sendMsg",
							requestMap, "信息发送中");
				}
				break;
			}
		}
	};

	/**
	 * Shows a dialog the user cannot cancel, then posts 0 to the handler on success and 1 on
	 * error, so a failed send is stored with flag "2".
	 */
	private void doAsyncJsonAction(String method,
			HashMap<String, Object> requestMap, String showDialogMsg) {
		pd = ProgressDialog.show(ReplyInfoActivity_bak.this, "", showDialogMsg,
				false, false);
		try {
			ServerAdaptor.getInstance(ReplyInfoActivity_bak.this).doAction(
					1, method, requestMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							// 发送出错后，将数据存入草稿箱
							handler.sendEmptyMessage(1);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works in two stages: the chooser's result code (6, 3 or 7) starts camera, gallery or file
	 * picker under request codes 4, 3 or 7, and their RESULT_OK answers are uploaded. The tests
	 * are separate ifs; RESULT_OK is -1, so it never matches 6, 3 or 7.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == 6)// 拍照
		{
			if (!isSdCardAvailable()) {
				Toast.makeText(ReplyInfoActivity_bak.this, "当前SD卡不可用",
						Toast.LENGTH_SHORT).show();
			} else if (attachmentList != null && attachmentList.size() < 5) {
				// The camera writes to EXTRA_OUTPUT; the attachment limit of five is checked again
				// here.
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				DateFormat df = new DateFormat();
				// The file name comes from the current time to the second with 12-hour "hh", plus
				// ".jpg".
				picName = df.format("yyyyMMdd_hhmmss", Calendar
						.getInstance(Locale.CHINA))
						+ ".jpg";
				String name = Constants.SAVE_IMAGE_PATH + picName;
				// The folder is created first so the camera can write into it; the field keeps the
				// target for request code 4.
				file = new File(Constants.SAVE_IMAGE_PATH);
				file.mkdirs();
				file = new File(Constants.SAVE_IMAGE_PATH + picName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, 4);
			} else {
				Toast.makeText(ReplyInfoActivity_bak.this, "附件数量过多",
						Toast.LENGTH_SHORT).show();
			}

		}

		// Gallery pick needs mounted external storage.
		if (resultCode == 3)// 从相册获取
		{
			if (!isSdCardAvailable()) {
				Toast.makeText(ReplyInfoActivity_bak.this, "当前SD卡不可用",
						Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 3);
			}
		}

		if (resultCode == 7)// 从文件夹获取
		{
			if (!isSdCardAvailable()) {
				Toast.makeText(ReplyInfoActivity_bak.this, "当前SD卡不可用",
						Toast.LENGTH_SHORT).show();
			} else {
				// startActivityForResult throws when no app handles the intent; the catch turns
				// that into a toast.
				try {
					intent = new Intent();
					intent.setType("application/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 7);
				} catch (Exception e) {
					Toast.makeText(ReplyInfoActivity_bak.this, "请安装文件浏览工具",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		// File-picker result: the content is copied into SAVE_IMAGE_PATH under its own name, so
		// opening it later finds a local copy, then a fresh stream from the URI is uploaded.
		if (requestCode == 7 && resultCode == RESULT_OK) {
			if (data == null)
				return;
			Uri uri = data.getData();
			// getRealPath returns null for an empty cursor or a scheme other than content or
			// file; such a pick is ignored.
			String sourcePath = getRealPath(uri);
			if (sourcePath == null)
				return;
			// Name after the last slash, e.g. "/sdcard/Download/a.pdf" gives "a.pdf".
			String imgName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
			ContentResolver cr = this.getContentResolver();

			// The copy goes in 1024-byte chunks until read returns -1; any failure is only
			// printed, and the upload below still runs.
			try {
				InputStream inputStream = cr.openInputStream(uri);
				FileOutputStream tempOutputStream = new FileOutputStream(
						Constants.SAVE_IMAGE_PATH + imgName);
				byte[] tempByte = new byte[1024];
				int temp = inputStream.read(tempByte);
				while (temp != -1) {
					tempOutputStream.write(tempByte, 0, temp);
					tempOutputStream.flush();
					temp = inputStream.read(tempByte);
				}
				inputStream.close();
				tempOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			InputStream inputStream;
			try {
				pd = ProgressDialog.show(ReplyInfoActivity_bak.this, "", "文件上传中");
				// Upload type is the text after the last dot, e.g. "notes.tar.gz" gives "gz".
				String sourceSuffix = sourcePath.substring(sourcePath
						.lastIndexOf(".") + 1);
				inputStream = cr.openInputStream(uri);
				doUploadAction(sourceSuffix, inputStream, imgName, "文件上传成功");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Gallery result: the image is copied locally under a time-based ".jpg" name and uploaded
		// as jpg with that name.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			if (data == null)
				return;
			DateFormat df = new DateFormat();
			String imgName = df.format("yyyyMMdd_hhmmss", Calendar
					.getInstance(Locale.CHINA))
					+ ".jpg";
			Uri uri = data.getData();
			String[] pojo = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, pojo, null, null, null);
			String sourcePath;
			if (cursor != null) {
				ContentResolver cr = this.getContentResolver();
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				sourcePath = cursor.getString(colunm_index);
			}
			// The stream is opened twice because the first one is consumed by the local copy.
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream inputStream = cr.openInputStream(uri);
				FileOutputStream tempOutputStream = new FileOutputStream(
						Constants.SAVE_IMAGE_PATH + imgName);
				byte[] tempByte = new byte[1024];
				int temp = inputStream.read(tempByte);
				while (temp != -1) {
					tempOutputStream.write(tempByte, 0, temp);
					tempOutputStream.flush();
					temp = inputStream.read(tempByte);
				}
				inputStream.close();
				tempOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			InputStream inputStream;
			try {
				pd = ProgressDialog.show(ReplyInfoActivity_bak.this, "", "照片上传中");
				inputStream = cr.openInputStream(uri);
				doUploadAction("jpg", inputStream, imgName, "照片上传成功");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// 当选择拍照时
		if (requestCode == 4 && resultCode == RESULT_OK) {
			// Camera result: the shot is read back from the file given as EXTRA_OUTPUT and
			// uploaded under picName.
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			pd = ProgressDialog.show(ReplyInfoActivity_bak.this, "", "照片上传中");
			doUploadAction("jpg", inputStream, picName, "照片上传成功");
		}
		// Contact picker returns the chosen PersonBean under "sendPerson"; its ids become the
		// recipients and its name fills the receiver field.
		if (requestCode == 0 && resultCode == 1) {
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			sendUserIds = personBean.getUserId();
			sendGroupIds = personBean.getGroupId();
			receiverNameEt.setText(personBean.getName());
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		// The child position indexes the adapter's list directly. A file already in
		// SAVE_IMAGE_PATH is opened with a viewer; otherwise it is downloaded through
		// downloadFile, which opens it when done.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			AttachmentBean bean = (AttachmentBean) adapter.getData().get(childPosition);
			File file = new File(new File(Constants.SAVE_IMAGE_PATH), bean.getFileName());
			//判断当前文件是否存在
			if (!file.exists()) {
				downloadFile(bean);
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
					startActivity(intent);
				} catch (Exception e) {
					MAMessage.ShowMessage(ReplyInfoActivity_bak.this, "提示信息",
							"文件打开失败，缺少工具软件，请先安装指定办公软件");
				}
			}
			return false;
		}
	};

	/**
	 * Dialog 1 is shown by backEvent when text exists but no receiver; confirming finishes without
	 * saving, cancel keeps editing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			return new AlertDialog.Builder(this).setTitle("放弃")
					.setMessage(R.string.info_noEffective_Person).setPositiveButton(
							"确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 24-hour timestamp in the default locale, used as the stored received time.
	 */
	private String getNowDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdf.format(new Date());
	}

	/**
	 * Asks the user to log in again and opens TeLoginActivity with sessionOverdue set; this
	 * activity is not finished.
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("会话已过期请重新登录");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(ReplyInfoActivity_bak.this, TeLoginActivity.class);
				intent.putExtra("sessionOverdue", true);
				startActivity(intent);
			}
		});
		builder.create().show();
	}
	
	/**
	 * 返回事件
	 */
	private void backEvent(){
		// Decides how leaving works: untouched means an empty title and a body equal to
		// remindWord. A reply always has a title, so it never counts as untouched.
		String infoTitle = infoTitleEt.getText().toString();
		String infoContent = infoContentEt.getText().toString();
		String receiverName = receiverNameEt.getText().toString();
		
		
		// 无内容时直接关闭；无收件人时弹出放弃对话框；有收件人时信息保存至草稿箱
		if ( "".equals(receiverName)) {
			// No receiver: leave at once if untouched, otherwise ask through dialog 1 whether to
			// discard.
			if ("".equals(infoTitle) && infoContent.compareTo(remindWord) == 0) {
				finish();
			} else {
				showDialog(1);
			}
		} else {
			// With a receiver and no edits the screen just closes and nothing is stored.
			if ("".equals(infoTitle) && infoContent.compareTo(remindWord) == 0) {
				finish();
			} else {
				// Message 1 makes the handler store the text with flag "2" and finish.
				handler.sendEmptyMessage(1);
				Toast.makeText(
						ReplyInfoActivity_bak.this, "信息已保存至草稿",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * super is not called, so the screen only closes through the finish calls reached from
	 * backEvent or dialog 1.
	 */
	@Override
	public void onBackPressed() {
		// backEvent 自行决定关闭、弹出对话框或保存草稿
		backEvent();
	}
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount counts as unavailable.
	 */
	private boolean isSdCardAvailable() {
		boolean isAvailable = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			isAvailable = true;
		}
		return isAvailable;
	}
	
	/**
	 * Uploads the stream under the "innermsg_file_path" key; on success the response data is a
	 * JSONObject whose "filePath" becomes the new attachment's URL.
	 */
	private void doUploadAction(String fileType, InputStream inStream,
			final String name, final String dialogMsg) {
		// 将上传文件标识传入文件将来的存放路径
		ServerAdaptor.getInstance(ReplyInfoActivity_bak.this).uploadFile(
				fileType, "innermsg_file_path", inStream,
				new ServiceSyncListener() {
					// Extension comes from the first dot of the name, e.g. "a.b.pdf" gives
					// ".b.pdf". Message 100 matches no case in the handler, so it only dismisses
					// the dialog again.
					@Override
					public void onSuccess(ActionResponse returnObject) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss(); // 关闭上传文件loading
						}
						Toast.makeText(ReplyInfoActivity_bak.this, dialogMsg,	Toast.LENGTH_SHORT).show();
						// 获取到图片或文件的服务器url
						imagePath = ((JSONObject) returnObject.getData()).optString("filePath");
						AttachmentBean bean = new AttachmentBean();
						// 取出带有后缀名的fileName
						bean.setFileExt(name.substring((name.indexOf("."))));
						bean.setFileName(name);
						bean.setFileUrl(imagePath);
						attachmentList = adapter.getData();
						attachmentList.add(bean);
						adapter.setDataChanged(attachmentList);
						infoContentLv.expandGroup(0);
						handler.sendEmptyMessage(100);
						super.onSuccess(returnObject);
					}

					@Override
					public void onError(ActionResponse returnObject) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss(); // 关闭上传文件loading
						}
						super.onError(returnObject);
					}
				});
	}
	
	/**
	 * Uses the delete and scan items from context_menu, handled in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.context_menu, menu);
	}

	/**
	 * Delete removes the item from the shared list; a forwarded file also stays in
	 * beforeAttachmentList, so send reports it as excluded. Scan downloads forwarded files and
	 * opens uploaded ones from SAVE_IMAGE_PATH.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		AttachmentBean bean = (AttachmentBean) infoContentLv.getItemAtPosition((int) info.id);
		switch (item.getItemId()) {
			case R.id.delete:
				// 删除adapter中的数据
				if(bean.isExFile())
				{
					rAttachmentList.add(bean);
				}
				attachmentList.remove(bean);
				adapter.setDataChanged(attachmentList);
				break;
			case R.id.scan:
				if(bean.isExFile())
				{
					downloadFile(bean);
				}
				else{
					//查看拍照的相片

					try {
						File file = new File(new File(Constants.SAVE_IMAGE_PATH), bean.getFileName());
						Intent intent = new Intent();

						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
						startActivity(intent);
					} catch (Exception e) {
						MAMessage.ShowMessage(this, "提示信息","文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		// True marks the delete or scan item as handled.
		return true;
	}
	
	/** 下载附件到SD卡 */
	public void downloadFile(final AttachmentBean fileBean) {
		// 无SD卡时返回
		if (getSDcard() == null) {
			MAMessage.ShowMessage(this, R.string.prompt_message,R.string.please_check_sd);
			return;
		}
		// Files are saved under the "moa" folder of the SD card; the name check below rejects
		// targets that resolve outside it.
		File downloadDir = new File(getSDcard().toString() + File.separator + "moa");
		String filePath = downloadDir.toString() + File.separator + fileBean.getFileName();
		// E.g. a name of "../x.pdf" resolves to the card root, so the path fails the containment
		// test and is refused.
		if (fileBean.getFileName() == null || !isInsideDirectory(downloadDir, new File(filePath))) {
			MAMessage.ShowMessage(this, R.string.download_file_faile, "不支持的格式");
			return;
		}
		// This dialog can be cancelled, unlike the send dialog.
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
		// 下载文件的URL	
		download.setFileUrl(fileBean.getFileUrl());
		// 文件存放路径 
		download.setFilePath(filePath); 
		// On error the server message is shown and the dialog closed; on success the saved file is
		// opened with the attachment's intent type.
		download.setListener(new ServiceSyncListener() {
			@Override
			public void onError(ActionResponse returnObject) {
				Log.i(TAG, "error" + returnObject.getMessage());
				MAMessage.ShowMessage(ReplyInfoActivity_bak.this, R.string.download_file_faile, returnObject.getMessage());
				if (pd != null && pd.isShowing()) {
					pd.dismiss(); // 关闭loading
				}
			}
			 
			@Override
			public void onSuccess(ActionResponse returnObject) {
				
		    Log.i(TAG, "success" + returnObject.getMessage());
				
		    
				// A null data object means no file; the message is shown only when this activity
				// is the task root.
				if (returnObject.getData() == null) {
					if (isTaskRoot()) {
						MAMessage.ShowMessage(ReplyInfoActivity_bak.this, R.string.download_file_faile, returnObject.getMessage());
					}
					if (pd != null && pd.isShowing()) {
						pd.dismiss(); // 关闭loading
					}
					return;
				}

				File file = (File) returnObject.getData();
				try {
					// An empty intent type means no viewer is known for the extension, so the file
					// is not opened.
					String intentType = fileBean.getIntentType();

		           //如果没有匹配的文件类型则报错 
					if (intentType == null || "".equals(intentType)) {
			        if (isTaskRoot()) {					
				MAMessage.ShowMessage(ReplyInfoActivity_bak.this, R.string.download_file_faile, "不支持的格式");
				  	    }
						return;
					}
					// A missing viewer raises ActivityNotFoundException, reported as a message.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), intentType);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					MAMessage.ShowMessage(ReplyInfoActivity_bak.this, "提示信息","文件打开失败，缺少工具软件，请先安装指定办公软件");
				}

				if (pd != null && pd.isShowing()) {

						pd.dismiss(); // 关闭loading

					}
			}
		});
		download.execute("");
		 
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
	 * separator keeps "/sd/moa2/x" from passing for "/sd/moa", and the folder itself fails; an
	 * IOException also returns false.
	 */
	private boolean isInsideDirectory(File dir, File target) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获取文件绝对路径
	 * @param fileUrl
	 * @return
	 */
	private String getRealPath(Uri fileUrl)
	{
		// Returns the file path for a content or file URI; a null URI, another scheme or an empty
		// cursor yields null.
		String fileName = null;
		Uri filePathUri = fileUrl;
		if(fileUrl!=null)
		{
			if (fileUrl.getScheme().toString().compareTo("content")==0)      
			{
				Cursor cursor = getContentResolver().query(filePathUri, null, null, null, null);
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						// The _data column is looked up by name; getColumnIndexOrThrow throws
						// IllegalArgumentException when the provider lacks it.
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
						fileName = cursor.getString(column_index);
						cursor.close();
						cursor = null;

					}
				}
			} 
			else if (filePathUri.getScheme().compareTo("file") == 0)         //file:///开头的uri
			{              
				fileName = filePathUri.toString();
				fileName = filePathUri.toString().replace("file://", "");            //替换file://
			}
		}
		return fileName;
	}
}

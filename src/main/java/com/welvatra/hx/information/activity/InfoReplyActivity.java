/*
 * Composes a reply to a received message: the sender, subject and quoted body come from the
 * "infoBean" extra, and the user can add attachments from the camera, the gallery or a file
 * picker, or hold a button to record voice clips. Picked files pass through onActivityResult,
 * which re-enters itself with request code 1 and result 2 to put them in attachmentList and
 * refresh the grid. Sending uploads the attachments one at a time, chained through requestCount in
 * the upload callback, and only then posts the message request. The outcome returns through
 * handler: what 0 stores a sent copy with flag "1" and closes, and what 1 offers to save a draft.
 * Backing out opens InfoSaveActivity under request code 3, whose result decides between saving a
 * draft and closing.
 */
package com.welvatra.hx.information.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
 * 编写邮件以回复形式
 */
public class InfoReplyActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnTouchListener {
    
    /**
     * Tag passed to the Log calls in this activity.
     */
    private static final String SM_TAG = "InfoReplyActivity";
    private PersonService personService;
    // 收件人
    private PersonBean personBean;
    /**
     * Recipient ids start as the original message's sender and group in initViews, and the contact
     * picker (request 0) replaces them; recipientUserNames is set only in initViews, so after a
     * pick the userNames field still holds the original sender's name.
     */
    private String recipientUserIds;
    private String recipientGroupIds;
    private String recipientUserNames;
    /**
     * Holds the launch intent at first, then is reassigned to carry attachment beans in
     * onItemClick and onActivityResult.
     */
    private Intent intent;
    /**
     * Attachment last tapped in the grid; the playback branch (request 4, result 4) reads its app
     * path.
     */
    private InfoAttachmentBean infoAttachmentBean;
    private List<InfoAttachmentBean> infoDetailAttachmentList;
    // 附件层或布局
    private LinearLayout infoLayout1;
    // 收件人信息文本
    private EditText infoRecipientsText;
    /**
     * Its text becomes the draft's local file name in insertDrainfo.
     */
    private StringBuffer attachments;
    // 邮件详情
    private InformationBean infoBean;
    // 主题
    private EditText infoThemeText;
    // 发件人信息
    private TextView infosenderTv;
    private TextView infosenderEt;
    // 消息内容
    private EditText infoSendersText;
    private EditText infoContentText;
    
    // 附件添加按钮
    private Button attachmentChooseBtn;
    // 中间显示按钮
    private InfoImageChooseAdapter fileChooseAdapter;
    /**
     * Attachments in display order; a grid position, the operate screen's deleteIndex and the
     * upload index requestCount all address this same list.
     */
    private List<InfoAttachmentBean> attachmentList;
    
    // 数据库管理
    private InformationService infoDb;
    /**
     * Saves attachment rows and returns an id string that the stored message keeps in
     * attachmentIds.
     */
    private InfoAttachmentDb infoAttachmentDb;
    /**
     * Built when Send is clicked; the last upload callback adds orignalName and fileIds, and
     * handler case 0 reads title, content, userIds and groupIds back from it.
     */
    private HashMap<String, Object> requestMap;
    /**
     * Index of the attachment being uploaded, starting at 0; only the upload success callback
     * advances it.
     */
    private int requestCount = 0;
    
    // 0:收起 1:展开 此变量控制附件布局的显示
    private int isOpen = 0;
    /**
     * Grid that shows attachmentList through fileChooseAdapter; item taps go to onItemClick.
     */
    private InfoAttachmentGridView fileChooseGrid;
    
    // Handler 监听送出请求完成时的用户信息
    private Handler handler;
    
    /**
     * The handler is created on the main thread after initViews, so its callback runs there; it
     * only receives messages from network callbacks, which start after a Send click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(SM_TAG, "in onCreate method");
        attachments = new StringBuffer();
        // 初始化按钮操作
        initViews();
        // 主要是异步任务之间通信的数据
        handler = new Handler(new Handler.Callback() {
            // what 0 follows a successful send request; what 1 follows an upload or send error.
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                // 邮件发送请求成功
                    case 0:
                        InformationBean bean = new InformationBean();
                        // 处理邮件附件
                        String attachmentIds = "";
                        // Attachments are written to the local attachment table first so that the
                        // returned id string can link the stored message to them.
                        if (attachmentList != null && !attachmentList.isEmpty()) {
                            attachmentIds = infoAttachmentDb.saveInfoAttachment(attachmentList);
                            bean.setHasAttachment("1");
                        }
                        List<InformationBean> infoList = new ArrayList<InformationBean>();
                        bean.setAttachment("");
                        bean.setLocalFileName("");
                        bean.setTitle((String)requestMap.get("title"));
                        bean.setContent((String)requestMap.get("content"));
                        bean.setReceivedUserId((String)requestMap.get("userIds"));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        bean.setReceivedTime(sdf.format(new Date()));
                        bean.setSendUser(Constants.loginName);
                        // The stored recipient is the visible text of the recipient field, not the
                        // ids sent to the server.
                        bean.setReceivedUser(infoRecipientsText.getText().toString());
                        bean.setGroupId((String)requestMap.get("groupIds"));
                        bean.setFlag("1");// 表示送出邮件的存储类型
                        bean.setAttachmentIds(attachmentIds);
                        infoList.add(bean);
                        // saveInfo takes a list, so the single bean is wrapped in one.
                        infoDb.saveInfo(infoList);// 保存发送的邮件
                        finish();
                        break;
                    
                    // 发送失败，提示是否保存草稿
                    case 1:
                        // The items of this array map to indexes in showDialogs: 0 saves a draft,
                        // 1 closes without saving.
                        int resourcesItemId = R.array.backBtn;
                        showDialogs(resourcesItemId);
                        break;
                    default:
                        break;
                }
                // Returning false marks the message as not fully handled by the callback.
                return false;
            }
        });
    }
    
    /**
     * 初始化按钮操作
     */
    private void initViews() {
        // The "infoBean" extra is required; it is dereferenced right away, so starting this screen
        // without it throws.
        intent = getIntent();
        infoBean = (InformationBean)intent.getSerializableExtra("infoBean");
        recipientUserIds = infoBean.getSendUserId();
        recipientUserNames = infoBean.getUserName();
        recipientGroupIds = infoBean.getGroupId();
        // The composer layout is inflated into mainView, the content container supplied by
        // BaseActivity, filling it in both directions.
        View writeInfoView = getLayoutInflater().inflate(R.layout.info_write, null);
        android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        mainView.addView(writeInfoView, params);
        infoLayout1 = (LinearLayout)findViewById(R.id.infoLayout1);
        infoRecipientsText = (EditText)findViewById(R.id.infoRecipientsText);
        infoRecipientsText.setText(infoBean.getUserName());
        
        // 初始化邮件标题
        infoThemeText = (EditText)findViewById(R.id.infoThemeText);
        // Subject is the reply prefix string followed by the original title.
        infoThemeText.setText(getString(R.string.stringInfoReply) + infoBean.getTitle());
        infoThemeText.requestFocus();
        
        // 发件人
        infosenderTv = (TextView)findViewById(R.id.infosenderTv);
        infosenderTv.setText("发件人：");
        // 发件人信息
        infosenderEt = (TextView)findViewById(R.id.infosenderEt);
        // Shows the login name saved in sp, or "wu" if none is stored.
        infosenderEt.setText(sp.getString("loginName", "wu"));
        
        infoContentText = (EditText)findViewById(R.id.infoContentText);
        
        // Quotes the original: prefix string, original received time, a space, the original user
        // name, the closing string, the original content and a newline.
        infoContentText.setText(getString(R.string.stringReplyFrontContent) + infoBean.getReceivedTime() + " "
                + infoBean.getUserName() + getString(R.string.stringReplyAfterContent) + infoBean.getContent() + "\n");
        
        attachmentChooseBtn = (Button)findViewById(R.id.infoAddAttachmentBtn);
        // Every click listener set here is this activity, so all buttons end up in onClick,
        // switched on view id.
        attachmentChooseBtn.setOnClickListener(this);
        // 附件层的拍照、照片、文件按钮
        findViewById(R.id.fujian_paizhao).setOnClickListener(this);
        findViewById(R.id.fujian_zhaopian).setOnClickListener(this);
        findViewById(R.id.fujian_wenjian).setOnClickListener(this);
        
        fileChooseGrid = (InfoAttachmentGridView)findViewById(R.id.imageChooseGrid);
        fileChooseAdapter = new InfoImageChooseAdapter(this);
        fileChooseGrid.setOnItemClickListener(this);
        fileChooseGrid.setAdapter(fileChooseAdapter);
        setTitleText("写消息");
        // Left title button opens the save prompt; right title button sends.
        setTitleLeftButtonBack("", R.drawable.back_selector, this);
        setTitleRightButtonRight("", R.drawable.send_right_selector, this);
        personService = new PersonService(this);
        // attachmentList must exist before any click or touch, since onClick and onTouch call
        // size() on it.
        attachmentList = new ArrayList<InfoAttachmentBean>();
        infoDb = new InformationService(this);
        infoAttachmentDb = new InfoAttachmentDb(this);
        m_recordButton = (Button)findViewById(R.id.infoRecordBtn);
        m_recordButton.setOnTouchListener(this);
        choosePersonImgView = (ImageView)findViewById(R.id.choosePersonImage);
        choosePersonImgView.setOnClickListener(this);
    }
    
    /**
     * After its own case, every click also goes on to BaseActivity.onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 回复按钮跳转到人员选择树形结构
            case R.id.choosePersonImage:
                // Request code 0; a result code of 1 carries the chosen person in the "sendPerson"
                // extra.
                Intent intent = new Intent(this, ContactPersonTreeActicity.class);
                startActivityForResult(intent, 0);
                break;
            // Toggles the attachment panel: isOpen 0 shows it and sets 1, isOpen 1 hides it and
            // sets 0; with four or more attachments only a toast appears and the panel stays as it
            // is.
            case R.id.infoAddAttachmentBtn:
                // 超过四个就不允许操作了
                if (attachmentList.size() < 4) {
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
            // The camera is offered only when external storage is mounted; the name uses
            // "yyyyMMdd_hhmmss" (hh is the 12-hour clock) plus ".jpg" and is kept in pickPicName
            // so that request 10 can find the file.
            case R.id.fujian_paizhao:
                
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 存储照相图片的名字
                    pickPicName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                            + ".jpg";
                    // 存放照相图片的文件夹
                    File imagePath = new File(Constants.SAVE_IMAGE_PATH);
                    
                    if (!imagePath.exists()) {
                        imagePath.mkdirs();// 创建照片的存储目录
                    }
                    File file = new File(imagePath, pickPicName);
                    // EXTRA_OUTPUT makes the camera write the full image to this file, which the
                    // request 10 branch then reads.
                    Uri imageUri = Uri.fromFile(file);
                    Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent1.putExtra("orientation", 0);
                    
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // 跳转到相机Activity
                    startActivityForResult(intent1, 10);
                } else {
                    Toast.makeText(this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
                break;
            // Request code 11 is answered by the gallery branch of onActivityResult.
            case R.id.fujian_zhaopian:
                Intent intentPic = new Intent();
                /* 开启Pictures画面Type设定为image */
                intentPic.setType("image/*");
                /* 使用Intent.ACTION_GET_CONTENT这个Action */
                intentPic.setAction(Intent.ACTION_GET_CONTENT);
                /* 取得相片后返回本画面 */
                startActivityForResult(intentPic, 11);
                break;
            case R.id.fujian_wenjian:
                try {
                    Intent intentFile = new Intent();
                    intentFile.setType("application/*");
                    intentFile.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intentFile, 12);
                } catch (Exception e) {
                    Toast.makeText(this, "当前无法选择其它文件", Toast.LENGTH_SHORT).show();
                    Log.e(SM_TAG, "选择其它文件异常。。。");
                    finish();
                }
                break;
            // Request code 3: InfoSaveActivity returns 1 to save a draft or 2 to close; any other
            // result leaves the composer open.
            case R.id.title_leftBtnBack:
                Intent saveIntent = new Intent();
                saveIntent.setClass(this, InfoSaveActivity.class);
                startActivityForResult(saveIntent, 3);
                break;
            // Empty strings fill the URL, forwarding and name slots; "pathKey" matches the path
            // key the upload uses, and the last upload callback overwrites "orignalName".
            case R.id.title_rightBtnSend:
                String infoThemeString = infoThemeText.getText().toString();
                String infoContent = infoContentText.getText().toString();
                
                requestMap = new HashMap<String, Object>();
                requestMap.put("excludeAttachmentUrl", "");
                requestMap.put("forwardingId", "");
                requestMap.put("title", infoThemeString);
                requestMap.put("content", infoContent);
                requestMap.put("userIds", recipientUserIds);
                requestMap.put("groupIds", recipientGroupIds);
                requestMap.put("userNames", recipientUserNames);
                requestMap.put("userId", Constants.userId);
                requestMap.put("orignalName", "");
                requestMap.put("attachmentUrl", "");
                requestMap.put("pathKey", "innermsg_file_path");
                
                // The "sending" notification appears before any request starts; success or error
                // notifications come from the callbacks.
                showNotification(R.drawable.notificationicon, getString(R.string.stringInfoSending),
                        getString(R.string.stringInfoSending), "");
                try {
                    // With attachments, only the one at requestCount is uploaded here and
                    // doUploadAction chains the rest; the message request goes out only after the
                    // last upload. Without attachments the message is sent at once.
                    if (attachmentList != null && !attachmentList.isEmpty()) {
                        InfoAttachmentBean bean = attachmentList.get(requestCount);
                        // The upload reads the copy at the bean's app path.
                        File file = new File(bean.getAppPath());
                        InputStream inStream = new FileInputStream(file);
                        doUploadAction(bean.getFileExt(), inStream, bean.getFileName());
                    } else {
                        doAsyncJsonAction(Constants.UrlHead + "client.action.InnerMsgAction$sendMsg", requestMap);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        super.onClick(v);
    }
    
    /**
     * 显示是否保存草稿的选择框
     */
    public void showDialogs(int resourcesItemId) {
        // Builds a list dialog from the given array resource; tapping item 0 saves a draft and
        // closes, item 1 closes, and any other index does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(resourcesItemId, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 保存草稿
                if (which == 0) {
                    insertDrainfo();
                    finish();
                } else if (which == 1) {// 不保存草稿
                    finish();
                }
            }
        });
        builder.create().show();
        
    }
    
    /**
     * 保存草稿
     */
    private void insertDrainfo() {
        // 将当前用户数据信息保存为草稿类型
        InformationBean bean = new InformationBean();
        // 主题，内容，收件人
        String infoThemeString = infoThemeText.getText().toString();
        // Draft attachments come from the shared list Constants.InfoBean, not from this screen's
        // attachmentList.
        String infoContent = infoContentText.getText().toString();
        // 处理邮件附件
        String attachmentIds = "";
        if (Constants.InfoBean != null && !Constants.InfoBean.isEmpty()) {
            attachmentIds = infoAttachmentDb.saveInfoAttachment(Constants.InfoBean);
            Log.i("", "关联附件表的主键为：" + attachmentIds);
            bean.setHasAttachment("1");
        }
        List<InformationBean> infoList = new ArrayList<InformationBean>();
        String strRecipients = infoRecipientsText.getText().toString();// 收件人
        
        bean.setTitle(infoThemeString);
        // Later calls overwrite this value, so the stored receivedUserId ends up as
        // Constants.userId.
        bean.setReceivedUserId(recipientUserIds);
        bean.setContent(infoContent);
        
        // 发件人的用户ID，用来区分是否为自己发送的邮件
        bean.setReceivedUserId(Constants.userId);
        bean.setReceivedUser(strRecipients);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bean.setReceivedTime(sdf.format(new Date()));
        bean.setReceivedUserId(Constants.userId);
        bean.setReceivedUser(infoRecipientsText.getText().toString());
        // Draft rows carry the attachments buffer text as local file name and flag "2", which
        // tells them apart from sent rows with flag "1".
        bean.setLocalFileName(attachments.toString());
        bean.setFlag("2");// 表示草稿
        bean.setAttachmentIds(attachmentIds);
        infoList.add(bean);
        infoDb.saveInfo(infoList);// 将草稿保存到邮件数据库中
        finish();
        Toast.makeText(this, "保存草稿成功", Toast.LENGTH_SHORT).show();
        
    }
    
    /**
     * Opens InfoAttachmentOperateActivity with the bean and its index. operateType 2 (request 2)
     * covers jpg, png, pdf, xls, xlsx and doc; "arm" recordings get type 4 (request 4); everything
     * else gets type 3 (request 2). The extension must be non-null, since equals is called on it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InfoAttachmentBean bean = attachmentList.get(position);
        // Kept so that the playback branch knows which recording to play.
        infoAttachmentBean = attachmentList.get(position);
        intent = new Intent();
        intent.setClass(this, InfoAttachmentOperateActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("fileIndex", position);
        String strFileType = bean.getFileExt();
        if (strFileType.equals("jpg") || strFileType.equals("png") || strFileType.equals("pdf")
                || strFileType.equals("xls") || strFileType.equals("xlsx") || strFileType.equals("doc")) {
            intent.putExtra("operateType", 2);
            startActivityForResult(intent, 2);
        } else {
            if (bean.getFileExt().equals("arm")) {
                intent.putExtra("operateType", 4);
                startActivityForResult(intent, 4);

            } else {
                intent.putExtra("operateType", 3);
                startActivityForResult(intent, 2);
            }
        }
    }
    
    /**
     * The branches are separate ifs, not else-ifs. The 10, 11 and 12 branches do not check
     * resultCode, so they also run for a canceled pick. They call this method again with (1, 2),
     * which reaches the request 1 branch and then super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Contact picker result: the ids and the visible name are replaced by the chosen person.
        if (requestCode == 0 && resultCode == 1) {
            personBean = (PersonBean)data.getSerializableExtra("sendPerson");// 得到联系人选择树单选返回的参数
            recipientUserIds = personBean.getUserId();
            recipientGroupIds = personBean.getGroupId();
            infoRecipientsText.setText(personBean.getName());
        }
        
        // 写信息界面的保存
        if (requestCode == 3 && resultCode == 1) {
            insertDrainfo();
            finish();
            
        }
        
        // 写信息界面的关闭
        if (requestCode == 3 && resultCode == 2) {
            finish();
        }
        // 判断是不是jpg类型图片和其他类型文件，返回关键字： 1 ：选择附件上传 2：写信息界面的附件删除
        if (requestCode == 1 && resultCode == 2) {
            InfoAttachmentBean bean = (InfoAttachmentBean)data.getSerializableExtra("bean");
            if (bean.getFileExt().equals("jpg") || bean.getFileExt().equals("png") || bean.getFileExt().equals("xls")
                    || bean.getFileExt().equals("xlsx") || bean.getFileExt().equals("doc") || bean.getFileExt().equals("pdf")) {
                attachmentList.add(bean);
                fileChooseAdapter.dataNotifyChange(attachmentList);
            } else if ("".equals(bean.getFileExt())) {
                Log.i(SM_TAG, "选择的文件格式异常");
            } else {
                Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
            }
        }
        // 返回关键字：2：附件查看删除操作
        if ((requestCode == 2 || requestCode == 4) && resultCode == 3) {
            // Removes the index the operate screen returns; if the extra is missing, index 0 is
            // removed.
            attachmentList.remove(data.getIntExtra("deleteIndex", 0));
            fileChooseAdapter.dataNotifyChange(attachmentList);
            
        }
        // 播放语音文件
        if (requestCode == 4 && resultCode == 4) {
            if (playState == false) {
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(infoAttachmentBean.getAppPath());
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playState = false;
                
            } else {
                playState = false;
            }
            
        }
        // 相机拍照结束调用附件的保存
        if (requestCode == 10) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + pickPicName, opts);
                opts.inJustDecodeBounds = false;
                int be = (int)(opts.outHeight / (float)200);
                if (be <= 0)
                    be = 1;
                opts.inSampleSize = be;
                Bitmap bitmap = BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + pickPicName, opts);
                File originFile = new File(Constants.SAVE_IMAGE_PATH + pickPicName);
                // The camera normally wrote the file already, so this write happens only when it
                // is missing, and the attachment then points at the camera's full-size file.
                if (!originFile.exists()) {
                    originFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(originFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                }
                // The bean always claims extension "jpg" and an empty local path; it enters the
                // list through the request 1 branch.
                intent = new Intent();
                InfoAttachmentBean bean = new InfoAttachmentBean();
                bean.setAppPath(originFile.getAbsolutePath());
                bean.setLocalPath("");
                bean.setFileSize(originFile.length() + "");
                bean.setFileName(pickPicName);
                bean.setFileExt("jpg");
                intent.putExtra("bean", bean);
                // 将数据返回到附件的显示处
                onActivityResult(1, 2, intent);
            } catch (Exception e) {
                Toast.makeText(this, "获取拍摄的照片异常", Toast.LENGTH_SHORT).show();
                Log.e(SM_TAG, "获取拍摄的照片异常：" + e.getMessage());
                // The placeholder has an empty extension, which the request 1 branch only logs.
                InfoAttachmentBean bean = new InfoAttachmentBean();
                Intent intent = new Intent();
                bean.setLocalPath("");
                bean.setFileName("");
                bean.setFileExt("");
                intent.putExtra("bean", bean);
                onActivityResult(1, 2, intent);
            }
            
        }
        
        // 选择系统里面的照片返回
        if (requestCode == 11) {
            try {
                String localPath = getRealPath(data.getData());
                Bitmap bitmap = ImageCompressUtil.getimage(localPath);
                // The compressed copy keeps the original file name under SAVE_IMAGE_PATH. If a
                // file with that name already exists, it is reused and not rewritten.
                String appPath = Constants.SAVE_IMAGE_PATH + localPath.substring(localPath.lastIndexOf("/") + 1);
                File originFile = new File(appPath);// 返回一个File对象
                if (!originFile.exists()) {
                    originFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(originFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                }
                intent = new Intent();
                InfoAttachmentBean bean = new InfoAttachmentBean();
                bean.setAppPath(appPath);
                bean.setLocalPath(localPath);
                bean.setFileSize(originFile.length() + "");
                bean.setFileName(localPath.substring(localPath.lastIndexOf("/") + 1));
                // Example: "/sdcard/DCIM/a.png" gives name "a.png" and extension "png", though the
                // copy is written as JPEG data.
                bean.setFileExt(localPath.substring(localPath.lastIndexOf(".") + 1));
                intent.putExtra("bean", bean);
                // 将数据返回到附件的显示处
                onActivityResult(1, 2, intent);
            } catch (Exception e) {
                Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
                Log.e(SM_TAG, "选择其它照片文件返回异常：" + e.getMessage());
                InfoAttachmentBean bean = new InfoAttachmentBean();
                Intent intent = new Intent();
                bean.setLocalPath("");
                bean.setFileName("");
                bean.setFileExt("");
                intent.putExtra("bean", bean);
                // 将数据返回到附件的显示处
                onActivityResult(1, 2, intent);
                
            }
            
        }
        // 其它文件返回
        if (requestCode == 12) {
            try {
                InfoAttachmentBean bean = new InfoAttachmentBean();
                String localPath = getRealPath(data.getData());
                // Uri.decode turns percent escapes such as "%20" back into plain characters before
                // the file is opened.
                localPath = Uri.decode(localPath);
                File file = new File(localPath);
                // File.length() is also 0 for a path that does not exist, so missing files land
                // here. These two rejection branches set this activity's own result for its caller
                // instead of adding a bean.
                if (file.length() == 0) {
                    Toast.makeText(this, "当前文件已损坏，无法作为附件", Toast.LENGTH_SHORT).show();
                    InfoAttachmentBean infoBean2 = new InfoAttachmentBean();
                    Intent intent = new Intent();
                    infoBean2.setLocalPath("");
                    infoBean2.setFileName("");
                    infoBean2.setFileExt("");
                    intent.putExtra("bean", infoBean2);
                    setResult(2, intent);
                } else if (file.length() > (10 * 1024 * 1024)) {
                    Toast.makeText(this, "当前文件超过10M，无法作为附件", Toast.LENGTH_SHORT).show();
                    InfoAttachmentBean infoBean2 = new InfoAttachmentBean();
                    Intent intent = new Intent();
                    infoBean2.setLocalPath("");
                    infoBean2.setFileName("");
                    infoBean2.setFileExt("");
                    intent.putExtra("bean", infoBean2);
                    setResult(2, intent);
                } else {
                    bean.setFileSize(file.length() + "");
                    // Only .jpg and .png files get a compressed copy and an app path, and their
                    // size is replaced by the copy's size; other files keep just the local path.
                    if (localPath.endsWith(".jpg") || localPath.endsWith(".png")) {
                        String appPath = Constants.SAVE_IMAGE_PATH + localPath.substring(localPath.lastIndexOf("/") + 1);
                        Bitmap bitmap = ImageCompressUtil.getimage(localPath);
                        File originFile = new File(appPath);
                        if (!originFile.exists()) {
                            originFile.createNewFile();
                            FileOutputStream fos = new FileOutputStream(originFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        }
                        bean.setAppPath(appPath);
                        bean.setFileSize(originFile.length() + "");
                    }
                    
                    intent = new Intent();
                    bean.setLocalPath(localPath);
                    bean.setFileName(localPath.substring(localPath.lastIndexOf("/") + 1));
                    bean.setFileExt(localPath.substring(localPath.lastIndexOf(".") + 1));
                    intent.putExtra("bean", bean);
                    // 将数据返回到附件的显示处
                    onActivityResult(1, 2, intent);
                }
                
            } catch (Exception e) {
                Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
                Log.e(SM_TAG, "选择其它文件返回异常：" + e.getMessage());
                InfoAttachmentBean bean = new InfoAttachmentBean();
                Intent intent = new Intent();
                bean.setLocalPath("");
                bean.setFileName("");
                bean.setFileExt("");
                intent.putExtra("bean", bean);
                // 将数据返回到附件的显示处
                onActivityResult(1, 2, intent);
                
            }
            
        }
        // Also runs inside each re-entrant (1, 2) call.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * This method is convert content uri to real file path
     * @param contentUri file
     * @return The absolute path to the file
     */
    private String getRealPath(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String realPath = null;
        if (contentUri != null) {
            if (contentUri.getScheme().toString().compareTo("content") == 0) {
                Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    realPath = cursor.getString(column_index);
                    cursor.close();
                }
            } else if (contentUri.getScheme().compareTo("file") == 0) {
                realPath = contentUri.toString().replace("file://", "");
                
            }
        }
        return realPath;
        
    }

    /**
     * 上传文件
     * @param extName 文件扩展名
     * @param inStream 文件输入流
     * @param fileName 文件名称
     */
    private void doUploadAction(String extName, InputStream inStream, String fileName) {
        // The current file name is stored in the shared static Constants.fileName before each
        // upload.
        Constants.fileName = fileName;
        ServerAdaptor.getInstance(this).uploadFile(extName, "innermsg_file_path", inStream,
                new ServiceSyncListener() {
                    
                    @Override
                    public void onSuccess(ActionResponse returnObject) {
                        // If the response has no "fileId", the id stays "" and the chain
                        // continues.
                        JSONObject data = (JSONObject)returnObject.getData();
                        String fileId = "";
                        try {
                            fileId = data.getString("fileId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 得到上传成功文件所对应的标识
                        attachmentList.get(requestCount).setFileId(fileId);
                        // After the last upload, names and ids are joined, each followed by a
                        // comma. Example: "a.jpg" and "b.pdf" become "a.jpg,b.pdf,".
                        if (requestCount == attachmentList.size() - 1) {
                            StringBuilder imgNames = new StringBuilder();
                            StringBuilder imgFileId = new StringBuilder();
                            for (int i = 0; i < attachmentList.size(); i++) {
                                InfoAttachmentBean bean = attachmentList.get(i);
                                // 所有文件的原名
                                imgNames.append(bean.getFileName() + ",");
                                // 所有文件的ID唯一标识
                                imgFileId.append(bean.getFileId() + ",");
                            }
                            // 所有文件的原名
                            requestMap.put("orignalName", imgNames.toString());
                            // 所有文件的ID唯一标识
                            requestMap.put("fileIds", imgFileId.toString());
                            // 所有文件上传成功---发送异步信息到服务器端
                            doAsyncJsonAction(Constants.UrlHead + "client.action.InnerMsgAction$sendMsg", requestMap);
                        } else {
                            // Each upload starts only from the previous one's success callback, so
                            // uploads run strictly one after another in list order.
                            requestCount++;
                            try {
                                InfoAttachmentBean bean = attachmentList.get(requestCount);
                                File file = new File(bean.getAppPath());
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
                        // An upload error routes to the draft dialog; the remaining attachments
                        // are not uploaded.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = returnObject;
                        handler.sendMessage(msg);
                        showNotification(R.drawable.icon_notification_error, returnObject.getMessage(), returnObject.getMessage(), "");
                        super.onError(returnObject);
                    }
                });
    }
    
    /**
     * 发送信息异步请求 操作操作
     * @param uri
     * @param requestMap
     */
    private void doAsyncJsonAction(String uri, HashMap<String, Object> requestMap) {
        try {
            // Both callbacks hand their result to handler, so saving the sent copy and showing the
            // dialog happen in its callback on the main thread.
            ServerAdaptor.getInstance(this).doAction(1, uri, requestMap, new ServiceSyncListener() {
                @Override
                public void onSuccess(ActionResponse returnObject) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = returnObject;
                    handler.sendMessage(msg);
                    showNotification(R.drawable.icon_notification_success_bar, returnObject.getMessage(), returnObject.getMessage(), "");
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
            // Exceptions while starting the request are only printed; no handler message follows.
            e.printStackTrace();
        }
    }
    
    // //////////////////////录音中代码/////////////////////////////////////////////
    private Button m_recordButton;
    /**
     * These recording fields are static, so every instance of the activity shares them.
     * RECODE_STATE moves from RECORD_NO to RECORD_ING on press and to RECODE_ED on stop, and back
     * to RECORD_NO when a clip is too short.
     */
    private static int RECODE_STATE = 0; // 录音的状态
    private static float recodeTime = 0.0f; // 录音的时间
    private static double voiceValue = 0.0; // 麦克风获取的音量值
    private static int RECORD_NO = 0; // 不在录音
    private static int RECORD_ING = 1; // 正在录音
    private static int RECODE_ED = 2; // 完成录音
    
    // 存放录音文件
    private String recordPath;
    
    /**
     * Recording dialog, dismissed on release or when the time limit is reached.
     */
    private Dialog dialog;
    private ImageView dialog_img;
    
    private AudioRecorder audioRecorder;
    private Thread recordThread;
    private ImageView choosePersonImgView;
    
    // 按下录音按钮后录音执行的线程
    private Runnable ImgThread = new Runnable() {
        // Created when the activity object is built, so it handles messages on that thread: 0
        // stops recording at the limit, and 1 follows each amplitude sample.
        Handler imgHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Checking RECORD_ING makes this a no-op when a finger release has already
                        // stopped the recording.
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
                            // Uses the literal 1.0 where onTouch uses MIX_TIME; both thresholds
                            // are 1 second.
                            if (recodeTime < 1.0)// 说话时间小于1秒提示间隔太短
                            {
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
            // The loop polls every 200 ms while recording, adding 0.2 s and sampling the
            // amplitude; at MAX_TIME (about 300 steps for 60 s) it posts message 0 instead.
            recodeTime = 0.0f;
            while (RECODE_STATE == RECORD_ING) {
                // A MAX_TIME of 0 would turn the limit off.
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
    
    /**
     * 录音时间 控制在60秒时间内
     */
    private static int MIX_TIME = 1;
    /**
     * MIX_TIME is the shortest clip kept (1 s); MAX_TIME is the recording cap (60 s).
     */
    private static int MAX_TIME = 60;
    
    /**
     * 按下录音按钮执行动作
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing starts a recording only with fewer than five attachments and none in progress.
        // The state is set to RECORD_ING before the polling thread starts, because the thread's
        // loop runs only while it holds. An IOException from start is only printed, and the thread
        // still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 超过五个语音文件就不允许操作了
                if (attachmentList.size() < 5) {
                    if (RECODE_STATE != RECORD_ING) {
                        recordPath = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                                + ".arm";
                        audioRecorder = new AudioRecorder(recordPath);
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
            // Releasing stops the recorder and measures the polled time. Example: held 0.8 s gives
            // four 0.2 steps, below 1, so a warning appears and the state resets; held 1.4 s gives
            // seven steps and the clip is attached.
            case MotionEvent.ACTION_UP:
                // 手指抬起结束录音并添加为附件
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
                    if (recodeTime < MIX_TIME)// 说话时间小于1秒提示间隔太短
                    {
                        showWarnToast();
                        RECODE_STATE = RECORD_NO;
                    } else {
                        addRecordAttachment();
                    }
                }
                break;
        }
        // Returning false lets the button's other touch handling continue.
        return false;
    }

    /** 录音文件加入附件列表：松开按钮时与录音到时共用 */
    private void addRecordAttachment() {
        // The recording is looked up at SAVE_IMAGE_PATH plus recordPath. Its extension "arm" makes
        // a grid tap open the operate screen with type 4, which leads to playback.
        File file = new File(Constants.SAVE_IMAGE_PATH + recordPath);
        InfoAttachmentBean bean = new InfoAttachmentBean();
        bean.setAppPath(Constants.SAVE_IMAGE_PATH + recordPath);
        bean.setLocalPath("");
        bean.setFileSize(file.length() + "");
        bean.setFileName(recordPath);
        bean.setFileExt("arm");
        attachmentList.add(bean);
        fileChooseAdapter.dataNotifyChange(attachmentList);
    }
    
    // 录音时显示Dialog
    void showVoiceDialog() {
        // Full-screen, title-less dialog from my_dialog; its image view is kept in dialog_img.
        dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.my_dialog);
        
        dialog_img = (ImageView)dialog.findViewById(R.id.dialog_img);
        dialog.show();
    }
    
    // 录音时间太短时Toast显示
    void showWarnToast() {
        // Custom toast: an icon above white 14sp text, padded 20 px on every side and centred on
        // screen.
        Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);
        
        // 定义一个ImageView
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.voice_to_short);
        
        TextView mTv = new TextView(this);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);
        
        // 将ImageView和ToastView合并到Layout中
        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);// 内容居中
        
        toast.setView(linearLayout);// 将LinearLayout对象添加到Toast中
        toast.setGravity(Gravity.CENTER, 0, 0);// 起点位置为中间
        toast.show();// 显示Toast
    }
    
    private void setDialogImage() {
    }
    
    private static boolean playState = false;
    private MediaPlayer mediaPlayer;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. It opens the same save prompt as the title back button and
        // consumes the key.
        if (keyCode == 4) {
            Intent saveIntent = new Intent();
            saveIntent.setClass(this, InfoSaveActivity.class);
            startActivityForResult(saveIntent, 3);
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows one meeting notice: header fields arrive as intent extras, then the full record is read
 * from a local SQLite cache or, on a miss, fetched from the server and cached. Both paths fill the
 * shared noticedetail field and post message 1 to the handler. updateUI then builds the body as a
 * stack of text and image views and lists attachments in an expandable list. Image items are
 * downloaded to external storage and come back through the handler under their view id, with the
 * file passed in the file field. Tapping an attachment opens a local copy or downloads it first.
 */
package com.welvatra.hx.noticemeet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.json.AttachmentJsonUtil;
import com.welvatra.hx.attachment.service.AttachmentBeanService;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMettIntroActivity extends BaseActivity {
    private final String TAG = "NoticeIntroActivity";
    private Notice notice;
    private NoticeMettDetail noticedetail;
    private TextView noticeIntroTitle;   //标题
    private TextView noticeIntroTime;   //时间
    private TextView noticeIntroreleasename;  //发布人
    private ProgressDialog pd;
    private Handler handler;
    private LinearLayout detailsView;
    /**
     * Set when the id came from the NOTIFICATION_URI extra; a server fetch then also inserts a row
     * into the notice list table.
     */
    private boolean isFromPush = false;
    private String noticeId;
    private String errorMsg = "";
    /**
     * Last file delivered by an image download; the handler reads it when a view-id message
     * arrives, so it shows whichever file was stored most recently.
     */
    private File file = null;
    private ImageView image = null;
    private AttrMettDetailExpandableListAdapter adapter;
    private List<AttachmentBean> attachmentList;

    /**
     * Header values from the intent extras; each becomes null if its extra is absent, since
     * getStringExtra replaces the empty default.
     */
    String title = "";
    String time = "";
    String name = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("basic_info", 0);
        // Copies the saved user id into the shared Constants.userId, which the server request in
        // getNoticeIntro sends; an empty string is stored when none is saved.
        Constants.userId = sp.getString("userID", "");
        setTitleText("公告详情");
        setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The views looked up below come from this layout, so it is added first.
        View news_mainView = getLayoutInflater().inflate(R.layout.notice_intro, null);
        // 添加布局
        mainView.addView(news_mainView);
        // Empty placeholder so the cache path in getNoticeIntro can call setters; the server path
        // replaces it with a new instance.
        noticedetail = new NoticeMettDetail();
        noticeIntroTitle = (TextView) findViewById(R.id.notice_intro_title);
        noticeIntroTime = (TextView) findViewById(R.id.notice_intro_time);
        noticeIntroreleasename = (TextView) findViewById(R.id.notice_intro_releasename);
        detailsView = (LinearLayout) findViewById(R.id.notice_text);

        title = getIntent().getStringExtra("title");
        time = getIntent().getStringExtra("time");
        name = getIntent().getStringExtra("name");

        // The header shows the extras at once; updateUI later overwrites time and publisher with
        // stored non-null values, but never the title.
        noticeIntroTime.setText(time);
        noticeIntroreleasename.setText(name);
        noticeIntroTitle.setText(title);
        // Created in onCreate on the UI thread, so handleMessage runs there. It must exist before
        // getNoticeIntro, whose cache path posts message 1 immediately. -1 shows errorMsg, 1 calls
        // updateUI, and any value above 99 is a view id from getImg.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    MAMessage.ShowMessage(NoticeMettIntroActivity.this, R.string.download_file_faile, errorMsg);
                }
                if (msg.what == 1) {//更新界面
                    updateUI();
                }
                if (msg.what > 99) {//加载图片
                    try {
                        // Ids are item index plus 100, so the item at index 2 is looked up as view
                        // 102. A missing view or a null file leaves the view unchanged; decoding
                        // errors are printed.
                        ImageView image = (ImageView) detailsView.findViewById(msg.what);
                        if (image != null && file != null) {
                            Drawable drawable = Drawable.createFromPath(file.getPath());
                            image.setImageDrawable(drawable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Intent intent = getIntent();
        // A push launch carries the notice id under NOTIFICATION_URI; otherwise the noticeId extra
        // is used. A null or empty id skips loading and only the extras header is shown.
        if (intent.hasExtra("NOTIFICATION_URI")) {
            isFromPush = true;
            noticeId = intent.getStringExtra("NOTIFICATION_URI");
        } else {
            noticeId = intent.getStringExtra("noticeId");
        }
        if (noticeId != null && !"".equals(noticeId)) {
            getNoticeIntro(noticeId);

        }
        // Result code 5 with no data is set up front, so the caller gets it whenever the screen
        // finishes.
        setResult(5, null);
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Parses the details text as a JSON array again instead of using the array held in
        // noticedetail, which also covers the cache path where only the raw text is set. If
        // parsing fails, aryDetails stays null, the loop adds no views, and attachments are still
        // listed.
        String[] aryDetails = null;
        if (noticedetail != null) {
            if (noticedetail.getStartDate() != null) {
                noticeIntroTime.setText(noticedetail.getStartDate());
            }
            if (noticedetail.getReleaseName() != null)
                noticeIntroreleasename.setText(noticedetail.getReleaseName());
            if (noticedetail.getDetails() != null) {
                try {
                    JSONArray ary = new JSONArray(noticedetail.getDetails());
                    int len = ary.length();
                    aryDetails = new String[len];
                    for (int i = 0; i < len; i++) {
                        Object obj = ary.get(i);
                        String detail = String.valueOf(obj);
                        aryDetails[i] = detail;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i = 0; aryDetails != null && i < aryDetails.length; i++) {
                    String detail = (String) aryDetails[i];
                    if (detail != null) {
                        // An item is taken as an image when its text contains .jpg or .png
                        // anywhere, e.g. a path ending in photo.png; others become text views.
                        // Null items add no view but still use their index, so ids follow array
                        // position, not view count.
                        if (detail.contains(".jpg") || detail.contains(".png")) {
                            image = new ImageView(this);
                            // The 100 offset keeps view ids apart from the handler codes -1 and 1.
                            int id = i + 100;
                            image.setId(id);
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
                            detailsView.addView(image, vp);
                            getImg(detail, id);
                        } else {
                            TextView textview = new TextView(this);
                            textview.setId(i + 100);
                            textview.setText(detail);
                            textview.setTextColor(0xFF303030);
                            textview.setTextSize(18);
                            textview.setPadding(20, 5, 20, 5);
                            textview.setLineSpacing(1, 1.2f);
                            detailsView.addView(textview);
                        }
                    }

                }
                // Attachments are listed only inside the details check above, so a notice with
                // null details shows none. Only group 0 is expanded.
                if (attachmentList != null && !attachmentList.isEmpty()) {

                    ExpandableListView attachmentListView = (ExpandableListView) findViewById(R.id.achmentListView);

                    adapter = new AttrMettDetailExpandableListAdapter(this, attachmentList);
                    attachmentListView.setAdapter(adapter);
                    attachmentListView.expandGroup(0);
                    attachmentListView.setOnChildClickListener(onChildClickListener);
                }

            }
        }
    }


    /**
     * 获取详情的内容
     */
    private void getNoticeIntro(String id) {
        // 从数据库中获取
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this
                .getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("select * from tb_contact_noticemeet_detail where id = ?");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{id});
        // A cache hit fills noticedetail and attachmentList from local tables without any network
        // call.
        if (cursor.moveToFirst()) {
            noticedetail.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            noticedetail.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
            noticedetail.setDetails(cursor.getString(cursor.getColumnIndex("details")));
            noticedetail.setReleaseName(cursor.getString(cursor.getColumnIndex("releaseName")));
            //附件
            noticedetail.setAttachment(cursor.getString(cursor.getColumnIndex("attachment")));
            AttachmentBeanService dao = new AttachmentBeanService(this);
            String attachment = noticedetail.getAttachment();

            if (attachment != null && attachment.trim().length() > 0) {
                attachmentList = dao.queryAttachmentBean(attachment);
            }
            cursor.close();
            // Closed here only on a hit; on a miss the handle stays open for the request
            // callbacks, which use and close it.
            db.close();
            // 通知刷新
            handler.sendEmptyMessage(1);
        } else {
            cursor.close();
            // 接收消息的url
            StringBuilder sb = new StringBuilder();
            // On a miss the notice is requested with the current user id and the notice id sent as
            // announceId.
            sb.append(Constants.UrlHead).append("client.action.MeetingAction$getMeetingList");
            // 请求参数
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("userId", Constants.userId);
            requestMap.put("announceId", id);

            pd = ProgressDialog.show(this, "", "数据获取中", true, true);
            try {
                ServerAdaptor.getInstance(this).doAction(
                        1, sb.toString(),
                        requestMap, new ServiceSyncListener() {

                            @Override
                            public void onError(ActionResponse returnObject) {
                                super.onError(returnObject);
                                db.close();
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess(ActionResponse returnObject) {
                                // Only a JSONObject payload is used; other data just dismisses the
                                // dialog and leaves the extras header in place.
                                Object jsonData = returnObject.getData();
                                Log.i(TAG, "jsonData:" + jsonData);
                                String attachIds = "";
                                if (jsonData != null && jsonData instanceof JSONObject) {
                                    // Replaces the shared detail object; updateUI reads this
                                    // instance once message 1 arrives.
                                    noticedetail = new NoticeMettDetail((JSONObject) jsonData);
                                    JSONObject json = (JSONObject) jsonData;
                                    try {
                                        // Attachments are saved locally and the returned id string
                                        // is kept for the cache row. On any failure attachIds
                                        // stays empty and the row is cached without attachments,
                                        // though attachmentList may already hold the parsed list.
                                        if (json.has("attachments")) {
                                            JSONArray ary = json.getJSONArray("attachments");
                                            List<AttachmentBean> list = AttachmentJsonUtil.getAttachList(ary);
                                            AttachmentBeanService attachmentBeanService = new AttachmentBeanService(NoticeMettIntroActivity.this);
                                            attachmentList = list;
                                            attachIds = attachmentBeanService.saveAttachmentList(list);
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage(), e);
                                    }
                                    // Primary key is a random UUID with hyphens removed, 32 hex
                                    // characters; the notice id goes in the separate id column the
                                    // cache lookup searches.
                                    String key = UUID.randomUUID().toString().replace("-", "");
                                    try {
                                        // 缓存数据
                                        DatabaseHelper dbHelper = DatabaseHelper
                                                .getInstance(getApplicationContext());
                                        SQLiteDatabase db = dbHelper
                                                .getWritableDatabase();
                                        // details is stored as the raw JSON text so updateUI can
                                        // parse it the same way on a cache hit. Failures are only
                                        // logged and the screen still updates.
                                        db.execSQL("insert into tb_contact_noticemeet_detail (primary_id,id, title , startDate, details, releaseName, attachment) values(?,?,?,?,?,?,?)",
                                                new Object[]{key, id,
                                                        noticedetail.getTitle(),
                                                        noticedetail.getStartDate(),
                                                        noticedetail.getDetails(),
                                                        noticedetail.getReleaseName(), attachIds});
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "公共详情存入数据库异常。。。。");
                                    }

                                    // The db used here is the handle opened at the start of
                                    // getNoticeIntro, since the one declared in the try above is
                                    // scoped to it. A push launch also adds the notice to the list
                                    // table with the current time as startTime, details in both
                                    // details and briefIntroduction, empty top fields and bool
                                    // "0".
                                    if (isFromPush) {
                                        key = UUID.randomUUID().toString().replace("-", "");
                                        db.execSQL("insert into tb_contact_noticemeet(primary_id,userId,id,top,topDate,title,startTime,releaseName,details,briefIntroduction,bool) values(?,?,?,?,?,?,?,?,?,?,?)",
                                                new Object[]{key,Constants.userId, id, "", "",
                                                        noticedetail.getTitle(),
                                                        getNowDate(),
                                                        noticedetail.getReleaseName(),
                                                        noticedetail.getDetails(),
                                                        noticedetail.getDetails(), "0"});
                                    }
                                    db.close();
                                    // 通知刷新
                                    handler.sendEmptyMessage(1);
                                }
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        });
            } catch (MAdaptorException e) {
                e.printStackTrace();

            }
        }

    }


    /**
     * 下载图片并在对应的ImageView中显示
     *
     * @param httpimg
     * @param id
     */
    public void getImg(String httpimg, final int id) {
        // Images are saved under the external storage root in moa/news, so without storage nothing
        // is fetched and a prompt is shown.
        if (getSDcard() == null) {
            MAMessage.ShowMessage(this, R.string.prompt_message, R.string.please_check_sd);
        } else {
            if (httpimg == null || "".equals(httpimg)) {
                return;
            }
            // The local name is the text after the last slash, e.g. files/2/photo.png gives
            // photo.png, so the same name from two addresses maps to one local path.
            String[] arrayimg = httpimg.split("/");
            String httpimgfile = arrayimg[arrayimg.length - 1];

            if (httpimgfile == null || "".equals(httpimgfile)) {// 文件名不存在
                return;
            }
            String filePath = getSDcard().toString() + "/moa/news/" + httpimgfile; // 文件的路径
            // 从网络中获取图片
            AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
            // 设置文件请求的地址
            download.setFileUrl(httpimg);
            // 文件下载的路径
            download.setFilePath(filePath);
            // 下载完成后的监听
            download.setListener(new ServiceSyncListener() {
                @Override
                public void onError(ActionResponse returnObject) {
                    Log.i(TAG, "error" + returnObject.getMessage());
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                @Override
                public void onSuccess(ActionResponse returnObject) {
                    Log.i(TAG, "success" + returnObject.getMessage());
                    // A null payload shows errorMsg through message -1, then still stores null in
                    // file and posts the id, which the handler ignores because file is null.
                    if (returnObject.getData() == null) {
                        errorMsg = returnObject.getMessage() == null ? "" : returnObject.getMessage();
                        handler.sendEmptyMessage(-1);
                    }
                    file = (File) returnObject.getData();
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    handler.sendEmptyMessage(id);  //加载图片
                }
            });
            download.execute("");
        }
    }

    /**
     * Resolves folder and folder+name to canonical paths and accepts only a target strictly below
     * the folder. The name is appended with no separator, so folder must end in one: with folder
     * /data/save/, a.pdf gives /data/save/a.pdf and passes, ../a.pdf resolves to /data/a.pdf and
     * fails; with folder /data/save, a.pdf gives /data/savea.pdf and fails. Null names and
     * IOExceptions return false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(folder + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private String getNowDate() {
        // Local time as yyyy-MM-dd HH:mm:ss, used as startTime for notices inserted from a push.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }


    /**
     * Picks from the adapter's data by childPosition alone, so all children are read as one list
     * whatever the group. An existing file that passes isInsideFolder opens directly; otherwise
     * downloadFile runs, which shows an error instead if the name fails the check. Returning false
     * leaves the click unconsumed.
     */
    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            AttachmentBean bean = (AttachmentBean) adapter.getData().get(childPosition);

            File file = new File(new File(Constants.SAVE_IMAGE_PATH), bean.getFileName());
            if (!file.exists() || !isInsideFolder(Constants.SAVE_IMAGE_PATH, bean.getFileName())) { //文件不存在  从服务器下载
                downloadFile(bean);
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
                    startActivity(intent);
                } catch (Exception e) {
                    // If no installed app handles the type, startActivity throws and this prompt
                    // asks the user to install one.
                    Log.e(TAG, "查看信息详情异常：" + e.getMessage());
                    MAMessage.ShowMessage(NoticeMettIntroActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
                }
            }
            return false;
        }
    };

    public void downloadFile(AttachmentBean fileBean) {
        if (getSDcard() == null) {
            MAMessage.ShowMessage(this, R.string.prompt_message, R.string.please_check_sd);
        } else {
            // Names that would resolve outside SAVE_IMAGE_PATH are rejected before any download
            // starts.
            if (!isInsideFolder(Constants.SAVE_IMAGE_PATH, fileBean.getFileName())) {
                MAMessage.ShowMessage(this, R.string.download_file_faile, "文件名无效");
                return;
            }
            pd = ProgressDialog.show(this, "", "数据获取中", true, true);
            // Built by the same plain concatenation that isInsideFolder checked.
            String filePath = Constants.SAVE_IMAGE_PATH + fileBean.getFileName(); // 文件的路径
            // 从网络中下载文件
            AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
            // 设置文件请求的地址
            download.setFileUrl(fileBean.getServerPath());
            // 文件下载的路径
            download.setFilePath(filePath);
            // 下载完成后打开文件
            download.setListener(new ServiceSyncListener() {
                @Override
                public void onError(ActionResponse returnObject) {
                    Log.i(TAG, "error" + returnObject.getMessage());
                    MAMessage.ShowMessage(NoticeMettIntroActivity.this, R.string.download_file_faile, returnObject.getMessage());
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                @Override
                public void onSuccess(ActionResponse returnObject) {
                    Log.i(TAG, "success" + returnObject.getMessage());
                    // The failure prompt shows only while this activity is the task root; the code
                    // goes on to try opening the file either way.
                    if (returnObject.getData() == null && isTaskRoot()) {
                        MAMessage.ShowMessage(NoticeMettIntroActivity.this, R.string.download_file_faile, returnObject.getMessage());

                    }

                    File file = (File) returnObject.getData();
                    try {

                        // The type checked is getFileType while the intent uses getIntentType; an
                        // empty file type shows an unsupported-format prompt when task root and
                        // returns without opening.
                        String intentType = fileBean.getFileType();
                        if (intentType == null || "".equals(intentType)) {
                            if (isTaskRoot()) {
                                MAMessage.ShowMessage(NoticeMettIntroActivity.this, R.string.download_file_faile, "不支持的格式");
                            }
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), fileBean.getIntentType());
                        startActivity(intent);
                    } catch (Exception e) {
                        MAMessage.ShowMessage(NoticeMettIntroActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
                    }

                    // Dismissed after the open attempt, so the dialog stays up while the viewer
                    // starts.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                }
            });
            download.execute("");
        }

    }

}

/*
 * Shows the contact organization tree one level at a time from the local database through
 * ContactAllPersonService, where a row with a groupId is a department and a row without one is a
 * person. Tapping a department opens its level and records it in nodeId. The back button climbs
 * toward the top level or finishes the activity. The refresh path sends a server request whose
 * JSON reply reaches the handler, which stores it in the database, reloads the list and starts
 * avatar downloads. A "RefreshOrganize" broadcast reloads the top level in the same way.
 */
package com.welvatra.hx.contact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.FileCacheManager;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.MAdaptorProgressDialog;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.adapter.ContactAllOrganizeAdapter;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactAllPersonService;

import java.util.HashMap;
import java.util.List;

/**
 * 通讯录所有人员信息显示主界面
 */
public class ContactAllOrganizeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "ContactAllOrganizeActivity";

    private Handler handler; // 通讯录接口返回数据结果信息的处理Handler

    /**
     * Shared by both server callbacks; each callback obtains a fresh Message into this field
     * before sending it.
     */
    private Message msg;

    private Button titleLeftBtn; // 通讯录返回按钮

    private ListView contactOrganizeListView; // 通讯录主界面的ListView

    private ContactAllPersonService personService; // 通讯录人员操作Service

    private List<PersonBean> personList; // 通讯录人员列表

    private ContactAllOrganizeAdapter adapter; // adapter

    private RelativeLayout.LayoutParams layoutParams;

    private HashMap<String, Object> requestMap; // 请求数据map集合

    private TypeToken<List<PersonBean>> targetType; //需要的类型参数

    private String requestMethod = Constants.UrlHead + "client.action.PhoneBookInterAction$getPublicOrganization"; // 通讯录主界面接口内容

    /**
     * "-1" means no department has been opened yet, so onResume keeps the first list. onItemClick
     * sets it to the opened groupId, and the back button sets it to the parentId of the level it
     * shows.
     */
    private String nodeId = "-1"; // 当前节点的nodeId

    /**
     * The "Child" flag is written true when a department with members opens, and false when the
     * top level returns or an empty department is tapped. Nothing in this class reads it.
     */
    private SharedPreferences m_organizePreferences;// 保存页面状态的sharedPreferences对象引用

    /**
     * Counts finished avatar downloads, failed ones included, because each download's onError
     * calls onSuccess.
     */
    private int downLoadCount = 0; // 已完成下载的人员头像的个数

    // 刷新组织机构界面的广播接收器对象引用
    private RefreshOrganizeReceiver m_refreshOriOrganizeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "in onCreate method");
        initView();
        // Runs on the main thread. what 1 carries the server's JSON string. Any other what, such
        // as 0 from an error or an exception, only closes the progress dialog.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MAdaptorProgressDialog.dismiss(); // 关闭进度条圈
                switch (msg.what) {

                    case 1: {
                        String returnString = (String) msg.obj;

                        // A "{}" reply stores nothing, but the list below is still reloaded from
                        // the database, so rows stored earlier stay visible.
                        if ("{}".equals(returnString)) {
                            Toast.makeText(ContactAllOrganizeActivity.this, "暂无联系人", Toast.LENGTH_SHORT).show();
                        } else {
                            // targetType lets Gson build a List<PersonBean> rather than a raw list
                            // of maps.
                            personList = JsonUtil.fromJson(returnString, targetType);
                            // 调用 personDataOperate方法，根据获取的结果进行插入或者更新数据库操作
                            personService.personDataOperate(personList);
                        }
                        // 查询数据库，重现编辑过的数据信息,第一次根据groupId=1的值查询
                        personList = personService.queryContactTreeList("1", 0);
                        adapter.setDataChanged(personList);
                        downloadFile();
                    }

                    default:
                        break;
                }
                return false;
            }
        });
        m_organizePreferences = getSharedPreferences("Organize", MODE_PRIVATE);
    }

    /**
     * 初始化相关内容
     */

    private void initView() {
        // The back button is looked up in this view, so the title stack must already hold it when
        // this activity is created.
        contactTopView = Constants.contactOrgazineTitleStack.peek();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        View contactView = getLayoutInflater().inflate(R.layout.contact_organize_list, null);
        mainView.addView(contactView, layoutParams);
        requestMap = new HashMap<String, Object>();
        targetType = new TypeToken<List<PersonBean>>() {

        };
        contactOrganizeListView = (ListView) contactView.findViewById(R.id.contact_organize_list);
        personService = new ContactAllPersonService(this);
        // The first screen shows level "0" from the database before any server request is made.
        personList = personService.queryContactTreeList("0", 0);
        adapter = new ContactAllOrganizeAdapter(personList, this);
        contactOrganizeListView.setAdapter(adapter);
        contactOrganizeListView.setOnItemClickListener(this);
        titleLeftBtn = (Button) contactTopView.findViewById(R.id.contact_title_leftBtn);
        titleLeftBtn.setOnClickListener(buttonClickListener);

        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        m_refreshOriOrganizeReceiver = new RefreshOrganizeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RefreshOrganize"); // 设置intentFilter的action
        registerReceiver(m_refreshOriOrganizeReceiver, intentFilter);
    }

    /**
     * 请求数据,更新当前组织结构
     */

    private void updateData() {

        // deptLastReceivedTime is always sent empty, while the user time and id come from the
        // values kept in Constants.
        requestMap.put("deptLastReceivedTime", "");
        requestMap.put("userLastReceivedTime", Constants.userLastTime);
        requestMap.put("userId", Constants.userId);

        doOrganizeAsyncRequest(requestMethod, requestMap);
    }

    MOAOnClickListener buttonClickListener = new MOAOnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contact_title_rightBtn: // 刷新按钮
                    updateData();
                    break;

                case R.id.contact_title_leftBtn: // 通讯录返回按钮

                    // If there are no rows, the top level is already showing and the activity closes.
                    List<PersonBean> tempList = personService.queryContactTreeList(nodeId, 1); // 获取父节点
                    if (tempList.isEmpty()) {
                        finish();
                    } else {
                        PersonBean tempBean = null;

                        // Only the first row's parentId is used to decide whether the level being
                        // returned to is the top one ("0"), where the back button is hidden.
                        tempBean = tempList.get(0);
                        if ("0".equals(tempBean.getParentId())) {
                            titleLeftBtn.setVisibility(View.INVISIBLE); // 隐藏左边的按钮
                            SharedPreferences.Editor editor = m_organizePreferences.edit();
                            editor.putBoolean("Child", false);
                            editor.commit();
                        }
                        adapter.setDataChanged(tempList);
                        personList = tempList;
                        // nodeId becomes the parentId of the first row that has a non-empty
                        // groupId, which names the level now shown, so onResume reloads it. If
                        // every row is a person, nodeId keeps its old value.
                        for (int i = 0; i < tempList.size(); i++) {
                            tempBean = tempList.get(i);
                            if (!"".equals(tempBean.getGroupId())) {
                                nodeId = tempBean.getParentId();
                                break;
                            }
                        }
                    }
                    break;
            }

        }
    };

    /**
     * 接口请求方法
     * 
     * @param methodName
     * @param requestMap
     */
    private void doOrganizeAsyncRequest(String methodName, HashMap<String, Object> requestMap) {
        // Every path below sends a message to the handler (what 1 on success, 0 on error or
        // exception), and the handler closes this dialog.
        MAdaptorProgressDialog.show(this, "", "数据加载中", false, null);
        try {
            ServerAdaptor.getInstance(this).doAction(1, methodName, requestMap,
                    new ServiceSyncListener() {
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = returnObject.getData().toString();
                            handler.sendMessage(msg); // 发送Message
                            super.onSuccess(returnObject);
                        }

                        @Override
                        public void onError(ActionResponse returnObject) {
                            msg = handler.obtainMessage();
                            handler.sendMessage(msg); // 发送Message
                            super.onError(returnObject);
                        }
                    });
        } catch (MAdaptorException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 当 listview的某项条目被点击的时触发的事件方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PersonBean bean = personList.get(position);

        // A null or empty groupId marks a person, who opens in the detail screen. Any other value
        // is a department whose members are listed in place.
        if (bean.getGroupId() == null || "".equals(bean.getGroupId())) {
            Intent intent = new Intent();
            intent.setClass(this, ContactAllDetailActivity.class);
            intent.putExtra("personDetailInfo", bean);
            startActivity(intent);

        } else {
            // nodeId holds the opened department so that onResume and the back button can reload
            // from it.
            // 根据当前bean的groupId查询数据库内容，
            List<PersonBean> tempList = personService.queryContactTreeList(bean.getGroupId(), 0);

            // For an empty department, the list, nodeId and back button stay as they were, and
            // only a toast is shown.
            if (tempList == null || tempList.isEmpty()) {
                // 表示子部门下没有成员
                SharedPreferences.Editor editor = m_organizePreferences.edit();
                editor.putBoolean("Child", false);
                editor.commit();
                Toast.makeText(ContactAllOrganizeActivity.this, "该部门下暂无联系人", Toast.LENGTH_SHORT).show();

            } else {
                SharedPreferences.Editor editor = m_organizePreferences.edit();
                editor.putBoolean("Child", true);
                editor.commit();
                adapter.setDataChanged(tempList);
                personList = tempList;
                nodeId = bean.getGroupId();
                // Showing the back button here lets the user return. The button is hidden again
                // only when the back action reaches a level whose parentId is "0".
                titleLeftBtn.setOnClickListener(buttonClickListener);
                titleLeftBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册
        unregisterReceiver(m_refreshOriOrganizeReceiver);
    }

    /**
     * 下载人员头像数据的方法
     */
    public void downloadFile() {

        // Only people returned by the avatar query are considered. Downloads run asynchronously,
        // and this loop does not wait for them.
        List<PersonBean> list = personService.queryAllPersonListByAvatar();

        Log.i(TAG, "头像数目" + list.size());

        for (int i = 0; i < list.size(); i++) {

            PersonBean bean = list.get(i);
            final String avatarUrl = bean.getAvatar();
            // The cache file name is the text after the last '/'. For example, "x/y/p1.jpg" gives
            // "p1.jpg", while a URL with no '/' gives the whole string, because lastIndexOf
            // returns -1 and -1 + 1 = 0.
            boolean isExists = FileCacheManager.getCacheAvatarExistsSdCard(avatarUrl.substring(
                    avatarUrl.lastIndexOf("/") + 1, avatarUrl.length()));
            if (!isExists) {
                Log.i(TAG, "下载开始");
                AsyncDownloadFile1 download = new AsyncDownloadFile1(ContactAllOrganizeActivity.this);
                download.setFileUrl(avatarUrl);
                download.setFilePath(Constants.SAVE_IMAGE_PATH + "HeadAvatar/"
                        + avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, avatarUrl.length()));
                download.setListener(new ServiceSyncListener() {
                    @Override
                    public void onError(ActionResponse returnObject) {
                        // A failure is counted like a success, so the completion toast does not
                        // wait on a download that failed.
                        onSuccess(returnObject);
                    }

                    @Override
                    public void onSuccess(ActionResponse returnObject) {
                        Log.i(TAG, "success" + returnObject.getMessage());
                        downLoadCount++;
                        // The toast appears when the running count equals the size of the list
                        // being displayed at that moment, which is not the number of downloads
                        // started.
                        if (downLoadCount == personList.size()) {
                            Toast.makeText(ContactAllOrganizeActivity.this, "数据下载成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                download.execute("");
            }
        }

    }

    @Override
    protected void onResume() {
        // Reloads the open department, so edits made in the detail screen show after returning.
        // The reload happens before super.onResume.
        if (!nodeId.equals("-1")) {
            List<PersonBean> tempList = personService.queryContactTreeList(nodeId, 0);
            adapter.setDataChanged(tempList);
            personList = tempList;
        }
        super.onResume();
    }

    /**
     * 刷新组织机构界面的广播接收器
     */
    private class RefreshOrganizeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads level "0" without changing nodeId and starts avatar downloads again.
            personList = personService.queryContactTreeList("0", 0);
            adapter.setDataChanged(personList);
            downloadFile();

        }

    }
}

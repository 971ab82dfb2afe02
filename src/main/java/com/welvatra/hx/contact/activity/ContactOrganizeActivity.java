/*
 * Shows a contact organization tree as a list. The root level is read from ContactPersonService at
 * start. Tapping a department replaces the list with that department's entries, and tapping a
 * person opens ContactDetailActivity. The nodeId field and the "Child" flag in the "Organize"
 * preferences track the current level, and the title bar's left button walks back up a level or
 * closes the screen. A server request posts its JSON result through a Handler, which stores it via
 * the service, reloads the root list and starts avatar downloads; a "RefreshOrganize" broadcast
 * does the same reload and downloads without a request.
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
import android.view.KeyEvent;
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
import com.welvatra.hx.contact.adapter.ContactOrganizeAdapter;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;

import java.util.HashMap;
import java.util.List;

public class ContactOrganizeActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener
{
    private static final String TAG = "ContactOrganizeActivity";
    private ListView contactOrganizeListView;
    private Button titleLeftBtn;
    private ContactOrganizeAdapter adapter;
    private HashMap<String,Object> requestMap;
    private RelativeLayout.LayoutParams layoutParams;
    private List<PersonBean> personList;
    private ContactPersonService personService;
    /**
     * Full action name passed to ServerAdaptor.doAction: the UrlHead prefix followed by the
     * organization action.
     */
    private String requestMethod=Constants.UrlHead+"client.action.ContactsAction$getOrganization";
    private TypeToken<List<PersonBean>> targetType;
    /**
     * Id of the department currently shown; "-1" means none has been opened yet, so onResume skips
     * its re-query and keeps the root list from initView.
     */
    private String nodeId="-1";
    private Handler handler; 
    private Message msg;
    private SharedPreferences m_organizePreferences;// 判断导航栏是否为根节点,根节点导航栏需要隐藏
    private RefreshOrganizeReceiver m_refreshOriOrganizeReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "in onCreate method");
        initView();
        // The callback runs on the looper of the thread calling onCreate, so server callbacks
        // reach the list and adapter through this handler.
        handler=new Handler(new Handler.Callback()
        {
            
            @Override
            public boolean handleMessage(Message msg)
            {
                // Dismissed before the switch so that the success message (what 1) and the error
                // message (what 0, which falls to default) both close the progress dialog.
                MAdaptorProgressDialog.dismiss();
               
                switch (msg.what) {
                case 1:                 
            {
                String returnString = (String) msg.obj;
                // A bare "{}" body skips parsing and only shows a toast.
                if ("{}".equals(returnString))
                {
                    Toast.makeText(ContactOrganizeActivity.this, "暂无联系人", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    personList = JsonUtil.fromJson(returnString, targetType);
                    personService.personDataOperate(personList);
                }
                // The root list is re-read in both branches, so stored data is shown even when
                // nothing new arrived; nodeId is left unchanged.
                personList = personService.queryContactTreeList("1",0);
                adapter.setDataChanged(personList);
                downloadFile();
                break;
            }
                default:
                    break;
                }
                return false;
            }
        });
        m_organizePreferences = getSharedPreferences("Organize", Context.MODE_PRIVATE);
    }
    private void initView(){
        // Reads the top of the shared title stack without removing it; the left button is looked
        // up in this view.
        contactTopView = Constants.contactOrgazineTitleStack.peek();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        View contactView = this.getLayoutInflater().inflate(R.layout.contact_organize_list, null);
        this.mainView.addView(contactView, layoutParams);
        
        requestMap= new HashMap<String,Object>();
        //需要将Json数组转换为列表的操作
        targetType=new TypeToken<List<PersonBean>>(){};
        contactOrganizeListView= (ListView) contactView.findViewById(R.id.contact_organize_list);
        personService=new ContactPersonService(ContactOrganizeActivity.this);
        personList=personService.queryContactTreeList("1",0);
        
        adapter=new ContactOrganizeAdapter(personList,ContactOrganizeActivity.this);
        contactOrganizeListView.setAdapter(adapter);
        contactOrganizeListView.setOnItemClickListener(this);
        
        titleLeftBtn=(Button) contactTopView.findViewById(R.id.contact_title_leftBtn);
        //注册广播
        m_refreshOriOrganizeReceiver = new RefreshOrganizeReceiver();
        IntentFilter _myIntentFilter = new IntentFilter();
        _myIntentFilter.addAction("RefreshOrganize");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(m_refreshOriOrganizeReceiver, _myIntentFilter);
    }
    /**
     * 接收刷新通讯录的广播
     *
     */
    private class RefreshOrganizeReceiver  extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Resets the display to the root query but not nodeId, so a later onResume shows the
            // last opened department again.
            personList = personService.queryContactTreeList("1",0);
            adapter.setDataChanged(personList);
            downloadFile();
            
        }
        
    }
    
    /**
     * 客户端向服务器发送请求
     *@param method
     *@param map
     */
    private void doOrganizeAsyncRequest(String method,HashMap<String,Object> map)
    {
        MAdaptorProgressDialog.show(this, "", "数据加载中", false, null);
        try
        {
            ServerAdaptor.getInstance(this).doAction(1, method, map, new ServiceSyncListener(){
                @Override
                public void onSuccess(ActionResponse returnObject)
                {
                    msg=handler.obtainMessage();
                    msg.what=1;
                    // Only the string form of the response data is passed on; the handler parses
                    // it as a JSON array of PersonBean.
                    msg.obj=returnObject.getData().toString();
                    handler.sendMessage(msg);
                    super.onSuccess(returnObject);
                }
                @Override
                public void onError(ActionResponse returnObject) {
                    // 仅关闭进度框
                    handler.sendEmptyMessage(0);
                    super.onError(returnObject);
                }
            });
        }
        catch (MAdaptorException e)
        {
            // A synchronous failure sends no handler message, so the dialog is closed here
            // directly.
            MAdaptorProgressDialog.dismiss();
            e.printStackTrace();
        }
    }
    /**
     * 客户端向服务器请求数据的方法
     */
    private void updateData()
    {
            // The same requestMap is reused, so each call overwrites these three keys; the
            // department time is always sent empty.
            requestMap.put("deptLastReceivedTime", "");
            requestMap.put("userLastReceivedTime", Constants.userLastTime);
        requestMap.put("userId", Constants.userId);
        doOrganizeAsyncRequest(requestMethod, requestMap);
    }
    MOAOnClickListener buttonClickListener = new MOAOnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
            case R.id.contact_title_leftBtn:
            {
                // Queries the current node with second argument 1; the first entry's parent id
                // decides whether a higher level exists.
                List<PersonBean> tempList=personService.queryContactTreeList(nodeId,1);
                if (tempList.isEmpty()||"0".equals(tempList.get(0).getParentId()))// 列表为空或已到根节点时关闭当前界面
                {
                    finish();
                }
                else
                {
                    // Looks one level further up: if the list for the first entry's parent id
                    // starts with an entry whose parent is "0", the left button is hidden and
                    // "Child" is stored as false.
                    if ("0".equals(personService.queryContactTreeList(tempList.get(0).getParentId(),1).get(0).getParentId()))
                    {
                        titleLeftBtn.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor = m_organizePreferences.edit();
                        editor.putBoolean("Child", false);
                        editor.commit();
                    }
                    adapter.setDataChanged(tempList);
                    personList=tempList;
                    // nodeId becomes the parent id of the first entry with a non-empty group id;
                    // if there is none, nodeId keeps its old value.
                    for (int i = 0; i < tempList.size(); i++)
                    {
                        PersonBean tempBean = tempList.get(i);
                        if (!"".equals(tempBean.getGroupId()))
                        {
                            nodeId = tempBean.getParentId();
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.contact_title_rightBtn:
                updateData();
                break;

            default:
                break;
            }
        }
    };
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        PersonBean brforePersonBean=personList.get(position);
        // A null or empty group id marks a person; any other value marks a department.
        if (brforePersonBean.getGroupId()==null||"".equals(brforePersonBean.getGroupId()))
        {
            
            Intent intent=new Intent();
            intent.setClass(ContactOrganizeActivity.this, ContactDetailActivity.class);
            intent.putExtra("personDetailInfo", brforePersonBean);
            startActivity(intent);
        }
        else
        {
            // nodeId changes only once the department is found to hold entries, and onResume then
            // queries this group.
            List<PersonBean> tempList=personService.queryContactTreeList(brforePersonBean.getGroupId(),0);
            if (null == tempList || tempList.isEmpty())
            {
                // An empty department keeps the current list and nodeId; only the flag is cleared
                // and a toast shown.
                SharedPreferences.Editor editor = m_organizePreferences.edit();
                editor.putBoolean("Child", false);
                editor.commit();
                Toast.makeText(this, "该部门下暂无联系人", Toast.LENGTH_SHORT).show();
            }
            else
            {
                SharedPreferences.Editor editor = m_organizePreferences.edit();
                editor.putBoolean("Child", true);
                editor.commit();
                nodeId=brforePersonBean.getGroupId();
                adapter.setDataChanged(tempList);
                personList=tempList;
                // The left button gets its listener only here, once a non-empty department has
                // been opened.
                titleLeftBtn.setOnClickListener(buttonClickListener);
                titleLeftBtn.setVisibility(View.VISIBLE);
            }
            
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
      
        super.onDestroy();
        unregisterReceiver(m_refreshOriOrganizeReceiver);   
    }
    
    /**
     * Counts finished avatar downloads, failures included; it is not reset between calls, so
     * earlier counts carry over.
     */
    private int downLoadCount = 0;
    /**
     * 异步下载头像文件
     */
    public void downloadFile() {
        List<PersonBean> list = personService.queryAllPersonListByAvatar();
        Log.i(TAG, "头像数目" + list.size());
        for (int i = 0; i < list.size(); i++) {
            final PersonBean bean = list.get(i);
            final String avatarUrl = bean.getAvatar();
            // The cache key is the part of the URL after the last "/", e.g. "a/b/c.jpg" gives
            // "c.jpg"; avatars already cached under that name are not downloaded again.
            boolean flag = FileCacheManager.getCacheAvatarExistsSdCard(avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, avatarUrl.length()));
            if (!flag) {
                Log.i(TAG, "下载开始");
                AsyncDownloadFile1 download = new AsyncDownloadFile1(ContactOrganizeActivity.this);
                download.setFileUrl(avatarUrl);
                // Saved under SAVE_IMAGE_PATH plus "HeadAvatar/" with the same file name the cache
                // check uses.
                download.setFilePath(Constants.SAVE_IMAGE_PATH + "HeadAvatar/" + avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, avatarUrl.length()));
                download.setListener(new ServiceSyncListener() {
                    @Override
                    public void onError(ActionResponse returnObject) {
                        // Errors are routed to onSuccess so a failed download still advances the
                        // counter.
                        onSuccess(returnObject);
                    }

                    @Override
                    public void onSuccess(ActionResponse returnObject) {
                        Log.i(TAG, "success" + returnObject.getMessage());
                        downLoadCount ++;
                        
                        // The toast shows only when the counter equals the size of the list
                        // currently displayed, e.g. after five finished downloads while five
                        // entries are shown.
                        if(downLoadCount == personList.size()){
                            Toast.makeText(ContactOrganizeActivity.this, "数据下载成功", Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                });
                download.execute("");
            }
        }
    }
    /**
     * 重新查询当前节点的数据并刷新
     */
    @Override
    protected void onResume() {
        // After a department has been opened, returning from another activity such as the detail
        // screen re-reads that department with argument 0.
        if (!nodeId.equals("-1"))
        {
        	List<PersonBean> list = personService.queryContactTreeList(nodeId,0);
            adapter.setDataChanged(list);
            personList = list;
        }
        super.onResume();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the base Activity's back-key handling from
		// starting here; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

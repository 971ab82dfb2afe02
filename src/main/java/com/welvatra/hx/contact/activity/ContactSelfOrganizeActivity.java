/*
 * Shows a drill-down contact organisation tree read from a local store through
 * ContactSelfPersonService, starting at node "0". Tapping a group row opens its members and shows
 * the back button. The back button climbs using nodeId, and tapping a person opens
 * ContactDetailActivity. personList always mirrors the adapter's rows, because onItemClick indexes
 * it by position. A server refresh returns through the handler as message 1 and is saved, then the
 * list reloads from node "1" and missing avatars download. A "RefreshOrganize" broadcast reloads
 * the top level and avatars.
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
import com.welvatra.hx.contact.adapter.ContactOrganizeSelfAdapter;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactSelfPersonService;

import java.util.HashMap;
import java.util.List;

/**
 * 显示分级组信息
 */
public class ContactSelfOrganizeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener ,View.OnClickListener {
	private static final String TAG = "ContactSelfOrganizeActivity";
	private ListView contactOrganizeListView; // 独立组织结果listView
	private ContactOrganizeSelfAdapter adapter;
	private RelativeLayout.LayoutParams layoutParams;
	private HashMap<String, Object> requestMap;
	private List<PersonBean> personList ;
	/**
	 * Shared field reused by both request callbacks; each callback fills a fresh Message from
	 * obtainMessage before sending it.
	 */
	private Message msg;
	private TypeToken<List<PersonBean>> targetType;
	private ContactSelfPersonService personService;
	private String requestMethod = Constants.UrlHead
			+ "client.action.PhoneBookInterAction$getOrganization";
	/**
	 * "-1" means no group has been entered yet, so onResume skips its reload while it holds this
	 * value.
	 */
	private String nodeId = "-1";
	private Button titleLeftBtn;
	// 接收服务返回的handler消息 更新adapter
	private Handler handler;
	/**
	 * Preferences file "Organize" whose "Child" flag is true after entering a non-empty group and
	 * false after tapping an empty group or backing up to the level under "0".
	 */
	private SharedPreferences m_organizePreferences;  
	private RefreshOrganizeReceiver m_refreshOriOrganizeReceiver;  
	/**
	 * Counts finished avatar downloads, errors included, across every downloadFile call; it is
	 * never reset.
	 */
	private int downLoadCount = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initView();
		// The handler is built on the main thread, so list updates from request callbacks run
		// there. Message 1 carries the response JSON. Any other what, such as the default 0 from
		// the error path, only dismisses the progress dialog.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				MAdaptorProgressDialog.dismiss();
				switch (msg.what) {
				case 1:
					String returnString = (String) msg.obj;
					// A "{}" response stores nothing, but the list is still reloaded from node "1"
					// and avatars are still checked.
					if ("{}".equals(returnString)) {
						Toast.makeText(ContactSelfOrganizeActivity.this, "暂无联系人", Toast.LENGTH_SHORT).show();
					} else {
						personList = JsonUtil.fromJson(returnString, targetType);
						personService.personDataOperate(personList);
					}
					personList = personService.queryContactTreeList("1",0);
					adapter.setDataChanged(personList);
					downloadFile();
					break;
				default:
					break;
				}
				return false;
			}
			
		});
		m_organizePreferences = getSharedPreferences("Organize", MODE_PRIVATE);
	 }

	private void initView() {
		// The title view is peeked, not popped, so the stack keeps it for other screens; its left
		// button becomes the back button here.
		contactTopView = Constants.contactOrgazineTitleStack.peek();
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		View contactView = getLayoutInflater().inflate(
				R.layout.contact_organize_list, null);
		mainView.addView(contactView, layoutParams);
		
		requestMap = new HashMap<String, Object>();
		// The anonymous subclass captures the full generic type List<PersonBean> so JsonUtil can
		// deserialize a typed list.
		targetType = new TypeToken<List<PersonBean>>() {};
		
		contactOrganizeListView = (ListView) contactView
				.findViewById(R.id.contact_organize_list);
		personService = new ContactSelfPersonService(this);
		personList = personService.queryContactTreeList("0", 0);
		adapter = new ContactOrganizeSelfAdapter(personList, this);
		contactOrganizeListView.setAdapter(adapter);
		contactOrganizeListView.setOnItemClickListener(this);
		titleLeftBtn = (Button) contactTopView.findViewById(R.id.contact_title_leftBtn);
		titleLeftBtn.setOnClickListener(buttonClickListener);
		//注册刷新组织结构的广播
        
        m_refreshOriOrganizeReceiver = new RefreshOrganizeReceiver();  
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RefreshOrganize");
        // Registered here and unregistered in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the pair must stay matched.
        registerReceiver(m_refreshOriOrganizeReceiver,intentFilter); 
    }

    private void doOrganizeAsyncRequest (String requestMethod ,HashMap<String,Object> requestMap) {
    	// The dialog is non-cancelable and is closed by the handler on either callback, or
    	// directly when doAction throws.
    	MAdaptorProgressDialog.show(ContactSelfOrganizeActivity.this, "", "数据加载中", false, null);
    	try {
			ServerAdaptor.getInstance(this).doAction(
					1, requestMethod, requestMap,
					new ServiceSyncListener() {					
						@Override
						public void onSuccess(ActionResponse returnObject) {
							msg = handler.obtainMessage();
                            msg.what = 1;
                            // Only the response data is forwarded, as a string; parsing happens
                            // later in the handler.
                            msg.obj = returnObject.getData().toString();
                            handler.sendMessage(msg);
							super.onSuccess(returnObject);
						}
						
						@Override
						public void onError(ActionResponse returnObject) {
							// 新消息只用于关闭进度框
							msg = handler.obtainMessage();
							// Empty message with what 0: it falls to the handler's default case
							// and only closes the dialog.
							handler.sendMessage(msg);
							super.onError(returnObject);
						}
					});
		} catch (MAdaptorException e) {
			MAdaptorProgressDialog.dismiss();
			e.printStackTrace();
		}
    }
    
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contact_title_leftBtn:	//返回上一级，已在顶层则关闭
				// Flag 1 with the current nodeId fetches the level to return to; an empty result
				// means there is nowhere higher, so the activity closes.
				List<PersonBean> tempList = personService.queryContactTreeList(nodeId,1);
				if(tempList.isEmpty()){
					finish();
				}else{
					// When the level returned to sits under "0" (the top), the back button is
					// hidden and "Child" is cleared.
					if("0".equals(tempList.get(0).getParentId())){
                        titleLeftBtn.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor = m_organizePreferences.edit();  
                        editor.putBoolean("Child",false);
                        editor.commit();
					}
					adapter.setDataChanged(tempList);
					personList = tempList;
					// nodeId becomes the parent id of the first row whose group id is not the
					// empty string, so the next press climbs again. For example, rows whose parent
					// is "0" set nodeId to "0". If no such row exists, nodeId stays unchanged.
					for (int i = 0; i < tempList.size(); i++) {
						PersonBean tempBean = tempList.get(i);
						if(!"".equals(tempBean.getGroupId())){
							nodeId = tempBean.getParentId();
							break;
						}
					}
					
				}
				break;
			case R.id.contact_title_rightBtn:
				updateData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The department time is sent empty, while the user time and id come from Constants.
	 */
	private void updateData(){
		requestMap.put("deptLastReceivedTime", "");
		requestMap.put("userLastReceivedTime", Constants.userLastTime);
		requestMap.put("userId", Constants.userId);
		doOrganizeAsyncRequest(requestMethod, requestMap);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is valid only because personList is reassigned with every
		// adapter.setDataChanged call.
		PersonBean bean = personList.get(position);
		//点击跳转至下级
		if(bean.getGroupId() != null && !"".equals(bean.getGroupId())){
			// nodeId moves to the tapped group only when that group has members.
			List<PersonBean> tempList = personService.queryContactTreeList(bean.getGroupId(), 0);
			// An empty group leaves the displayed list and nodeId untouched and only shows a
			// toast.
			if(tempList == null || tempList.isEmpty()){
				SharedPreferences.Editor editor = m_organizePreferences.edit();  
	            editor.putBoolean("Child",false);
	            editor.commit();
				Toast.makeText(ContactSelfOrganizeActivity.this, "该部门下暂无联系人", Toast.LENGTH_SHORT).show();
			}else{
				SharedPreferences.Editor editor = m_organizePreferences.edit();  
	            editor.putBoolean("Child",true);
	            editor.commit();
				adapter.setDataChanged(tempList);
				personList = tempList;
				nodeId = bean.getGroupId();
				// The listener is set again and the button shown, undoing the hide done when the
				// top level was reached.
				titleLeftBtn.setOnClickListener(buttonClickListener);
				titleLeftBtn.setVisibility(View.VISIBLE);
			}
		}else{
			Intent intent = new Intent();
			intent.setClass(ContactSelfOrganizeActivity.this,ContactDetailActivity.class);
			// The bean travels as an Intent extra, so PersonBean has to be Serializable or
			// Parcelable.
			intent.putExtra("personDetailInfo", bean);
			ContactSelfOrganizeActivity.this.startActivity(intent);
		}
	}
	  
	  @Override  
	    protected void onDestroy() {  
	        super.onDestroy();   
	        unregisterReceiver(m_refreshOriOrganizeReceiver);
	    }  
	 //多文件下载方法
		public void downloadFile(){
			List<PersonBean> list = personService.queryAllPersonListByAvatar();
			
			Log.i(TAG, "头像数目" + list.size());
		   	for(int i = 0; i < list.size(); i++){
		   		PersonBean bean = list.get(i);
		   		final String avatarUrl = bean.getAvatar();
		   		// The cache name is the text after the last "/", e.g. "img/a.png" gives "a.png".
		   		// Without a "/", lastIndexOf returns -1 and the whole URL is used.
		   		boolean flag = FileCacheManager.getCacheAvatarExistsSdCard(avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, avatarUrl.length()));
		   		if(!flag){
		   			Log.i(TAG, "下载开始");
		   			AsyncDownloadFile1 download = new AsyncDownloadFile1(ContactSelfOrganizeActivity.this);
					download.setFileUrl(avatarUrl);
					download.setFilePath(Constants.SAVE_IMAGE_PATH + "HeadAvatar/" + avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, avatarUrl.length()));
					download.setListener(new ServiceSyncListener(){

						@Override
						public void onError(ActionResponse returnObject) {
							// Failures go through onSuccess, so they count toward downLoadCount.
							onSuccess(returnObject);
						}
						
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Log.i("ContactSelfOrganizeActivity", "success" + returnObject.getMessage());
							downLoadCount = downLoadCount + 1;
							// The toast appears only when the running count exactly equals the
							// number of rows displayed at that moment.
							if(downLoadCount == personList.size()){
								Toast.makeText(ContactSelfOrganizeActivity.this, "数据下载成功", Toast.LENGTH_SHORT).show();
							}
						}
						});
					// The task runs asynchronously, and its listener fires later for each file.
					download.execute("");
		   		}
		   	}
		}
		
	@Override
	protected void onResume() {
		// After returning from another screen, the current group is read again so edits to the
		// local store show up.
		if(!nodeId.equals("-1")){
			List<PersonBean> tempList = personService.queryContactTreeList(nodeId, 0);
			adapter.setDataChanged(tempList);
			personList = tempList;
		}
		super.onResume();
	}

	//刷新组织结构的广播接收器
    private class RefreshOrganizeReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {
        	// The broadcast always resets the view to node "0", the same query as initView, though
        	// nodeId keeps its old value.
        	personList = personService.queryContactTreeList("0", 0);
    		adapter.setDataChanged(personList);
    		downloadFile();
        }    
    } 
	
}

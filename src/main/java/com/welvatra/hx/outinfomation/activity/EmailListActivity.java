/*
 * Shows the folder list of one external mailbox, whose settings bean arrives in the launching
 * intent under "bean". On creation it asks the server for the folders. The success callback passes
 * the raw JSON to a Handler, which saves it through EmailSetService and rebuilds the list from
 * that local store. A title-bar popup of five folder names sets the 1-based type1, and onResume
 * and onRestart re-query for type1 so the list and the "name(count)" title follow it. Tapping a
 * row opens EmailListListActivity, and a server error with code 3 ends the activity with result 2.
 */
package com.welvatra.hx.outinfomation.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorProgressDialog;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.information.adapter.InfoPopWindowListAdapter;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.information.pojo.InfoPopWindowBean;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;
import com.welvatra.hx.outinfomation.adapter.EmailListAdapter;
import com.welvatra.hx.outinfomation.pojo.EmailListBean;
import com.welvatra.hx.outinfomation.pojo.EmailSetBean;
import com.welvatra.hx.outinfomation.service.EmailSetService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class EmailListActivity extends BaseActivity implements RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener{

	public ProgressDialog pd;

	private static final String TAG = "InfoListActivity";

	private PopupWindow popupWindow;//信息类页面的popupWindow

	private RefreshListView infoListView;//信息列表

	private boolean isOpenPop = false;//信息类页面的popupWindow是否已经打开

	/**
	 * Passed unchanged as the third constructor argument of every EmailListAdapter built here.
	 */
	private int type = 0;//获取信息列表的类型，默认是0

	/**
	 * 1-based folder number: popup index i sets it to i+1, and the title code reads
	 * popWindowDataInit().get(type1-1), so it must stay between 1 and 5.
	 */
	private int type1 = 1;
	private List<EmailListBean> infoList;//添加infoList集合存放list数据

	private EmailListAdapter infoListAdapter;//自定义Adapter适配list

	

	private TypeToken<List<EmailListBean>> targetType;

    /**
     * Row that onRestart scrolls to via setSelection; it starts at -1.
     */
    private int selectPosition = -1;

	private InfoPopWindowBean popWindowBean;//点击popupWindow得到的对象

	private Handler handler;

	private EmailSetService informationService;//信息Service

	private String infoLastReceiveTime;

	private SharedPreferences sf;

	private EmailListBean infoBean;

	private String primaryId;

	private InfoAttachmentDb infoAttachmentDb;

	private TypeToken<List<InfoAttachmentBean>> attachmentTargetType;

	private String sendUserId;

	private Intent intent;

	private Intent intentPage;

	private String isMark;

	/**
	 * Prefix of the title set after a server load; buttonClickListener resets it on every
	 * title-bar click.
	 */
	private String title = "收信箱";
	private EmailSetBean bean;
	private String forwardId="";
	private String emailType = "1";//邮箱类型


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		intentPage = getIntent();
		// The launching intent must carry an EmailSetBean under "bean", because initView and every
		// store query below call bean.getSetId().
		bean = (EmailSetBean) intentPage.getSerializableExtra("bean");
		initView();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// Every message closes the progress dialog first, but only code 1 from
				// doAsyncJsonAction refreshes the list; code 0 from doupdateJsonAction does
				// nothing more.
				MAdaptorProgressDialog.dismiss();
				String jsonData = msg.getData().getString("respData");
				switch (msg.what) {
				case 1:
					// A body of exactly "{}" skips parsing and saving. Either way, the list is
					// then rebuilt from the local store rather than from the parsed response.
					if(jsonData == null || !"{}".equals(jsonData)) {
						infoList = JsonUtil.fromJson(jsonData, targetType);
						informationService.saveInfo(infoList);
					}
					infoList = informationService.queryInfoByType(type1 + "",0,bean.getSetId());
					infoListAdapter = new EmailListAdapter(EmailListActivity.this, infoList,type);
					infoListView.setAdapter(infoListAdapter);
					// The title becomes the prefix plus the row count, e.g. 收信箱(4) for four stored
					// rows.
					setTitleText(title+"("+infoList.size()+")", buttonClickListener);
					break;
				}
				return false;
			}
		});
	}

	private void initView() {
		View listView = getLayoutInflater().inflate(R.layout.refresh_list_view, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainView.addView(listView, layoutParams);
		sf = getSharedPreferences("basic_info", Context.MODE_PRIVATE);
		infoLastReceiveTime = sf.getString("INFO_LAST_RECEIVE_TIME","");
		infoListView = (RefreshListView) findViewById(R.id.refreshListView);
		infoListView.setDivider(this.getResources().getDrawable(R.drawable.line));
		infoListView.setCacheColorHint(0);
		infoListView.setOnItemClickListener(infoListClickListener);
		infoListView.setOnItemLongClickListener(longClickListener);
		infoListView.setOnRefreshListener(this);
		infoListView.setOnLoadMoreListener(this);
		informationService = new EmailSetService(this);
		targetType = new TypeToken<List<EmailListBean>>() {};
		attachmentTargetType = new TypeToken<List<InfoAttachmentBean>>() {};

		infoBean = new EmailListBean();
		// Created here so that onResume, which follows onCreate, can call setDataChanged on a
		// non-null adapter; this one is not attached to the list view.
		infoListAdapter = new EmailListAdapter(this);
		infoAttachmentDb = new InfoAttachmentDb(this);
		// The request body holds the party and user from Constants plus the mailbox set id;
		// OnRefresh sends the same three keys.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("userId", Constants.userId);
		requestMap.put("setId", bean.getSetId());
		String method = Constants.UrlHead+"client.action.MyOutMailAction$getOutMailFolderList";
		// Closed again by the success or error callback and by the Handler.
		MAdaptorProgressDialog.show(this, "", "数据读取中", false, null);
		doAsyncJsonAction(method, requestMap, "正在获取新信息");//开始请求Action
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		setTitleText("收件箱", buttonClickListener);//设置标题
		popWindowBean = popWindowDataInit().get(0);

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/** popupWindow点击事件监听 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			// Every title-bar click, back included, resets the prefix used by the next server load
			// to 收件箱.
			title = "收件箱";
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.TitleText:
				if (!isOpenPop) {
					initPopupWindow(v);
				} else {
					destroyPopupWindow();
				}
				break;
			}
		}
	};
	//点击事件监听
	AdapterView.OnItemClickListener infoListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Rows are offset by one, so list position 1 reads infoList index 0. This local bean
			// shadows the mailbox field and is the folder row handed to EmailListListActivity.
			EmailListBean bean = infoList.get(position-1);
			// emailType gets position+1 as text, e.g. position 1 gives "2".
			emailType = position + 1 +"";
			Intent intent = new Intent();
			intent.setClass(EmailListActivity.this, EmailListListActivity.class);
			intent.putExtra("bean", bean);
			startActivity(intent);
		}
	};
	/** popup点击事件监听 */
	AdapterView.OnItemClickListener popWindowClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A menu index maps to folder number index+1, e.g. 草稿箱 at index 2 gives type1 3. The
			// list is then rebuilt from the local store without a server request.
			popWindowBean = popWindowDataInit().get(position);
			type1 = position+1;
			infoList = informationService.queryInfoByType(type1+"",0,bean.getSetId());
			infoListAdapter = new EmailListAdapter(EmailListActivity.this, infoList, type);
			infoListView.setAdapter(infoListAdapter);
			infoListAdapter.notifyDataSetChanged();
			destroyPopupWindow();
			setTitleText(new StringBuilder(String.valueOf(popWindowBean.getName())).append("(").append(infoList.size()).append(")").toString(), buttonClickListener);
		}
	};

	/** 初始化popupWindow */
	private void initPopupWindow(View parent) {
		View popupWindowView=getLayoutInflater().inflate(R.layout.pop_list_v3, null, false);
		ListView listview=(ListView) popupWindowView.findViewById(R.id.popWindowList);
		InfoPopWindowListAdapter popWindowAdapter=new InfoPopWindowListAdapter(this);
		// popWindowDataInit builds a fresh five-item list on each call, so the menu order is the
		// same order that type1 indexes.
		popWindowAdapter.setList(popWindowDataInit());
		listview.setAdapter(popWindowAdapter);
		listview.setOnItemClickListener(popWindowClickListener);
		popupWindow = new PopupWindow(popupWindowView,LayoutParams.FILL_PARENT ,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Any touch on the popup content clears isOpenPop, and a finger lift dismisses the popup;
		// returning false leaves the event unconsumed.
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isOpenPop = false;//点击popup外面后，popup被隐藏，设置popup标识为false
				if(event.getAction() == MotionEvent.ACTION_UP){//如果是弹起事件，那么dismiss
					destroyPopupWindow();
				}
				return false;
			}
		});
		popupWindow.update();
		// Shown below the title bar view, shifted 50 pixels left.
		popupWindow.showAsDropDown(parent, -50, 0);
	}
	/** popupWindow显示数据 */
	private List<InfoPopWindowBean> popWindowDataInit(){
		// Order matters: index i is folder type1 = i+1, and the names double as title prefixes.
		List<InfoPopWindowBean> popWindowList = new ArrayList<InfoPopWindowBean>();
		InfoPopWindowBean bean;
		bean=new InfoPopWindowBean("", "收信箱");
		popWindowList.add(bean);
		bean=new InfoPopWindowBean("", "发信箱");
		popWindowList.add(bean);
		bean=new InfoPopWindowBean("", "草稿箱");
		popWindowList.add(bean);
		bean=new InfoPopWindowBean("", "删除箱");
		popWindowList.add(bean);
		bean=new InfoPopWindowBean("", "其他");
		popWindowList.add(bean);
		return popWindowList;
	}

	private void destroyPopupWindow(){
		// Only a popup that is showing is dismissed and cleared; one that exists but is hidden
		// stays referenced.
		if(null!=popupWindow){//如果正在显示，那么关闭并置null
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	@Override
	protected void onRestart() {
		// When the launching intent carries "haoxeeInfo", that value is the query type with 3 as
		// the second argument, and the current adapter is reattached unchanged. Otherwise the
		// type1 folder is re-queried into a new adapter.
		if(intentPage.getStringExtra("haoxeeInfo") != null) {
			infoList = informationService.queryInfoByType(intentPage.getStringExtra("haoxeeInfo"),3,bean.getSetId());
		} else {
			infoList = informationService.queryInfoByType(type1 + "",0,bean.getSetId());
			infoListAdapter = new EmailListAdapter(this, infoList, type);
		}
		infoListView.setAdapter(infoListAdapter);
		infoListView.setSelection(selectPosition);
		// The title name always follows type1, even in the haoxeeInfo branch, while the count
		// comes from the list just queried.
		setTitleText(new StringBuilder(String.valueOf(popWindowDataInit().get(type1-1).getName())).append("(").append(infoList.size()).append(")").toString(), buttonClickListener);
		super.onRestart();
	}

		private void doAsyncJsonAction(String method, HashMap<String, Object> map,final String showDialogMsg) {
		try {
			// Request code 1. On success, the JSON text is posted to the Handler as message 1
			// under "respData", which updates the views; both outcomes end the pull-to-refresh
			// state.
			ServerAdaptor.getInstance(this).doAction(1,method,map,new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
	
					MAdaptorProgressDialog.dismiss();
					String jsonData = returnObject.getData().toString();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					JSONArray data = returnObject.getData() instanceof JSONArray ? (JSONArray) returnObject.getData() : null;
					msg.what = 1;
					bundle.putString("respData", jsonData);
					msg.setData(bundle);
					handler.sendMessage(msg);
					infoListView.onRefreshComplete();
				}
				
				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					MAdaptorProgressDialog.dismiss();
					infoListView.onRefreshComplete();
					// Code 3 is treated as an expired session, and dialog() ends the activity; any
					// other error shows the server message.
					if(returnObject.getCode() == 3) {
						dialog();
					} else {
						MAMessage.ShowMessage(EmailListActivity.this, "数据获取失败", returnObject.getMessage());
					}
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	//获取系统当前时间
	private String getNowDate(){
		// Formats the current time as year-month-day hour:minute:second in the default locale and
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return  sdf.format(new Date());
	}
	public void dialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("会话已过期请重新登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Result code 2 is returned to the caller before finishing.
				setResult(2);
				finish();
			}
		});
		builder.create().show();
	}
	private void doupdateJsonAction(HashMap<String, Object> map,final String showDialogMsg) {
		try {
			// Same endpoint as doAsyncJsonAction, but success posts code 0, on which the Handler
			// only closes the dialog, and the error path does not call onRefreshComplete.
			ServerAdaptor.getInstance(this).doAction(1,Constants.UrlHead+"client.action.MyOutMailAction$getOutMailFolderList",map,new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
	
					MAdaptorProgressDialog.dismiss();
					String jsonData = returnObject.getData().toString();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 0;
					bundle.putString("respData", jsonData);
					msg.setData(bundle);
					handler.sendMessage(msg);
					infoListView.onRefreshComplete();
				}
				
				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					MAdaptorProgressDialog.dismiss();
					if(returnObject.getCode() == 3) {
						dialog();
					} else {
						MAMessage.ShowMessage(EmailListActivity.this, "数据获取失败", returnObject.getMessage());
					}
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Remembers the pressed row, shifted by one as for taps, and opens managed dialog 1
			// through showDialog; returning false leaves the long press unconsumed.
			infoBean = infoList.get(position-1);
			showDialog(1);
			
			return false;
		}
	};

	@Override
	public void OnRefresh() {
		// Pull-to-refresh repeats the initial request without the progress dialog, and the
		// callbacks end the refresh state.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("userId", Constants.userId);
		requestMap.put("setId", bean.getSetId());
		String method = Constants.UrlHead+"client.action.MyOutMailAction$getOutMailFolderList";
		doAsyncJsonAction(method, requestMap, "正在获取新信息");//开始请求Action
	}

	//当activity开始和用户交互的时候调用。这个时候，activity会处于activity栈的顶层，
	//并且处于运行状态。系统此时会通过回调顺序onCreate（第一次）、onStart、
	// onResume把activity带到这个状态。如果发生了系统方面的中断事件，比如电话呼入，则马上执行onPause操作。
	@Override
	protected void onResume() {
		// Runs after onCreate and after every return to this screen, so the title count always
		// shows the locally stored rows of folder type1.
		infoList = informationService.queryInfoByType(type1+"",0,bean.getSetId());
		infoListAdapter.setDataChanged(infoList);
		setTitleText(new StringBuilder(String.valueOf(popWindowDataInit().get(type1-1).getName())).append("(").append(infoList.size()).append(")").toString(), buttonClickListener);
		super.onResume();
	}
	@Override
	public void OnLoadMore() {

		
	}
}

/*
 * Shows the user's internal messages in a list that switches between inbox, sent and drafts
 * through a popup under the title, backed by the local InformationService store. On start it asks
 * the server for messages received after the last stored receive time. The reply comes back
 * through ServerAdaptor, is packed into a Message and handled by the Handler, which saves the
 * messages, records the newest receive time in preferences and rebuilds the list. Tapping an inbox
 * row either opens the detail page from local data or first fetches the content from the server,
 * which the same Handler then stores and opens. The fields type, infoList and selectPosition are
 * shared by all listeners, and each change of data rebuilds the adapter from a fresh query for the
 * current type.
 */
package com.welvatra.hx.information.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorProgressDialog;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.information.adapter.InfoListAdapter;
import com.welvatra.hx.information.adapter.InfoPopWindowListAdapter;
import com.welvatra.hx.information.pojo.AttachmentBean;
import com.welvatra.hx.information.pojo.InfoPopWindowBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.service.InformationService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListActivity_copy extends BaseActivity {

	private final static String TAG = "InfoListActivity";
	// 标题
	private String title = "收件箱";
	// 列表适配器
	private InfoListAdapter infoListAdapter;
	private ListView infoListView;
	// 弹出列表
	private PopupWindow popupWindow;
	/**
	 * Guards the title click: a popup is built only while this is false, and any touch on the
	 * popup content resets it to false.
	 */
	private boolean isOpenPop = false;
	// 类型 0收件箱 1已发送 2草稿箱
	private int type = 0;
	private SharedPreferences sf;
	private InformationService informationService;
	// 信息实体
	private InformationBean infoBean;
	private List<InformationBean> infoList;
	// 消息内容、附件内容响应类
	private Handler handler;
	// 消息内容反序列化对象
	private TypeToken<List<InformationBean>> targetType;
	private TypeToken<List<AttachmentBean>> attachmentTargetType;
	// 弹出列表实体
	private InfoPopWindowBean popWindowBean;
	// 跳转页面
	private Intent intent;
	// 消息上次接收时间
	private String infoLastReceiveTime;
	// 选中消息的标记
	private String isMark;
	// 选中消息的主键
	private String primaryId;
	// 选中行
	private int selectPosition = -1;
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "in onCreate method");

		initView();

		// The Handler is bound to the looper of the thread running onCreate, so server replies
		// posted to it are handled where the views can be touched. A what of 0 carries the
		// new-message list and 1 a message detail.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				MAdaptorProgressDialog.dismiss();
				Bundle bundle = msg.getData();
				// 消息内容
				String jsonData = bundle.getString("respData");
				switch (msg.what) {
				// 获取消息内容
				case 0:
					// A reply of exactly {} means nothing new, so parsing and saving are skipped;
					// the list is still reloaded from the local store.
					if (jsonData == null || !"{}".equals(jsonData)) {
						infoList = JsonUtil.fromJson(jsonData, targetType);
						informationService.saveInfo(infoList);
					}
					infoList = informationService.queryInfoByType("0",0);
					// Receive times are compared as strings. On first run the stored value is
					// empty, which sorts before any non-empty time, so the first row's time is
					// saved. Later it is only replaced when that row's time sorts after the stored
					// one.
					if (infoList != null&&!infoList.isEmpty()&&infoLastReceiveTime.compareTo(infoList
							.get(0).getReceivedTime()) < 0) {
						infoLastReceiveTime = infoList.get(0).getReceivedTime();
						SharedPreferences.Editor editor = sf.edit();
						editor.putString("INFO_LAST_RECEIVE_TIME",infoLastReceiveTime);
						editor.commit();	
					}
					infoListAdapter = new InfoListAdapter(InfoListActivity_copy.this, infoList, type);
					infoListView.setAdapter(infoListAdapter);
					// The title shows the row count of the reloaded list, e.g. five inbox rows
					// give 收件箱(5).
					setTitleText(title + "(" + infoList.size() + ")", buttonClickListener);
					break;
				// 获取消息附件
				case 1:
					// 附件响应信息
					String attachments = bundle.getString("attachments");
					List<AttachmentBean> list = JsonUtil.fromJson(attachments, attachmentTargetType);
					StringBuilder sb = new StringBuilder();
					if (list != null&&!list.isEmpty()) {
						for (int i = 0; i < list.size(); i++) {
							AttachmentBean bean = list.get(i);
							bean.setFileExt(bean.getFileExt());
							sb.append(bean.toString());
						}
					}
					// The detail reply is an array whose first element is the message. It is
					// marked with isRead 2 and given the mark and primary key captured on tap, so
					// the update hits the local row. Its attachment field holds the concatenation
					// of each attachment bean's toString.
					InformationBean bean = JsonUtil.fromJson(jsonData, targetType).get(0);
					bean.setIsRead("2");
					bean.setIsMark(isMark);
					bean.setPrimaryId(primaryId);
					bean.setAttachment(sb.toString());
					informationService.updateInfoById(bean);
					Intent intent = new Intent();
					intent.addFlags(0);
					intent.setClass(InfoListActivity_copy.this, InfoDetailActivity.class);
					intent.putExtra("infoList", (Serializable) infoList);
					intent.putExtra("infoDetail", bean);
					intent.putExtra("attachmentList", (Serializable) list);
					startActivity(intent);
					break;
				}
				return false;
			}
		});

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 消息列表上次接收消息时间
		sf = getSharedPreferences("basic_info", 0);
		infoLastReceiveTime = sf.getString("INFO_LAST_RECEIVE_TIME", "");
		// 绑定布局
		infoListView = new ListView(this);
		Drawable d = getResources().getDrawable(R.drawable.line);
		infoListView.setDivider(d);
		infoListView.setCacheColorHint(0);
		mainView.addView(infoListView);
		// 注册监听
		infoListView.setOnItemClickListener(infoListClickListener);
		infoListView.setOnItemLongClickListener(longClickListener);		
		// 初始化信息服务类
		informationService = new InformationService(this);
		// 消息解析类型
		targetType = new TypeToken<List<InformationBean>>() {
		};
		attachmentTargetType = new TypeToken<List<AttachmentBean>>() {
		};	
		infoBean = new InformationBean();
		// 拉取新消息请求
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		requestMap.put("lastReceivedTime", infoLastReceiveTime);
		// Server actions are named as the URL prefix, the action class, a $ and the method name;
		// getMsgContent below follows the same pattern.
		String method = Constants.UrlHead + "client.action.InnerMsgAction$" + "getReceivedMsg";
		doAsyncJsonAction(method, requestMap, "正在获取新信息");
			
		// 返回按钮
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector, buttonClickListener);
		// 新建
		setTitleRightButton("新建", R.drawable.title_rightbutton_selector, buttonClickListener);
		// 标题
		setTitleText(title, buttonClickListener);
		// 弹出列表数据初始化
		popWindowBean = popWindowDataInit().get(0);
	}

	/**
	 * 标题响应事件
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			// The title is reset to the inbox name on every click, before the button id is
			// checked.
			title = "收件箱";
			switch (v.getId()) {
			// 返回
			case R.id.title_leftBtn:
				// 返回退出
				finish();
				break;
			// 标题
			case R.id.TitleText:
				if (!isOpenPop) {
					// 弹出列表
					initPopupWindow(v);
				} else {
					// 关闭列表
					destroyPopupWindow();
				}
				break;
			case R.id.title_rightBtn:// 新建信息,进入回复页面
				intent = new Intent();
				intent.setClass(InfoListActivity_copy.this, ReplyInfoActivity.class);
				// The left button's id is reused as the request code, so onActivityResult reacts
				// only to results from ReplyInfoActivity started here or from the drafts tab.
				startActivityForResult(intent, R.id.title_leftBtn);
				break;
			}
		}
	};

	/**
	 * 列表点击信息项,查看具体内容
	 */
	AdapterView.OnItemClickListener infoListClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 跟踪当前选中信息项位置
			selectPosition = position;
			// 选中的消息体
			InformationBean bean = infoList.get(position);
			primaryId = bean.getPrimaryId();
			isMark = bean.getIsMark();
			switch (type) {
			case 0:// 收件箱
				Log.i(TAG, String.valueOf(bean.getIsRead()));
				// An inbox row opens directly only when it has content and isRead is not 3.
				// Otherwise the content is fetched by id, and the Handler opens the detail page
				// once it arrives.
				if (!(bean.getIsRead().equals("3") || "".equals(bean.getContent()))) {
					Intent intent = new Intent();
					intent.putExtra("infoType", 0);
					intent.setClass(InfoListActivity_copy.this, InfoDetailActivity.class);
					List<AttachmentBean> list = new ArrayList<AttachmentBean>();
					if (bean.getAttachment() != null && !"".equals(bean.getAttachment())) {
						// Local attachments are stored as entries separated by semicolons, each
						// holding ext,name,url separated by commas. For example,
						// pdf,a.pdf,url1;png,b.png,url2 gives two beans. Each entry needs at least
						// three fields, or the read of index 2 throws.
						String[] attachments = bean.getAttachment().split(";");
						for (int i = 0; i < attachments.length; i++) {
							String[] attachment = attachments[i].split(",");
							AttachmentBean attachmentBean = new AttachmentBean();
							for(int k = 0 ;k < attachment.length; k++){
								attachmentBean.setFileExt(attachment[0]);
								attachmentBean.setFileName(attachment[1]);
								attachmentBean.setFileUrl(attachment[2]);
							}
							list.add(attachmentBean);
						}
					}
					intent.putExtra("infoList", (Serializable) infoList);
					intent.putExtra("attachmentList", (Serializable) list);
					intent.putExtra("infoDetail", bean);
					startActivity(intent);
				} else {
					// 获取消息详情请求
					HashMap<String, Object> requestMap = new HashMap<String, Object>();

					requestMap.put("isReadId", bean.getId());
					String method = Constants.UrlHead + "client.action.InnerMsgAction$" + "getMsgContent";
					doAsyncJsonAction(method, requestMap, "消息详情获取中");
				}
				break;
			case 1: {// 已发送
				Intent intent = new Intent();
				intent.putExtra("infoType", 1);
				intent.addFlags(1);
				intent.setClass(InfoListActivity_copy.this, InfoDetailActivity.class);
				intent.putExtra("infoDetail", bean);
				startActivity(intent);
				break;
			}
			// Drafts reopen in the editor with the stored bean and the same request code, so
			// saving refreshes this list.
			case 2: {// 草稿箱
				Intent intent = new Intent();
				intent.putExtra("infoType", 2);
				intent.addFlags(2);
				intent.putExtra("infoBean", bean);
				intent.setClass(InfoListActivity_copy.this, ReplyInfoActivity.class);
				startActivityForResult(intent, R.id.title_leftBtn);
				break;
			}
			}
		}
	};

	/**
	 * 初始化弹出窗体
	 * 
	 * @param parent
	 */
	private void initPopupWindow(View parent) {
		View popupWindowView = getLayoutInflater().inflate(R.layout.pop_list_v3, null, false);
		ListView listview = (ListView) popupWindowView.findViewById(R.id.popWindowList); 
		// 弹出列表数据源
		InfoPopWindowListAdapter popWindowAdapter = new InfoPopWindowListAdapter(this);
		popWindowAdapter.setList(popWindowDataInit());
		listview.setAdapter(popWindowAdapter);
		listview.setOnItemClickListener(popWindowClickListener);
		// The width is a fixed 180 pixels; focusable true lets the popup take touches and back
		// presses while it shows.
		popupWindow = new PopupWindow(popupWindowView, 180, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_bubble_pop));
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isOpenPop = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					destroyPopupWindow();
				}
				return false;
			}
		});
		popupWindow.update();
		// Shown under the title view, shifted 50 pixels to the left.
		popupWindow.showAsDropDown(parent, -50, 0);
	}

	/**
	 * 初始化popwindow数据
	 * 
	 * @return
	 */
	private List<InfoPopWindowBean> popWindowDataInit() {
		// 弹出列表实体
		List<InfoPopWindowBean> popWindowList = new ArrayList<InfoPopWindowBean>();
		// 收件箱
		InfoPopWindowBean bean = new InfoPopWindowBean("", "收件箱");
		popWindowList.add(bean);
		// 已发送
		bean = new InfoPopWindowBean("", "已发送");
		popWindowList.add(bean);
		// 草稿箱
		bean = new InfoPopWindowBean("", "草稿箱");
		popWindowList.add(bean);
		// The order inbox, sent, drafts is what makes a list position equal to the type value.
		return popWindowList;
	}

	/**
	 * 弹出列表选项处理
	 */
	AdapterView.OnItemClickListener popWindowClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 弹出列表实体
			popWindowBean = popWindowDataInit().get(position);
			// The popup position is taken directly as the type, relying on the order built in
			// popWindowDataInit.
			type = position;
			infoList = informationService.queryInfoByType(String.valueOf(type),0);
			infoListAdapter = new InfoListAdapter(InfoListActivity_copy.this, infoList, type);
			infoListView.setAdapter(infoListAdapter);
			infoListAdapter.notifyDataSetChanged();
			destroyPopupWindow();
			setTitleText(popWindowBean.getName() + "(" + infoList.size() + ")", buttonClickListener);
		}
	};

	/**
	 * 销毁弹出列表
	 */
	private void destroyPopupWindow() {
		// The reference is cleared only when the window was showing, so the next title click
		// builds a fresh popup.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	/**
	 * 返回本页时刷新当前类型的列表并恢复选中项
	 */
	@Override
	protected void onRestart() {
		// 初始化查看器
		infoList = informationService.queryInfoByType(String.valueOf(type),0);
		infoListAdapter = new InfoListAdapter(InfoListActivity_copy.this, infoList, type);
		infoListView.setAdapter(infoListAdapter);
		// Restores the row last tapped, so returning from a detail or reply page keeps the list
		// position.
		infoListView.setSelection(selectPosition);
		setTitleText(popWindowDataInit().get(type).getName() + "(" + infoList.size() + ")", buttonClickListener);
		super.onRestart();
	}

	/**
	 * 异步请求服务端数据
	 */
	private void doAsyncJsonAction(String method, HashMap<String, Object> map, String showDialogMsg) {
		// The progress dialog is shown before the request and dismissed in both callbacks as well
		// as in the Handler.
		MAdaptorProgressDialog.show(InfoListActivity_copy.this, "", "", false, null);

		try {
			// Request type 1 is passed through to ServerAdaptor as given. Replies arrive in the
			// ServiceSyncListener and are forwarded to the Handler rather than touching views
			// here.
			ServerAdaptor.getInstance(InfoListActivity_copy.this).doAction(1, method, map, new ServiceSyncListener() {

				@Override
				public void onSuccess(ActionResponse returnObject) {
					MAdaptorProgressDialog.dismiss();
					// 得到返回的数据
					String jsonData = returnObject.getData().toString();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();

					// The reply kind is inferred from selectPosition. A value of -1 means no row
					// has been tapped, so the reply is treated as the new-message list (what 0).
					// Otherwise the data is cast to a JSONArray and read as a message detail (what
					// 1).
					if (selectPosition != -1) {
						JSONArray resData = (JSONArray) returnObject.getData();
						
						try 
						 { 
							//储存到json元素中 
						 if(((JSONObject) resData.get(0)).has("attachments")) 
						 { 
						  //储存到字符串中 
						  String attachments = ((JSONObject) resData.get(0)).getString("attachments"); 
						  //储存到信息Bundle集合中，并将字符串传入，给handler处理。 
						  bundle.putString("attachments",attachments); 
						  System.out.println(attachments); 
						 } 
						 } catch (JSONException e) {
						 e.printStackTrace(); 
						 } 
						msg.what = 1;
					} else {
						msg.what = 0;
					}
					bundle.putString("respData", jsonData);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(ActionResponse returnObject) {
					Log.i("InfoListActivity", "error" + returnObject.getMessage());
					MAdaptorProgressDialog.dismiss();
					// Code 3 is handled as an expired session and ends the activity through
					// dialog(); other errors only show the server message.
					if (returnObject.getCode() == 3) {//登录已过期
						dialog();
					}else{
						MAMessage.ShowMessage(InfoListActivity_copy.this, "数据获取失败", returnObject.getMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调方法，保存的回传状态
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies to the request code used for ReplyInfoActivity are handled, and only with
		// result code 0 and data attached.
		if (requestCode == R.id.title_leftBtn) {
			if (resultCode == 0 && data != null) {
				String saveDataType = data.getStringExtra("saveDataType");
				HashMap<String,Object> saveData = (HashMap<String, Object>) data.getSerializableExtra("saveData");
				List<InformationBean> list = new ArrayList<InformationBean>();
				InformationBean bean = new InformationBean();
				bean.setTitle((String) saveData.get("title"));
				bean.setContent((String) saveData.get("content"));
				bean.setAttachment( (String) saveData.get("attachment"));
				bean.setReceivedUserId( (String) saveData.get("userIds"));
				// The editor's save type is stored as the flag, and the local time as the received
				// time.
				bean.setReceivedTime(getNowDate());
				bean.setReceivedUser((String) saveData.get("userName"));
				bean.setGroupId((String) saveData.get("groupIds"));
				bean.setFlag(saveDataType);
				list.add(bean);
				// Edits of a draft carry infoType 2 and the original key in primary, so the
				// existing row is updated; anything else is inserted as a new row.
				if ("2".equals(data.getStringExtra("infoType"))) {
					bean.setPrimaryId((String) saveData.get("primary"));
					informationService.updateUnSendInfoById(bean);
				} else {
					informationService.saveInfo(list);
				}
				infoList = informationService.queryInfoByType(String.valueOf(type),0);
				infoListAdapter = new InfoListAdapter(this, infoList, type);
				infoListView.setAdapter(infoListAdapter);
				infoListAdapter.notifyDataSetChanged();
				setTitleText(popWindowDataInit().get(type).getName() + "(" + infoList.size() + ")", buttonClickListener);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Title: getNowDate
	 * @Description: 获取当前时间
	 * @return String 返回类型
	 */
	private String getNowDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * 消息列表长按事件
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The long-pressed row is kept in infoBean because the dialog button reads it later.
			// Returning true stops a normal click from also firing.
			infoBean = infoList.get(position);
			showDialog(1);
			return true;
		}
	};
	/**
	 * Shown on an expired session; confirming sets result 2 for the caller and closes this list.
	 */
	public void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("会话已过期请重新登录");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//强制退出返回
				setResult(2);
				finish();
			}
		});
		builder.create().show();
	}
	/**
	 * 长按删除确认对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// Built for id 1 through the activity's managed dialogs. The button reads infoBean at
			// click time, so it deletes whichever row was long-pressed last.
			dialog = new AlertDialog.Builder(this).setTitle("确定删除该信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					List<String> deleteList = new ArrayList<String>();
					deleteList.add(infoBean.getPrimaryId());
					informationService.deleteInfoById(deleteList);
					infoList = informationService.queryInfoByType(String.valueOf(type),0);
					// 初始化查看器
					infoListAdapter = new InfoListAdapter(InfoListActivity_copy.this, infoList, type);
					infoListView.setAdapter(infoListAdapter);
					infoListAdapter.notifyDataSetChanged();
					// The title uses popWindowBean, which follows the last popup choice, so it
					// matches the current type.
					setTitleText(popWindowBean.getName() + "(" + infoList.size() + ")", buttonClickListener);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		}
		return dialog;
	}

}

/*
 * Shows locally stored internal messages in a pull-to-refresh list and switches among three boxes
 * picked from a drop-down popup on the title. On creation it asks the server for messages received
 * after the last stored receive time. The server callbacks post the reply to a Handler, which
 * saves the messages, re-reads them from InformationService and shows them, then writes the newest
 * receive time back to shared preferences. Tapping an inbox row whose content is not yet stored
 * locally fetches that one message, saves its attachments and opens the detail screen. The shared
 * field selectPosition decides whether a reply is handled as a list (what 0) or as a single
 * message (what 1). The fields type, infoList and the adapter are rebuilt together whenever the
 * box, a deletion or a returning screen changes the data.
 */
package com.welvatra.hx.information.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.welvatra.hx.login.activity.TeLoginActivity;
import com.welvatra.hx.information.adapter.InfoListAdapter;
import com.welvatra.hx.information.adapter.InfoPopWindowListAdapter;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.information.pojo.InfoPopWindowBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;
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

/**
 * 短信列表界面
 */

public class InfoListActivity extends BaseActivity implements RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {
	private static final String TAG = "InfoListActivity";
	/** 短信列表页面的列表控件 */
	private RefreshListView infoListView;
	/** 界面数据存储及处理模型 */
	private InformationService informationService;
	/** 用来控制弹出框是否已弹出 */
	private boolean isOpenPop = false;
	/** 弹出框对象 */
	private PopupWindow popupWindow;
	/** 信息对象 */
	private InformationBean infoBean;
	/** 信息列表数据适配器对象 */
	private InfoListAdapter infoListAdapter;
	/** 要显示的信息列表 */
	private List<InformationBean> infoList;
	/** 当前所处于的短信箱的类型 */
	private int type = 0;
	/**
	 * Row position of the last tapped item, or -1 before any tap. doAsyncJsonAction treats any
	 * value other than -1 as a detail request, and onRestart scrolls back to this row.
	 */
	private int selectPosition = -1;
	/** 当前页面的标题 */
	private String title = "收件箱";
	/** 短信对应的ID */
	private String primaryId, isMark, sendUserId, forwardId = "";
	/** 弹出框对象 */
	private InfoPopWindowBean popWindowBean;
	/** 类型转换 */
	private TypeToken<List<InformationBean>> targetType;
	/**
	 * Parses the attachments array that doAsyncJsonAction copies into the detail message's bundle.
	 */
	private TypeToken<List<InfoAttachmentBean>> attachmentTargetType;
	/** 信息附件Db处理对象 */
	private InfoAttachmentDb infoAttachmentDb;
	/** 进入本页面的Intent */
	private Intent intentPage;
	/** 跳转Intent */
	private Intent intent;
	/** 保存手机本地信息的对象 */
	private SharedPreferences sf;
	/** 存储短信最新更新时间字符串 */
	private String infoLastReceiveTime;
	/** 处理服务器返回结果 */
	private Handler handler;

	/** 页面上按钮 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		// Every click resets title to the inbox label, which the Handler's list case later puts
		// into the title bar. Tapping the title text toggles the box popup, the send button clears
		// the shared Constants.InfoBean before opening the write screen, and the back button
		// closes this screen.
		@Override
		public void onClick(View v) {
			title = "收件箱";
			switch (v.getId()) {
			case R.id.TitleText:
				if (!isOpenPop) {
					initPopupWindow(v);
				} else {
					destroyPopupWindow();
				}
				break;
			case R.id.title_leftBtnSendRight:
				// 新建短信
				Constants.InfoBean.clear();
				intent = new Intent();
				intent.setClass(InfoListActivity.this, InfoWriteActivity.class);
				startActivity(intent);
				break;
			case R.id.title_leftBtnBack:
				finish();
				break;
			}
		}
	};
	/** 信息列表每一条目点击事件 */
	AdapterView.OnItemClickListener infoListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Remembered so that the server reply is routed to the detail case and so that
			// onRestart can scroll back to this row.
			selectPosition = position;
			// Row positions are one greater than infoList indexes, so row 1 reads infoList.get(0).
			InformationBean bean = infoList.get(position - 1);
			// Kept in fields because the detail reply is handled later in the Handler, which
			// copies these values onto the fetched message.
			primaryId = bean.getPrimaryId();
			isMark = bean.getIsMark();
			sendUserId = bean.getSendUserId();
			switch (type) {
			case 0:
				// An inbox row is fetched from the server when its isRead value is "3" or its
				// content is empty. Otherwise the stored bean is shown directly.
				if (bean.getIsRead().equals("3") || "".equals(bean.getContent()) ) {
					// 根据信息的系统ID获得内容
					HashMap<String, Object> requestMap = new HashMap<String, Object>();
					// The row id is sent as isReadId and kept in forwardId so the Handler can
					// restore it on the returned bean.
					forwardId = bean.getId();
					requestMap.put("isReadId", bean.getId());
					String method = Constants.UrlHead + "client.action.InnerMsgAction$" + "getMsgContent";
					MAdaptorProgressDialog.show(InfoListActivity.this, "", "获取信息详情", false, null);
					doAsyncJsonAction(method, requestMap, "消息详情获取中");
				} else {
					Intent intent = new Intent();
					intent.putExtra("infoType", 0);
					intent.setClass(InfoListActivity.this, InfoDetailActivity.class);
					intent.putExtra("infoList", (Serializable) infoList);
					intent.putExtra("infoDetail", bean);
					startActivity(intent);
				}
				break;
			case 1:
				// 已发送的短信
				Intent intent = new Intent();
				intent.putExtra("infoType", 1);
				intent.setClass(InfoListActivity.this, InfoDetailActivity.class);
				intent.putExtra("infoList", (Serializable) infoList);
				intent.putExtra("infoDetail", bean);
				startActivity(intent);
				break;
			case 2:
				// 草稿箱的短信
				InfoListActivity.this.intent = new Intent();
				InfoListActivity.this.intent.putExtra("infoType", 2);
				InfoListActivity.this.intent.addFlags(2);
				InfoListActivity.this.intent.putExtra("infoBean", bean);
				InfoListActivity.this.intent.setClass(InfoListActivity.this, ReplyInfoActivity.class);
				startActivity(InfoListActivity.this.intent);
				break;
			}
		}
	};

	// 弹出框内列表项的点击事件
	AdapterView.OnItemClickListener popWindowClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup row index doubles as the box type, in the order popWindowDataInit builds
			// the rows: 0 inbox, 1 sent, 2 drafts.
			popWindowBean = popWindowDataInit().get(position);
			type = position;
			// Switching boxes only re-queries local storage; no server request is made.
			infoList = informationService.queryInfoByType(type + "", 0);
			infoListAdapter = new InfoListAdapter(InfoListActivity.this, infoList, type);
			infoListView.setAdapter(infoListAdapter);
			infoListAdapter.notifyDataSetChanged();
			destroyPopupWindow();
			// The title shows the box name and its count, so three drafts give 草稿箱(3).
			setTitleText(popWindowBean.getName() + "(" + infoList.size() + ")", buttonClickListener);
		}
	};
	/** 信息列表条目长按事件 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Uses the same one-row offset as the click listener. The bean is stored so that the
			// dialog built by onCreateDialog(1) deletes this message.
			infoBean = infoList.get(position - 1);
			showDialog(1);
			return true;
		}
	};
	public ProgressDialog pd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		intentPage = getIntent();
		initView();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Messages come from the server callbacks: what 0 carries a message list, what 1 a
				// single message with optional attachments.
				MAdaptorProgressDialog.dismiss();
				Bundle bundle = msg.getData();
				// 从返回值中获取短信列表
				String jsonData = bundle.getString("respData");
				switch (msg.what) {
				case 0:
					// 保存获取到的短信
					if (jsonData == null || !"{}".equals(jsonData)) {
						infoList = JsonUtil.fromJson(jsonData, targetType);
						informationService.saveInfo(infoList);
					}

					// With a haoxeeInfo extra, the list is queried by that value in mode 3 instead
					// of by box type.
					if (intentPage.getStringExtra("haoxeeInfo") != null) {
						infoList = informationService.queryInfoByType(intentPage.getStringExtra("haoxeeInfo"), 3);
					} else {
						// 根据类型获得信息
						infoList = informationService.queryInfoByType("0", 0);
					}

					if (infoList != null && !infoList.isEmpty()) {
						// 保存下次列表请求的时间
						if (infoLastReceiveTime.compareTo(infoList.get(0).getReceivedTime()) < 0) {
							infoLastReceiveTime = infoList.get(0).getReceivedTime();
							SharedPreferences.Editor editor = sf.edit();
							editor.putString("INFO_LAST_RECEIVE_TIME", infoLastReceiveTime);
							editor.commit();
						}
					}

					infoListAdapter = new InfoListAdapter(InfoListActivity.this, infoList, type);
					infoListView.setAdapter(infoListAdapter);
					// 设置标题
					setTitleText(title + "(" + infoList.size() + ")", buttonClickListener);
					break;
				case 1:
					// 保存服务器返回的信息内容及其附件
					String attachments = bundle.getString("attachments");
					List<InfoAttachmentBean> list = JsonUtil.fromJson(attachments, attachmentTargetType);
					// Only the first element of the parsed array is used. It is marked isRead "2",
					// and the ids and mark captured at tap time are put back before the local
					// record is updated.
					InformationBean bean = JsonUtil.fromJson(jsonData, targetType).get(0);
					bean.setIsRead("2");
					bean.setId(forwardId);
					bean.setIsMark(isMark);
					bean.setPrimaryId(primaryId);
					bean.setSendUserId(sendUserId);
					bean.setGroupName(sendUserId);
					// 取出list中所有附件的ID信息另存为一个新的ID字段，并将所有的附件另存为一个表
					bean.setAttachmentIds(infoAttachmentDb.saveInfoAttachment(list));
					// 更新本地信息
					informationService.updateInfoById(bean);
					// 跳转到信息详情
					Intent intent = new Intent();
					intent.addFlags(0);
					intent.setClass(InfoListActivity.this, InfoDetailActivity.class);
					intent.putExtra("infoList", (Serializable) infoList);
					intent.putExtra("infoDetail", bean);
					startActivity(intent);
					break;
				}
				// Returning false lets the Handler also call its own handleMessage, which by
				// default does nothing.
				return false;
			}
		});
	}

	private void initView() {
		// 添加列表显示及下载刷新
		View inflate = getLayoutInflater().inflate(R.layout.refresh_list_view, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mainView.addView(inflate, layoutParams);

		// 获取默认参数 如短信的上次请求时间
		sf = this.getSharedPreferences("basic_info", 0);
		// Stays empty until the Handler's list case stores a receive time.
		infoLastReceiveTime = sf.getString("INFO_LAST_RECEIVE_TIME", "");

		infoListView = (RefreshListView) findViewById(R.id.refreshListView);
		infoListView.setDivider(getResources().getDrawable(R.drawable.line));
		infoListView.setCacheColorHint(0);
		infoListView.setOnItemClickListener(infoListClickListener);
		infoListView.setOnItemLongClickListener(longClickListener);
		infoListView.setOnRefreshListener(this);
		infoListView.setOnLoadMoreListener(this);
		// 完成对列表的显示处理
		// 实例化信息处理模型
		informationService = new InformationService(this);
		targetType = new TypeToken<List<InformationBean>>() {
		};
		attachmentTargetType = new TypeToken<List<InfoAttachmentBean>>() {
		};
		infoBean = new InformationBean();
		// A placeholder adapter. onResume fills it through setDataChanged before any server reply
		// arrives.
		infoListAdapter = new InfoListAdapter(this);

		// 实例化附件存储处理对象
		infoAttachmentDb = new InfoAttachmentDb(this);
		// 向服务器传参从服务器读取信息
		// 获取登录时保留的上次得到短信对应的接收时间，并带到服务器
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		requestMap.put("lastReceivedTime", infoLastReceiveTime);
		String method = Constants.UrlHead + "client.action.InnerMsgAction$" + "getReceivedMsg";
		
		// The progress dialog is dismissed in both the success and the error callback.
		MAdaptorProgressDialog.show(this, "", "数据读取中", false, null);
		doAsyncJsonAction(method, requestMap, "正在获取新信息");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		setTitleLeftButtonSendRight("", R.drawable.send_selector, buttonClickListener);
		setTitleText("收件箱", buttonClickListener);
		// 弹出框对象初始化
		popWindowBean = popWindowDataInit().get(0);
	};

	/** 保存应用程序转屏之前的状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 初始化PopupWindow类
	private void initPopupWindow(View v) {
		View inflate = getLayoutInflater().inflate(R.layout.pop_list_v3, null, false);
		ListView listview = (ListView) inflate.findViewById(R.id.popWindowList);
		InfoPopWindowListAdapter popWindowAdapter = new InfoPopWindowListAdapter(this);
		popWindowAdapter.setList(popWindowDataInit());
		listview.setAdapter(popWindowAdapter);
		listview.setOnItemClickListener(popWindowClickListener);
		// 实例化PopupWindow类
		popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Any touch on the popup content clears isOpenPop, and lifting the finger dismisses the
		// popup.
		inflate.setOnTouchListener(new View.OnTouchListener() {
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
		// Shown under the title text, shifted 50 pixels to the left.
		popupWindow.showAsDropDown(v, -50, 0);
	}

	/**
	 * 初始化弹出框信息
	 * 
	 * @return 弹出框信息列表
	 */
	private List<InfoPopWindowBean> popWindowDataInit() {
		// Builds a new list on each call. Callers index it by box type, so the order must stay
		// inbox, sent, drafts.
		List<InfoPopWindowBean> popWindowList = new ArrayList<InfoPopWindowBean>();
		InfoPopWindowBean bean = new InfoPopWindowBean("", "收件箱");
		popWindowList.add(bean);
		bean = new InfoPopWindowBean("", "已发送");
		popWindowList.add(bean);
		bean = new InfoPopWindowBean("", "草稿箱");
		popWindowList.add(bean);
		return popWindowList;
	}

	private void destroyPopupWindow() {
		// 如果当下弹出框已存在，则关闭，并将popupWindow置为空
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Runs when the user returns from the detail, write or reply screens. It re-reads the list
	 * from local storage and scrolls back to the tapped row.
	 */
	protected void onRestart() {
		// 重新加载代表列表数据变过，重新查询该条目群组相关信息信息
		if (intentPage.getStringExtra("haoxeeInfo") != null) {
			infoList = informationService.queryInfoByType(intentPage.getStringExtra("haoxeeInfo"), 3);
		} else {
			infoList = informationService.queryInfoByType(type + "", 0);
			// Only the box branch builds a new adapter; the haoxeeInfo branch reattaches the
			// existing one.
			infoListAdapter = new InfoListAdapter(this, infoList, type);
		}
		infoListView.setAdapter(infoListAdapter);
		// 设置条目到点击列表项
		infoListView.setSelection(selectPosition);
		setTitleText(((InfoPopWindowBean) popWindowDataInit().get(type)).getName() + "(" + infoList.size() + ")", buttonClickListener);
		super.onRestart();
	};

	/**
	 * 通过json与服务器进行交互
	 * 
	 * @param method
	 *            请求服务器URL
	 * @param map
	 *            相应服务所需要的参数
	 * @param showDialogMsg
	 *            当读取信息获取信息过程中，弹出框的消息提示
	 */
	private void doAsyncJsonAction(final String method, final HashMap<String, Object> map, final String showDialogMsg) {
		// Replies are routed by selectPosition. A value of -1, which holds only before any row
		// tap, yields a list message. Any other value yields a detail message whose attachments
		// are taken from the first JSON object.
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, map, new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					MAdaptorProgressDialog.dismiss();
					String jsonData = returnObject.getData().toString();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					// In the detail case the data is cast to a JSON array. A missing attachments
					// key just leaves that entry out of the bundle.
					if (selectPosition != -1) {
						JSONArray jsonArray = (JSONArray) returnObject.getData();
						try {
							if (((JSONObject) jsonArray.get(0)).has("attachments")) {
								String attachments = ((JSONObject) jsonArray.get(0)).getString("attachments");
								bundle.putString("attachments", attachments);
								System.out.println(attachments);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						msg.what = 1;
					} else
						msg.what = 0;
					bundle.putString("respData", jsonData);
					msg.setData(bundle);
					// 发出消息，处理上面返回的结果
					handler.sendMessage(msg);
					// Closes the pull-to-refresh header after every successful reply.
					infoListView.onRefreshComplete();
				}

				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					MAdaptorProgressDialog.dismiss();
					// Code 3 leads to the re-login dialog; any other error shows the server's
					// message.
					if (returnObject.getCode() == 3) {
						dialog();
					} else {
						MAMessage.ShowMessage(InfoListActivity.this, "数据获取失败", returnObject.getMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles results whose request code is R.id.title_leftBtn. With result code 0 and non-null
	 * data, the returned saveData map becomes one message bean.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == R.id.title_leftBtn) {
			// 短信的保存处理
			if (resultCode == 0 && data != null) {
				String saveDataType = data.getStringExtra("saveDataType");
				HashMap<String, Object> saveData = (HashMap<String, Object>) data.getSerializableExtra("saveData");
				List<InformationBean> list = new ArrayList<InformationBean>();
				InformationBean bean = new InformationBean();
				// 存入列表
				bean.setTitle((String) saveData.get("title"));
				bean.setContent((String) saveData.get("content"));
				bean.setAttachment((String) saveData.get("attachment"));
				bean.setReceivedUserId((String) saveData.get("userIds"));
				// Stamped with the local time in the same layout that the receive-time comparison
				// relies on.
				bean.setReceivedTime(getNowDate());
				bean.setReceivedUser((String) saveData.get("userName"));
				bean.setGroupId((String) saveData.get("groupIds"));
				bean.setFlag(saveDataType);
				list.add(bean);
				// 如果是本条短信，则修改当前可发送且状态为草稿的短信
				if ("2".equals(data.getStringExtra("infoType"))) {
					bean.setPrimaryId((String) saveData.get("primary"));
					informationService.updateUnSendInfoById(bean);
				} else {
					// 保存在草稿箱里或者发送
					informationService.saveInfo(list);
				}
				// Re-reads the current box from local storage before rebinding.
				infoListAdapter = new InfoListAdapter(this, informationService.queryInfoByType(type + "", 0), type);
				infoListView.setAdapter(infoListAdapter);
				infoListAdapter.notifyDataSetChanged();
				// 设置当前最上层条数
				setTitleText("收件箱(" + list.size() + ")", null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getNowDate() {
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		return date;
	}

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("会话已过期请重新登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets result code 2 before opening the login screen with sessionOverdue set to
				// true, then closes this screen.
				setResult(2);
				// 跳转到登录页面
				Intent intent = new Intent();
				intent.setClass(InfoListActivity.this, TeLoginActivity.class);
				intent.putExtra("sessionOverdue", true);
				startActivity(intent);
				finish();
			}
		});
		builder.create().show();

	}

	/**
	 * Android creates dialog 1 once and reuses it afterwards. The confirm button reads infoBean
	 * only when it is pressed, so it deletes the most recently long-pressed message.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog deleteDialog = null;
		switch (id) {
		case 1:
			deleteDialog = new AlertDialog.Builder(this).setTitle("确定删除该信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					List<String> deleteList = new ArrayList<String>();
					deleteList.add(infoBean.getPrimaryId());
					// Deletes by primary id, then re-queries and rebinds the list the same way the
					// other refresh paths do.
					informationService.deleteInfoById(deleteList);
					if (intentPage.getStringExtra("haoxeeInfo") != null) {
						infoList = informationService.queryInfoByType(intentPage.getStringExtra("haoxeeInfo"), 3);
					} else {
						infoList = informationService.queryInfoByType(type + "", 0);
					}
					infoListAdapter = new InfoListAdapter(InfoListActivity.this, infoList, type);
					infoListView.setAdapter(infoListAdapter);
					infoListAdapter.notifyDataSetChanged();
					// popWindowBean changes only when a box is picked from the popup, so the title
					// keeps that box's name.
					setTitleText(popWindowBean.getName() + "(" + infoList.size() + ")", buttonClickListener);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			break;
		}
		return deleteDialog;
	}

	/**
	 * Always posts a list message (what 0), whatever selectPosition holds, so pull-to-refresh
	 * never reaches the detail case.
	 */
	private void doupdateJsonAction(final HashMap<String, Object> map, final String showDialogMsg) {

		try {
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.InnerMsgAction$" + "getReceivedMsg", map, new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					MAdaptorProgressDialog.dismiss();
					// 获取数据，开始更新
					String jsonData = returnObject.getData().toString();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 0;
					bundle.putString("respData", jsonData);
					msg.setData(bundle);
					// 发出消息，处理上面返回的结果
					handler.sendMessage(msg);
					infoListView.onRefreshComplete();
				}

				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					MAdaptorProgressDialog.dismiss();
					if (returnObject.getCode() == 3) {
						dialog();
					} else {
						MAMessage.ShowMessage(InfoListActivity.this, "数据获取失败", returnObject.getMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		// Only the inbox pulls from the server; the other boxes just close the refresh header.
		if (type == 0) {
			// 获取登录时保留的上次得到短信对应的接收时间，并带到服务器
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", Constants.userId);
			requestMap.put("lastReceivedTime", infoLastReceiveTime);
			doupdateJsonAction(requestMap, "正在获取新信息");
		} else {
			infoListView.onRefreshComplete();
		}
	}

	@Override
	public void OnLoadMore() {
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on every return to the screen. It re-reads the list and hands it
		// to the current adapter instead of building a new one.
		if (intentPage.getStringExtra("haoxeeInfo") != null) {
			infoList = informationService.queryInfoByType(intentPage.getStringExtra("haoxeeInfo"), 3);
		} else {
			infoList = informationService.queryInfoByType(type + "", 0);
		}
		infoListAdapter.setDataChanged(infoList);

		super.onResume();
	}
}

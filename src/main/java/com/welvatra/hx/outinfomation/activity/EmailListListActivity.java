/*
 * Shows the mails of one folder, passed in as an EmailListBean, from a local store, and refreshes
 * them from the server. initView first fills the list from EmailListListService, then sends a
 * getOutMailList request. The response is posted to handler, which saves the parsed records for
 * the folder and rebuilds the adapter from the store. A long press keeps the row in infoBean and
 * opens dialog 1, whose confirm sends deleteOutMail; the result returns to handler as message 2,
 * which deletes the row locally on success. Tapping a row calls updateInfoById and opens
 * EmailListListInfoActivity with the whole list and the row index.
 */
package com.welvatra.hx.outinfomation.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;
import com.welvatra.hx.outinfomation.adapter.EmailListListAdapter;
import com.welvatra.hx.outinfomation.pojo.EmailListBean;
import com.welvatra.hx.outinfomation.pojo.EmailListListBean;
import com.welvatra.hx.outinfomation.service.EmailListListService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailListListActivity extends BaseActivity implements
		RefreshListView.IOnRefreshListener,RefreshListView.IOnLoadMoreListener {
	public ProgressDialog pd;
	private static final String TAG = "EmailListListActivity";
	private Intent intent, intentPage;
	private RefreshListView infoListView;
	/**
	 * Rows currently shown; replaced by a fresh query each time rather than edited in place.
	 */
	private List<EmailListListBean> infoList;
	private EmailListListAdapter infoListAdapter;
	/**
	 * Row picked by the last long press; the delete dialog reads its mail id and handler case 2
	 * its primary id, so it must stay the same between those two steps.
	 */
	private EmailListListBean infoBean;
	/**
	 * Gson type tokens that let JsonUtil turn a JSON array into a typed list.
	 */
	private TypeToken<List<EmailListListBean>> targetType;
	private TypeToken<List<InfoAttachmentBean>> attachmentTargetType;
	private EmailListListService informationService;
	/**
	 * Folder passed in under the extra "bean"; its folder id keys every query, save and request on
	 * this screen.
	 */
	private EmailListBean bean;
	private SharedPreferences sf;
	private String isMark;
	private int type = 0;
	private int selectPosition = -1;
	private String title = "收件箱";
	private String forwardId = "";
	private String sendUserId, primaryId;
	private Handler handler;
	private String infoLastReceiveTime;
	private InfoAttachmentDb infoAttachmentDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		// The launching intent must carry the EmailListBean extra "bean", because initView reads
		// its folder id at once.
		intentPage = getIntent();
		bean = (EmailListBean) intentPage.getSerializableExtra("bean");
		initView();
		
		
		// Created after initView has sent the first request; the callbacks read this field only
		// when they run. It is bound to the looper of the thread running onCreate, so messages are
		// handled there.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				/** 隐藏读取数据提示信息 */
				MAdaptorProgressDialog.dismiss();
				String jsonData;
				switch (msg.what) {
				// Message 1 carries the "record" array of a list request; the break leads to the
				// shared save-and-reload code below.
				case 1:
					break;
					
				case 2:
					int delete=msg.getData().getInt("delete");
					// 0 means the server accepted the delete; only then is the row removed locally
					// by primary id and the list rebuilt. Either way execution goes on below,
					// where respData is absent, so the list is read from the store again.
					if(delete==0){
						List<String> deleteList = new ArrayList<String>();
						deleteList.add(infoBean.getPrimaryId());
						informationService.deleteEmailById(deleteList);
						infoList = informationService.queryInfo(bean.getFolderId());
						infoListAdapter = new EmailListListAdapter(EmailListListActivity.this, infoList, type);
						infoListView.setAdapter(infoListAdapter);
						infoListAdapter.notifyDataSetChanged();
						Toast.makeText(EmailListListActivity.this, "删除成功！！",1000).show();
					}else{
						Toast.makeText(EmailListListActivity.this, "删除失败！！",1000).show();
					}				
					break;
				// Any other what value, such as the 0 posted by doupdateJsonAction, returns
				// without touching the list.
				default:
					return false;
				}
				jsonData = msg.getData().getString("respData");
				if (jsonData != null) {
					// "{}" marks a response with no readable record array; saving is skipped but
					// the local list is still reloaded, so the cached rows stay on screen.
					if (!"{}".equals(jsonData)) {
						// 将返回的JSON字符串封装为list
						infoList = JsonUtil.fromJson(jsonData, targetType);
						informationService.saveInfo(infoList,bean.getFolderId());
					}
				}
				// The adapter is rebuilt from the store, not from the parsed list, so rows appear
				// as queryInfo returns them.
				infoList = informationService.queryInfo(bean.getFolderId());
				infoListAdapter = new EmailListListAdapter(EmailListListActivity.this, infoList, type);
				infoListView.setAdapter(infoListAdapter);
		
				return false;
			}
		});
		
		
	}

	/*
	 * 
	 * 初始化函数
	 */
	private void initView() {
		// 调用layout布局文件
		View mainView = getLayoutInflater().inflate(R.layout.refresh_list_view,
				null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// 将mainView加入另一个容器
		super.mainView.addView(mainView, layoutParams);
		// Last receive time from the "basic_info" preferences, or "" when it was never stored.
		sf = getSharedPreferences("basic_info", Context.MODE_PRIVATE);
		infoLastReceiveTime = sf.getString("INFO_LAST_RECEIVE_TIME", "");
		// 设置对应按键的监控事件
		infoListView = (RefreshListView) findViewById(R.id.refreshListView);
		infoListView.setDivider(getResources().getDrawable(R.drawable.line));
		infoListView.setCacheColorHint(0);
		infoListView.setOnItemClickListener(infoListClickListener);
		infoListView.setOnItemLongClickListener(longClickListener);
		infoListView.setOnRefreshListener(this);
		infoListView.setOnLoadMoreListener(this);
		// 数据库类，应用主要是业务数据库
		informationService = new EmailListListService(this);
		targetType = new TypeToken<List<EmailListListBean>>() {
		};
		attachmentTargetType = new TypeToken<List<InfoAttachmentBean>>() {
		};
		infoBean = new EmailListListBean();
		infoListAdapter = new EmailListListAdapter(this);
		infoAttachmentDb = new InfoAttachmentDb(this);
		// Cached rows are shown before the network request so the list has content while it runs.
		infoList = informationService.queryInfo(bean.getFolderId());
		infoListAdapter = new EmailListListAdapter(this, infoList, type);
		infoListView.setAdapter(infoListAdapter);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("userId", Constants.userId);
		requestMap.put("folderId", bean.getFolderId());
		String method=Constants.UrlHead+"client.action.MyOutMailAction$getOutMailList";
		// Not cancellable by the user; it is closed by the request callbacks or by the handler.
		MAdaptorProgressDialog.show(this, "", "数据读取中", false,
				null);
		doAsyncJsonAction(method, requestMap,"正在获取新信息");
		setTitleLeftButtonBack("", R.drawable.back_selector,buttonClickListener);
		this.setTitleText(bean.getFolderName());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		// Re-reads the folder so the list matches the store after another screen returns here.
		infoList = informationService.queryInfo(bean.getFolderId());
		infoListAdapter = new EmailListListAdapter(this, infoList, type);
		infoListView.setAdapter(infoListAdapter);
		infoListView.setSelection(selectPosition);
		super.onRestart();
	}

	/**
	 * 绑定列表中每行的点击事件
	 */
	AdapterView.OnItemClickListener infoListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> paramAdapterView,
				View paramView, int position, long paramLong) {
			// The list-view position is one ahead of the infoList index, so position 1 maps to row
			// 0; the shifted index is also what goes out as "position".
			EmailListListBean bean = infoList.get(position - 1);
			informationService.updateInfoById(bean);
			Intent intent = new Intent();
			//将点击列表传到详细页面
			intent.setClass(EmailListListActivity.this,
					EmailListListInfoActivity.class);
			intent.putExtra("bean", bean);
			// The cast needs the list returned by queryInfo to be Serializable.
			intent.putExtra("infoList", (Serializable) infoList);
			intent.putExtra("position", position - 1);
			startActivity(intent);
		}
	};
	
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> paramAdapterView,
				View paramView, int position, long paramLong) {
			// Same shift by one as the click listener; the kept row is read later by dialog 1 and
			// handler case 2.
			infoBean = infoList.get(position - 1);
			// Managed dialog: onCreateDialog builds dialog 1 on first use and later long presses
			// show the same instance.
			showDialog(1);
			return true;
		}

	};

	private void doAsyncJsonAction(String method,
			HashMap<String, Object> map,String showDialogMsg) {
		final String methodName = method;
		try {
			ServerAdaptor.getInstance(EmailListListActivity.this).doAction(
					1, methodName, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							/** 隐藏提示 */
							MAdaptorProgressDialog.dismiss();
							// data is expected to be a JSON object holding a "record" array, e.g.
							// {"record":[{..},{..}]} becomes the string "[{..},{..}]".
							String jsonData = returnObject.getData().toString();
							/** 使用消息队列获取返回值 */
							android.os.Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							JSONArray jsonArray=null;
							try {
								jsonArray = new JSONObject(jsonData).getJSONArray("record");
							} catch (JSONException e1) {
								// If parsing fails or "record" is missing, the array stays null
								// and "{}" is sent instead.
								e1.printStackTrace();
							}
							jsonData = jsonArray != null ? jsonArray.toString() : "{}";
							msg.what = 1;
							bundle.putString("respData", jsonData);
							msg.setData(bundle);
							// 发送消息
							handler.sendMessage(msg);
							/** 刷新数据完成 */
							infoListView.onRefreshComplete();

						}

						@Override
						public void onError(ActionResponse returnObject) {
							Log.i(TAG, "error" + returnObject.getMessage());
							/** 隐藏读取数据提示信息 */
							MAdaptorProgressDialog.dismiss();
							infoListView.onRefreshComplete();
							// Code 3 is treated as an expired session: dialog() sets result 2 and
							// finishes the screen; other codes show the server message.
							if (returnObject.getCode() == 3) {
								dialog();
							} else {
								MAMessage.ShowMessage(
										EmailListListActivity.this, "数据获取失败",
										returnObject.getMessage());
							}
						}
					});
		} catch (Exception e) {
			// An exception while starting the request is only printed; no message reaches the
			// handler, so the progress dialog stays until something else closes it.
			e.printStackTrace();
		}
	}
	
	private void deletedataJsonAction(
			HashMap<String, Object> map,String showDialogMsg) {
		String methodName = Constants.UrlHead+"client.action.MyOutMailAction$deleteOutMail";
		try {
			ServerAdaptor.getInstance(EmailListListActivity.this).doAction(
					1, methodName, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							/** 使用消息队列获取返回值 */
							android.os.Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							msg.what = 2;
							// The outcome travels as message 2 with "delete" 0 for success and 1
							// for error; the handler does the local delete and shows the toast.
							bundle.putInt("delete",0);
							msg.setData(bundle);
							// 发送消息
							handler.sendMessage(msg);

						}

						@Override
						public void onError(ActionResponse returnObject) {
							android.os.Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							msg.what = 2;
							bundle.putInt("delete",1);
							msg.setData(bundle);
							// 发送消息
							handler.sendMessage(msg);
						
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Current local time as text in the "yyyy-MM-dd HH:mm:ss" pattern.
	 */
	private String getNowDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * Shown when a request fails with code 3; confirming sets result code 2 for the caller and
	 * closes this screen.
	 */
	public void dialog() {
		// 创建并显示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("会话已过期请重新登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(2);
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(EmailListListActivity.this)
					.setTitle("确定删除该信息")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									HashMap<String, Object> requestMap = new HashMap<String, Object>();
									requestMap.put("partyId", Constants.partyId);
									requestMap.put("userId", Constants.userId);
									// The server delete is keyed by mail id, while the local
									// delete in the handler uses the primary id of the same
									// infoBean.
									requestMap.put("mailId", infoBean.getMailId());
									String method = Constants.UrlHead
											+ "client.action.MyOutMailAction$deleteOutMail";
									deletedataJsonAction(requestMap, "正在删除");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		}

		return dialog;
	}

	/**
	 * Sends the same getOutMailList request as doAsyncJsonAction, but posts the raw response data,
	 * unparsed, as message 0.
	 */
	private void doupdateJsonAction(
			HashMap<String, Object> map,String showDialogMsg) {
		String methodName = Constants.UrlHead+"client.action.MyOutMailAction$getOutMailList";
		try {
			ServerAdaptor.getInstance(EmailListListActivity.this).doAction(
					1, methodName, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							/** 隐藏提示 */
							MAdaptorProgressDialog.dismiss();
							String jsonData = returnObject.getData().toString();
							/** 使用消息队列获取返回值 */
							android.os.Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							msg.what = 0;
							bundle.putString("respData", jsonData);
							msg.setData(bundle);
							// 发送消息
							handler.sendMessage(msg);
							/** 刷新数据完成 */
							infoListView.onRefreshComplete();

						}

						@Override
						public void onError(ActionResponse returnObject) {
							Log.i(TAG, "error" + returnObject.getMessage());
							/** 隐藏读取数据提示信息 */
							MAdaptorProgressDialog.dismiss();
							if (returnObject.getCode() == 3) {
								dialog();
							} else {
								MAMessage.ShowMessage(
										EmailListListActivity.this, "数据获取失败",
										returnObject.getMessage());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			title = "收件箱";
			switch (v.getId()) {
			// The title bar's back button closes the screen.
			case R.id.title_leftBtnBack:
				finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void OnRefresh() {
		// Pull-to-refresh repeats the initial folder request, without showing the progress dialog.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("userId", Constants.userId);
		requestMap.put("folderId", bean.getFolderId());
		String method=Constants.UrlHead+"client.action.MyOutMailAction$getOutMailList";
		doAsyncJsonAction(method, requestMap,"正在获取新信息");
	}

	@Override
	protected void onResume() {
		// Updates the existing adapter's data in place; when coming back through onRestart, the
		// store is read twice.
		infoList = informationService.queryInfo(bean.getFolderId());
		infoListAdapter.setDataChanged(infoList);
		super.onResume();
	}

	@Override
	public void OnLoadMore() {

	}

}

/*
 * Shows an organization tree of departments and people from the local store, going down into a
 * group on tap and up one level on back. Each level is read through
 * ContactPersonService.queryContactTreeList(id, flag), and nodeId records the group now shown so
 * that onResume, the back key and the title buttons can query again. The right-button case of
 * buttonClickListener sends a server request, and both callbacks post to a Handler; on reply
 * message 1 the JSON is stored, the list is reset to the children of "1", and missing avatars are
 * downloaded. A "RefreshOrganize" broadcast does the same reset and avatar download without
 * calling the server.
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

/**
 * 组织机构界面
 */
public class OrganizationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ContactOrganizeActivity";
	private ListView contactOrganizeListView;

	// 列表接口
	private ContactPersonService personService;

	// 列表
	private List<PersonBean> personList;

	// 列表适配器
	private ContactOrganizeAdapter adapter;

	private Button titleLeftBtn;
	private SharedPreferences m_organizePreferences;

	/**
	 * Server action name built from Constants.UrlHead; updateData sends it.
	 */
	private String requestMethod = Constants.UrlHead
			+ "client.action.ContactsAction$getOrganization";
	private HashMap<String, Object> requestMap;

	// 当前节点标识
	private String nodeId = "-1";

	// 下载计数
	private int downLoadCount = 0;
	/**
	 * Gson type token that lets JsonUtil parse the reply as List<PersonBean> rather than generic
	 * maps; initView creates it once.
	 */
	private TypeToken<List<PersonBean>> targetType;
	/**
	 * Shared field overwritten by each server callback before it is posted to handler.
	 */
	private Message msg;
	private Handler handler;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Registered in initView and unregistered in onDestroy, so these two calls must stay paired.
	 */
	private RefreshOrganizeReceiver m_refreshOriOrganizeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");

		initView();

		// The Handler is created in onCreate, so handleMessage runs on the main thread and may
		// touch the adapter; initView must run first because the callback uses adapter and
		// personService.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// Runs for every message, including the empty one from onError (what 0), which
				// matches no case and so only closes the dialog.
				MAdaptorProgressDialog.dismiss();
				switch (msg.what) {

				case 1:

					String returnString = (String) msg.obj;
					// A "{}" reply means no new data: the local store is left alone, but the list
					// is still reloaded and avatars are still checked.
					if ("{}".equals(returnString)) {
						Toast.makeText(OrganizationActivity.this, "暂无联系人",
								Toast.LENGTH_SHORT).show();
					} else {

						// The parsed list replaces personList only long enough to be written to
						// the store; the next query overwrites it.
						personList = JsonUtil.fromJson(returnString,
								targetType);

						// json数据操作
						personService.personDataOperate(personList);

					}

					// 查询根节点
					personList = personService.queryContactTreeList("1",
							0);
					// After a server sync the list shows the children of "1", while the first load
					// in initView shows the children of "0".
					adapter.setDataChanged(personList);

					// 下载头像
					downloadFile();
					break;
				}
				return false;
			}
		});
		m_organizePreferences = getSharedPreferences("Organize",
				MODE_PRIVATE);

	}

	private void initView() {

		setTitleText("组织机构");

		setTitleLeftButton("", R.drawable.back_selector,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						List<PersonBean> tempList = personService
								.queryContactTreeList(nodeId,
										1);
						// Flag 1 queries against nodeId; an empty result closes the activity
						// instead of showing an empty list.
						if (tempList.size() == 0 || tempList == null) {

							OrganizationActivity.this.finish();
							return;
						}

						adapter.setDataChanged(tempList);
						personList = tempList;
						// nodeId becomes the parentId of the first row whose groupId is not "",
						// which is the first group row; for rows [person(groupId ""), dept(groupId
						// "12", parentId "3")] nodeId becomes "3". A null groupId also counts as
						// not "", and if no row qualifies nodeId stays the same.
						for (int i = 0; i < tempList.size(); i++) {
							PersonBean tempBean = tempList.get(i);
							if (!"".equals(tempBean.getGroupId())) {

								nodeId = tempBean.getParentId();
								return;
							}
						}
					}
				});
		// peek reads the top title view of the shared static stack without removing it.
		contactTopView = Constants.contactOrgazineTitleStack.peek();
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		View contactView = getLayoutInflater().inflate(
				R.layout.contact_organize_list, null);
		mainView.addView(contactView, layoutParams);

		requestMap = new HashMap<String, Object>();
		targetType = new TypeToken<List<PersonBean>>() {
		};

		contactOrganizeListView = (ListView) contactView
				.findViewById(R.id.contact_organize_list);

		// Created before the first query and before any handler or listener can use it.
		this.personService = new ContactPersonService(this);
		// 查询根节点
		personList = personService.queryContactTreeList("0",
				0);

		// 适配器
		adapter = new ContactOrganizeAdapter(personList, this);
		contactOrganizeListView.setAdapter(adapter);

		// 设置监听
		this.contactOrganizeListView.setOnItemClickListener(this);

		// 布局左按钮
		titleLeftBtn = (Button) contactTopView
				.findViewById(R.id.contact_title_leftBtn);

		// Listens only for the "RefreshOrganize" action; see RefreshOrganizeReceiver for what it
		// does.
		m_refreshOriOrganizeReceiver = new RefreshOrganizeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RefreshOrganize");
		registerReceiver(m_refreshOriOrganizeReceiver, intentFilter);

	}

	// 请求组织机构
	private void doOrganizeAsyncRequest(String actionName,
			HashMap<String, Object> requestData) {
		// Modal dialog; it is closed by the handler on success or error, or directly in the catch
		// below.
		MAdaptorProgressDialog.show(this, "", "数据加载中", false, null);

		try {
			// Both callbacks only post to handler, so all list and UI updates happen in
			// handleMessage.
			ServerAdaptor.getInstance(this).doAction(1,
					actionName, requestData, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {

							msg = handler.obtainMessage();
							msg.what = 1;
							// The data is turned into its string form, which the handler compares
							// with "{}" and then parses.
							msg.obj = returnObject.getData().toString();
							handler.sendMessage(msg);
							super.onSuccess(returnObject);
						}

						@Override
						public void onError(ActionResponse returnObject) {

							// 仅关闭加载对话框
							msg = handler.obtainMessage();
							// what stays 0, so the handler only closes the dialog.
							handler.sendMessage(msg);
							super.onError(returnObject);
						}

					});
		} catch (MAdaptorException e) {

			// The request was not sent and no message will arrive, so the dialog is closed here.
			e.printStackTrace();
			MAdaptorProgressDialog.dismiss();
		}
	}

	/**
	 * 更新本地数据
	 */
	private void updateData() {

		// Sends an empty department timestamp, the stored user timestamp and the current user id.
		requestMap.put("deptLastReceivedTime", "");
		requestMap.put("userLastReceivedTime", Constants.userLastTime);
		requestMap.put("userId", Constants.userId);

		doOrganizeAsyncRequest(requestMethod, requestMap);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes personList, so personList must always be the list last given to the
		// adapter; every setDataChanged here is paired with an assignment to personList.
		PersonBean bean = personList.get(position);
		// A row with a null or empty groupId is a person and opens the detail screen; any other
		// row is a group whose children, queried with flag 0, replace the list.
		if (bean.getGroupId() == null || "".equals(bean.getGroupId())) {
			Intent intent = new Intent();
			intent.setClass(this, ContactDetailActivity.class);
			intent.putExtra("personDetailInfo", bean);
			startActivity(intent);
		} else {

			List<PersonBean> tempList = personService.queryContactTreeList(
					bean.getGroupId(), 0);
			// An empty group shows a toast and keeps both nodeId and the current list.
			if (tempList == null || tempList.isEmpty()) {

				Toast.makeText(this, "该部门下暂无联系人", Toast.LENGTH_SHORT).show();
			} else {
				// 赋值当前树为子结点
				nodeId = bean.getGroupId();
				adapter.setDataChanged(tempList);
				personList = tempList;
			}

		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// 取消广播接收者
		unregisterReceiver(m_refreshOriOrganizeReceiver);

	}

	// 下载头像
	public void downloadFile() {

		// 查询头像数据
		List<PersonBean> list = personService.queryAllPersonListByAvatar();
		// Only people with an avatar are returned.
		Log.i(TAG, "头像数目" + list.size());
		for (int i = 0; i < list.size(); i++) {

			PersonBean bean = list.get(i);

			// 头像
			String avatarUrl = bean.getAvatar();
			// The cache file name is the text after the last "/", for example ".../img/a1.png"
			// gives "a1.png"; with no "/", lastIndexOf returns -1 and the whole string is used.
			// The same name is the download target under SAVE_IMAGE_PATH + "HeadAvatar/".
			boolean flag = FileCacheManager.getCacheAvatarExistsSdCard(avatarUrl
					.substring(avatarUrl.lastIndexOf("/") + 1,
							avatarUrl.length()));
			if (!flag) {

				Log.i(TAG, "下载开始");
				AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
				download.setFileUrl(avatarUrl);
				download.setFilePath(Constants.SAVE_IMAGE_PATH
						+ "HeadAvatar/"
						+ avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1,
								avatarUrl.length()));
				download.setListener(new ServiceSyncListener() {

					@Override
					public void onError(ActionResponse returnObject) {
						// Errors are counted like successes, so a failed download still moves the
						// counter on.
						onSuccess(returnObject);
					}

					@Override
					public void onSuccess(ActionResponse returnObject) {

						Log.i(TAG, "success" + returnObject.getMessage());
						downLoadCount++;
						// The toast shows only when the running count equals the current
						// personList size exactly.
						if (downLoadCount == personList.size()) {

							Toast.makeText(OrganizationActivity.this, "数据下载成功",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Starts the asynchronous download task; downloads that are not cached run at the
				// same time.
				download.execute("");
			}

		}

	}

	@Override
	protected void onResume() {

		// "-1" means the first root list is still shown; otherwise the children of nodeId are
		// queried again so that changes made on other screens appear.
		if (!nodeId.equals("-1")) {

			List<PersonBean> tempList = personService.queryContactTreeList(
					nodeId, 0);
			adapter.setDataChanged(tempList);
			personList = tempList;
		}
		super.onResume();
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same upward step as the title back button; the key is consumed in both branches, so the
		// system never handles the back press itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			List<PersonBean> tempList = personService.queryContactTreeList(
					nodeId, 1);
			if (tempList.size() == 0 || tempList == null) {

				OrganizationActivity.this.finish();
				return true;
			}

			adapter.setDataChanged(tempList);
			personList = tempList;
			for (int i = 0; i < tempList.size(); i++) {
				PersonBean tempBean = tempList.get(i);
				if (!"".equals(tempBean.getGroupId())) {

					nodeId = tempBean.getParentId();
					break;
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Handles the title buttons by id: left goes up one level or closes the screen, right syncs
	 * from the server.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.contact_title_leftBtn:
				List<PersonBean> tempList = personService
						.queryContactTreeList(nodeId,
								1);
				// Only emptiness is checked here, so the query must not return null.
				if (tempList.isEmpty()) {

					finish();
					return;
				}
				adapter.setDataChanged(tempList);
				personList = tempList;

				for (int i = 0; i < tempList.size(); i++) {
					PersonBean tempBean = tempList.get(i);
					if (!"".equals(tempBean.getGroupId())) {

						nodeId = tempBean.getParentId();
						break;
					}
				}
				break;
			// Starts a server sync; the handler then reloads the list.
			case R.id.contact_title_rightBtn:
				updateData();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 刷新组织机构列表Receiver
	 */
	private class RefreshOrganizeReceiver extends BroadcastReceiver {

		/*
		 * (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// 查询根部门
			personList = personService.queryContactTreeList("1",
					0);
			// Runs on the main thread because the receiver was registered without a Handler, so
			// the adapter can be updated directly; the list is reset to the children of "1" from
			// the local store.
			adapter.setDataChanged(personList);

			// 下载头像
			downloadFile();
		}

	}

}

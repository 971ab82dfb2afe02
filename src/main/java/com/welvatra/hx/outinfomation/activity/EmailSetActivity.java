/*
 * Loads the user's outside-mail settings list from the server, caches it through EmailSetService
 * and shows it in a pull-to-refresh list. initViews builds the screen and sends the first request
 * with a progress dialog, and OnRefresh sends the same request without one. The listener in
 * doAsyncJsonAction turns a successful response into a what=1 message whose Bundle holds the JSON
 * under respData. The handler then parses that JSON, saves it and rebuilds the adapter. Tapping a
 * row opens EmailListActivity with that row's bean, and the title buttons either close the screen
 * or open OutInfoWriteActivity.
 */
package com.welvatra.hx.outinfomation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.welvatra.hx.outinfomation.adapter.EmailSetAdapter;
import com.welvatra.hx.outinfomation.pojo.EmailSetBean;
import com.welvatra.hx.outinfomation.service.EmailSetService;

import java.util.HashMap;
import java.util.List;

public class EmailSetActivity extends BaseActivity implements RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {
	private RefreshListView infoListView;
	private Intent intent;
	private SharedPreferences sf;
	private EmailSetAdapter infoListAdapter;
	private EmailSetService informationService;
	/**
	 * Set only when a response other than {} is parsed. Otherwise it keeps its previous value,
	 * which is null before the first such response, and item clicks index into it.
	 */
	private List<EmailSetBean> infoList;
	private TypeToken<List<EmailSetBean>> targetType;
	private static final String TAG = "EmailSetActivity";
	private Handler handler;
	/**
	 * Passed to each new EmailSetAdapter; nothing in this class changes it from 0.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Responses are routed through this handler so the list and adapter are updated on the
		// thread that created it in onCreate, which is the UI thread.
		handler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {

				MAdaptorProgressDialog.dismiss();
				String jsonData = msg.getData().getString("respData");
				switch (msg.what) {
				case 1:

					// An empty object {} means there are no settings: the cached list is not
					// overwritten, but the adapter below is still rebuilt with the current
					// infoList.
					if (jsonData != null && "{}".equals(jsonData)) {// 没数据

					} else {// 有数据
						// targetType carries the full List<EmailSetBean> type so the JSON array is
						// parsed into beans, and then the whole list is stored locally.
						infoList = JsonUtil.fromJson(jsonData, targetType);
						informationService.saveEmail(infoList);
					}

					// A fresh adapter is set on every response instead of updating the old one.
					infoListAdapter = new EmailSetAdapter(EmailSetActivity.this, infoList, type);
					infoListView.setAdapter(infoListAdapter);
					break;
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}

		});

	}

	/**
	 * 初始化各控件及服务等，并请求邮箱设置列表
	 */
	private void initViews() {
		View view = getLayoutInflater().inflate(R.layout.email_set_list_view, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		mainView.addView(view, layoutParams);

		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		setTitleLeftButtonSendRight("", R.drawable.send_selector, buttonClickListener);
		setTitleText("外部邮件");

		informationService = new EmailSetService(EmailSetActivity.this);
		sf = getSharedPreferences("basic_info", 0);
		infoListView = (RefreshListView) findViewById(R.id.emailsetListView);
		Drawable drawable = EmailSetActivity.this.getResources().getDrawable(R.drawable.line);

		infoListView.setDivider(drawable);

		infoListView.setCacheColorHint(0);
		infoListView.setOnItemClickListener(infoListClickListener);
		infoListView.setOnItemLongClickListener(longClickListener);
		infoListView.setOnRefreshListener(this);
		infoListView.setOnLoadMoreListener(this);
		// The anonymous subclass keeps the generic element type available at runtime for Gson.
		targetType = new TypeToken<List<EmailSetBean>>() {
		};

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("userId", Constants.userId);

		String actionName = Constants.UrlHead + "client.action.MyOutMailAction$getOutMailSettingList";
		// Only the first load shows this dialog; both the success path and the error path dismiss
		// it.
		MAdaptorProgressDialog.show(this, "", "数据读取中", false, null);
		doAsyncJsonAction(actionName, requestMap, "正在获取新信息");

	}

	public void OnLoadMore() {

	}

	/**
	 * Pull-to-refresh repeats the initial request with the same partyId and userId but shows no
	 * dialog. The listener calls onRefreshComplete on both outcomes to end the refresh.
	 */
	public void OnRefresh() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("userId", Constants.userId);

		String actionName = Constants.UrlHead + "client.action.MyOutMailAction$getOutMailSettingList";
		doAsyncJsonAction(actionName, requestMap, "正在获取新信息");
	}

	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				EmailSetActivity.this.finish();
				break;
			case R.id.title_leftBtnSendRight:
				Intent intent = new Intent();
				intent.setClass(EmailSetActivity.this, OutInfoWriteActivity.class);
				startActivity(intent);
				break;
			default:
			}
		}
	};

	AdapterView.OnItemClickListener infoListClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// List positions run one ahead of infoList, so position 1 maps to index 0.
			EmailSetBean bean = infoList.get(position - 1);
			Intent intent = new Intent();
			intent.setClass(EmailSetActivity.this, EmailListActivity.class);
			intent.putExtra("bean", bean);
			startActivity(intent);
		}

	};

	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}
	};

	/**
	 * 异步提交一个json数据到服务端，服务段返回成功后通知handler处理.
	 * 
	 * @param actionName
	 *            请求地址.
	 * @param map
	 *            提交到服务端的数据.
	 * @param showDialogMsg
	 *            进度提示信息（未使用）.
	 */
	private void doAsyncJsonAction(String actionName, HashMap<String, Object> map, String showDialogMsg) {
		int jsonAdaptorId = 1;
		try {
			ServerAdaptor.getInstance(EmailSetActivity.this).doAction(jsonAdaptorId, actionName, map, new ServiceSyncListener() {

				public void onSuccess(ActionResponse returnObject) {
					MAdaptorProgressDialog.dismiss();
					// The response data is turned back into a JSON string so it can travel in the
					// message Bundle.
					String jsonData = returnObject.getData().toString();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 1;
					bundle.putString("respData", jsonData);
					msg.setData(bundle);
					handler.sendMessage(msg);
					infoListView.onRefreshComplete();
				}

				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					MAdaptorProgressDialog.dismiss();
					MAMessage.ShowMessage(EmailSetActivity.this, "数据获取失败", returnObject.getMessage());
					infoListView.onRefreshComplete();

				}

			});
		} catch (Exception e) {
			// A thrown exception is only printed; no message is sent, so neither the handler nor
			// onRefreshComplete runs.
			e.printStackTrace();
		}
	}

}

/*
 * Lists SMS promotion templates for the user id in Constants.mobile in a pull-to-refresh list.
 * Tapping a template opens the messaging app with that template's text filled in. Loading follows
 * the same pattern as the other record pages: a cancelable progress dialog, a ServerAdaptor
 * request, then JSON parsed into beans. The parsed list is kept in popularizeBeans as well as
 * passed to the adapter, so click positions can be mapped back to the template content.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.FGOperating.adapter.PopularizeAdapter;
import com.welvatra.hx.FGOperating.bean.PopularizeBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 智能推广 页面
 */
public class PopularizeActivity extends BaseActivity implements
		RefreshListView.IOnRefreshListener, AdapterView.OnItemClickListener {
	private RefreshListView listView;

	private PopularizeAdapter popularizeAdapter;

	private ProgressDialog pd;
	
	/**
	 * This holds the list most recently parsed on success. onItemClick indexes into it, so it must
	 * match what the adapter is showing. Before the first reply it is empty.
	 */
	private List<PopularizeBean> popularizeBeans = new ArrayList<PopularizeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = getLayoutInflater().inflate(
				R.layout.fg_popularize_activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(view, layoutParams);

		setTitleText("智能推广");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);

		listView = (RefreshListView) view
				.findViewById(R.id.populrize_listview);

		popularizeAdapter = new PopularizeAdapter(PopularizeActivity.this);
		listView.setAdapter(popularizeAdapter);

		listView.setOnRefreshListener(this);
		// Item clicks and pulls both go to this activity. The list's own header row shifts click
		// positions by one.
		listView.setOnItemClickListener(this);

		getModel();
	}

	/**
	 * 点击事件响应
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取短信模板
	 */
	private void getModel() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.mobile);
		pd = ProgressDialog
				.show(PopularizeActivity.this, "", "数据获取中", true, true);

		// The template request sends only the user id. The action name is appended to
		// Constants.UrlHead.
		doAsyncJsonAction(Constants.UrlHead + "maintain.client.action.ModelAction$modelPush",
				requestMap);
	}

	private void doAsyncJsonAction(String action,
			HashMap<String, Object> requestHashMap) {
		try {
			ServerAdaptor.getInstance(PopularizeActivity.this).doAction(
					1, action, requestHashMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							popularizeBeans = new ArrayList<PopularizeBean>();
							Gson gson = new Gson();
							// The reply data is read as a JSON array of PopularizeBean. The same
							// list object is stored here and given to the adapter, which keeps the
							// two in step.
							popularizeBeans = gson
									.fromJson(
											returnObject.getData().toString(),
											new TypeToken<List<PopularizeBean>>() {
											}.getType());
							popularizeAdapter.setDataChanged(popularizeBeans);
							listView.onRefreshComplete();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// An error leaves popularizeBeans and the adapter unchanged, so the
							// rows shown earlier stay clickable.
							listView.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		getModel();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A "smsto:" address with no number opens a compose screen with no recipient. The sms_body
		// extra fills in the message text.
		Uri uri = Uri.parse("smsto:");

		Intent it = new Intent(Intent.ACTION_SENDTO, uri);

		// position 0 is the list's refresh header
		it.putExtra("sms_body", popularizeBeans.get(arg2-1).getModelContent());

		// Example: tapping the first template row gives position 1, so popularizeBeans.get(0)
		// supplies the text.
		startActivity(it);		
	}
}

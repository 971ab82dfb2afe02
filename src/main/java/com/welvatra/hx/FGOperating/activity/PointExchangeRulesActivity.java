/*
 * Shows the points rules as a list that can be pulled to refresh. initView binds the adapter and
 * this activity as the refresh listener, then makes the first request. Every refresh calls the
 * same getModel, which posts the user's mobile to the integralAddContent action. On success the
 * JSON list is parsed with Gson and passed to the adapter. Both the success and the error callback
 * close the dialog and end the list's refresh state.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.FGOperating.adapter.PointExchanggeRulesAdapter;
import com.welvatra.hx.FGOperating.bean.PointExchangeRulesBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.util.HashMap;
import java.util.List;

/**
 * Implementing IOnRefreshListener lets the list call OnRefresh when the user pulls it.
 */
public class PointExchangeRulesActivity extends BaseActivity implements RefreshListView.IOnRefreshListener{

	private ProgressDialog pd;
	private PointExchanggeRulesAdapter pointExchanggeRulesAdapter;
	private RefreshListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		View view = getLayoutInflater().inflate(R.layout.fg_pointexchangerule_activity, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);				
		mainView.addView(view, params);
        setTitleText("积分规则说明");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		listView = (RefreshListView) view.findViewById(R.id.populrize_listview);
		pointExchanggeRulesAdapter = new PointExchanggeRulesAdapter(this);
		listView.setAdapter(pointExchanggeRulesAdapter);
		listView.setOnRefreshListener(this);
		// Runs after the adapter is set, so the success callback has a list to fill.
		getModel();
	}
	 
	/**
	 * Serves both the first load and each refresh; every call opens a new dialog and overwrites
	 * pd.
	 */
	private void getModel(){
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("userId", Constants.mobile);
		pd = ProgressDialog.show(PointExchangeRulesActivity.this, "",
				"数据获取中", true, true);
	    doAsyncJsonAction(Constants.UrlHead+"maintain.client.action.SaleAction$integralAddContent", request);
	}
	
	private void doAsyncJsonAction(String requestUrl, HashMap<String, Object> request) {
		try {
			ServerAdaptor.getInstance(this).doAction(
					1, requestUrl, request,
					new ServiceSyncListener() {
						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// Ending the refresh here too means a failed request does not leave
							// the list stuck in its refreshing state.
							listView.onRefreshComplete();
						}
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							// The data must be a JSON array whose elements map to
							// PointExchangeRulesBean; the parsed list goes straight to the
							// adapter.
							List<PointExchangeRulesBean> pointexchangerulesbeans = gson.fromJson(returnObject.getData().toString(),new TypeToken<List<PointExchangeRulesBean>>(){}.getType());
							pointExchanggeRulesAdapter.setDataChanged(pointexchangerulesbeans);
							listView.onRefreshComplete();
						}
					});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the title back button is handled; it closes the screen.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_leftBtnBack:
				finish();
				break;
				
			}
		}

	};

	/**
	 * A pull-to-refresh repeats the same request as the first load.
	 */
	@Override
	public void OnRefresh() {
		getModel();
	}

}

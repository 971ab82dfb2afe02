/*
 * Shows the items that can be bought with points, in a list that can be pulled to refresh.
 * initView sets up the title with back and "兑换记录" buttons, binds the adapter and refresh listener,
 * and loads the data. getExchange posts the user's mobile to the integralExchange action. The
 * success callback parses a JSON list with Gson and hands it to the adapter. Both callbacks close
 * the dialog and end the list's refresh, and OnRefresh simply repeats getExchange.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.FGOperating.adapter.PointsForAdapter;
import com.welvatra.hx.FGOperating.bean.PointsForBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.util.HashMap;
import java.util.List;

public class PointsForActivity extends BaseActivity implements RefreshListView.IOnRefreshListener{
	private ProgressDialog pd;
	private PointsForAdapter pointsForAdapter;
	private RefreshListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	
	private void initView(){
		View view = getLayoutInflater().inflate(R.layout.fg_pointsfor_activity, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);				
		mainView.addView(view, params);
        setTitleText("积分兑换");
        // The right button has text only (icon 0) and shares buttonClickListener with the back
        // button, which tells them apart by view id.
        setTitleRightButton("兑换记录", 0, buttonClickListener);
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		listView = (RefreshListView) view.findViewById(R.id.ponitsfor_listview);
		pointsForAdapter = new PointsForAdapter(this);
		listView.setAdapter(pointsForAdapter);
		listView.setOnRefreshListener(this);
		// Runs after the adapter and listener are set, so the reply has somewhere to go.
		getExchange();
	}
	
	/**
	 * Used for the first load and for every pull-to-refresh; each call shows a fresh dialog stored
	 * in pd.
	 */
	private void getExchange(){
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("userId", Constants.mobile);
		pd = ProgressDialog.show(PointsForActivity.this, "",
				"数据获取中", true, true);
	    doAsyncJsonAction(Constants.UrlHead+"maintain.client.action.ExchangeAction$integralExchange", request);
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
							// Called on failure as well, so the list leaves its refreshing state
							// either way.
							listView.onRefreshComplete();
						}
						
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							// The data's string must be a JSON array of PointsForBean objects;
							// Gson builds the list that replaces what the adapter shows.
							List<PointsForBean> pointsForBeans = gson.fromJson(returnObject.getData().toString(),new TypeToken<List<PointsForBean>>(){}.getType());
							pointsForAdapter.setDataChanged(pointsForBeans);
							listView.onRefreshComplete();
						}
					});
		}catch(Exception e){
			// Exceptions thrown by doAction are only printed; no callback runs in that case.
			e.printStackTrace();
		}
	}
	
	MOAOnClickListener buttonClickListener = new MOAOnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_leftBtnBack:
				finish();
				break;
			// The right title button opens the exchange record screen.
			case R.id.title_rightBtn:
				Intent intent = new Intent(PointsForActivity.this,PointsForRecordActivity.class);
				startActivity(intent);
				break;
				
			}
		}

	};
	
	/**
	 * Pulling the list reruns the same request.
	 */
	@Override
	public void OnRefresh() {
		getExchange();
	}
}

/*
 * Shows the exchange records for the user id held in Constants.mobile as a pull-to-refresh list.
 * Startup inflates the layout into the base activity's mainView, attaches the adapter and refresh
 * listener, then sends the first request. Each request, whether from startup or a pull, shows a
 * cancelable progress dialog and posts the user id through ServerAdaptor. When the reply comes
 * back, the callbacks close that dialog and end the refresh state. On success they also parse the
 * JSON data into beans and hand them to the adapter.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.FGOperating.adapter.PointsFoRecordrAdapter;
import com.welvatra.hx.FGOperating.bean.PointsForRecoredBean;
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
 * 兑换记录页面
 */
public class PointsForRecordActivity extends BaseActivity implements
		RefreshListView.IOnRefreshListener {
	private RefreshListView listView;

	private PointsFoRecordrAdapter pointsFoRecordrAdapter;

	/**
	 * Each request sets this, and both callbacks read it. The null and isShowing checks cover a
	 * dialog the user has already cancelled, since it is created with cancelable set to true.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = getLayoutInflater().inflate(
				R.layout.fg_pointsforrecord_activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(view, layoutParams);

		setTitleText("兑换记录");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);

		listView = (RefreshListView) view
				.findViewById(R.id.ponitsfor_listview);

		pointsFoRecordrAdapter = new PointsFoRecordrAdapter(
				PointsForRecordActivity.this);
		listView.setAdapter(pointsFoRecordrAdapter);

		listView.setOnRefreshListener(this);

		// The first load runs only after the adapter and refresh listener are attached, so the
		// success callback always has a list and adapter to update.
		getExchangeRecord();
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
	 * 获取兑换记录
	 */
	private void getExchangeRecord() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.mobile);
		pd = ProgressDialog.show(PointsForRecordActivity.this, "", "数据获取中",
				true, true);

		// The full action address is Constants.UrlHead followed by the action name. The leading 1
		// passed to doAction is sent as is.
		doAsyncJsonAction(Constants.UrlHead + "maintain.client.action.ExchangeAction$integralExchangeRecord", requestMap);
	}

	private void doAsyncJsonAction(String action,
			HashMap<String, Object> requestHashMap) {
		try {
			ServerAdaptor.getInstance(PointsForRecordActivity.this).doAction(
					1, action, requestHashMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// getData() is turned into text and read as a JSON array of
							// PointsForRecoredBean. The whole parsed list goes to the adapter in
							// one call.
							Gson gson = new Gson();
							List<PointsForRecoredBean> pointsForRecoredBeans = gson
									.fromJson(
											returnObject.getData().toString(),
											new TypeToken<List<PointsForRecoredBean>>() {
											}.getType());
							pointsFoRecordrAdapter
									.setDataChanged(pointsForRecoredBeans);
							// Both callbacks end the refresh, so the pull header resets on success
							// or error, and after the startup load as well.
							listView.onRefreshComplete();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							listView.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		getExchangeRecord();
	}
}

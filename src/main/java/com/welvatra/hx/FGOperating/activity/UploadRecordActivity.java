/*
 * Shows the result reports for the user id in Constants.mobile as a pull-to-refresh list; this
 * page is opened from the result report form's title button. Startup inflates the layout into
 * mainView, attaches the adapter and refresh listener, then loads the records. Each load, whether
 * from startup or a pull, shows a cancelable progress dialog and posts the user id through
 * ServerAdaptor. On success the JSON data is parsed into UploadRecoredBean objects for the
 * adapter. Both the success and error callbacks close the dialog and end the refresh state.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.FGOperating.adapter.UploadRecordrAdapter;
import com.welvatra.hx.FGOperating.bean.UploadRecoredBean;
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
 * 上报记录页面
 */
public class UploadRecordActivity extends BaseActivity implements RefreshListView.IOnRefreshListener{
	private RefreshListView listView;
	
	private UploadRecordrAdapter uploadRecordrAdapter;
	
	/**
	 * Each request sets this, and both callbacks read it. The checks before dismiss cover a dialog
	 * the user has already cancelled.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = getLayoutInflater().inflate(
				R.layout.fg_uploadrecord_activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(view, layoutParams);

		setTitleText("上报记录");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);

		listView = (RefreshListView) view.findViewById(R.id.ponitsfor_listview);

		uploadRecordrAdapter = new UploadRecordrAdapter(UploadRecordActivity.this);
		listView.setAdapter(uploadRecordrAdapter);
		
		listView.setOnRefreshListener(this);
		
		// The first load runs after the adapter and refresh listener are set, so the reply always
		// has somewhere to go.
		getUploadRecord();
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
	 * 获取上报记录
	 */
	private void getUploadRecord() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.mobile);
		pd = ProgressDialog
				.show(UploadRecordActivity.this, "", "数据获取中", true, true);

		// The only parameter is the user id. The action name is appended to Constants.UrlHead.
		doAsyncJsonAction(Constants.UrlHead + "maintain.client.action.SaleAction$integralAddRecord",
				requestMap);
	}
	
	private void doAsyncJsonAction(String action,
			HashMap<String, Object> requestHashMap) {
		try {
			ServerAdaptor.getInstance(UploadRecordActivity.this).doAction(
					1, action, requestHashMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							// The reply data is read as a JSON array of UploadRecoredBean and
							// passed to the adapter as one list.
							List<UploadRecoredBean> uploadRecoredBeans = gson
									.fromJson(
											returnObject.getData().toString(),
											new TypeToken<List<UploadRecoredBean>>() {
											}.getType());
							uploadRecordrAdapter
									.setDataChanged(uploadRecoredBeans);
							listView.onRefreshComplete();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// On error the adapter keeps its current rows. Only the dialog and the
							// refresh header are reset.
							listView.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			// If dispatching throws, the exception is only printed. No callback then closes the
			// dialog, so it stays until the user cancels it.
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		// A pull repeats the request, including a new progress dialog.
		getUploadRecord();
	}
}

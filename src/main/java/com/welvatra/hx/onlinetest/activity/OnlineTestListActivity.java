/*
 * Lists the exam papers available to the user and opens the chosen one. The papers are fetched
 * from getExamPapers when the screen is created and shown through OnlineTestAdapter. Tapping a row
 * stores the paper's examId in Constants, fetches its questions from getAllQuestionInfo, appends
 * them to Constants.onlineTestDetailBeans and then starts OnlineTestDetailActivity with the paper
 * bean. Both requests share the one progress dialog field.
 */
package com.welvatra.hx.onlinetest.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.onlinetest.adapter.OnlineTestAdapter;
import com.welvatra.hx.onlinetest.bean.OnlineTestBean;
import com.welvatra.hx.onlinetest.bean.OnlineTestDetailBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在线考试
 * 
 */
public class OnlineTestListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		RefreshListView.IOnRefreshListener {

	private final static String TAG = "OnlineTestListActivity";
	private RefreshListView onlineListView;
	private OnlineTestAdapter onlineTestAdapter;
	/**
	 * Papers in display order; each successful fetch replaces the list, and row taps index into
	 * it.
	 */
	private List<OnlineTestBean> onlineTestBeans;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initView();
	}

	private void initView() {
		View rootView = getLayoutInflater().inflate(R.layout.onlinetest_list_view, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Attaches the layout to the inherited mainView container, filling it in both directions.
		mainView.addView(rootView, layoutParams);
		setTitleText("在线考试");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);

		onlineListView = (RefreshListView) rootView.findViewById(R.id.refreshListView);
		onlineTestAdapter = new OnlineTestAdapter(this);
		onlineListView.setAdapter(onlineTestAdapter);
		onlineListView.setOnItemClickListener(this);
		onlineListView.setOnRefreshListener(this);

		// Stays empty until getExamPapers answers.
		onlineTestBeans = new ArrayList<OnlineTestBean>();
		getExample();
	}

	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void getExample() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		// Indeterminate and cancelable; dismissed by either callback.
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		doAsyncJsonAction(Constants.UrlHead + "client.action.ExamAction$getExamPapers", requestMap);

	}

	private void doAsyncJsonAction(String serviceId, HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(this).doAction(1, serviceId, map,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							try {
								// The data is parsed as a JSON array of papers; if parsing throws,
								// the assignment is skipped and the previous list and adapter are
								// left as they were.
								onlineTestBeans = gson.fromJson(
										returnObject.getData().toString(),
										new TypeToken<List<OnlineTestBean>>() {
										}.getType());
								onlineTestAdapter.setDataChanged(onlineTestBeans);
							} catch (Exception e) {
								e.getStackTrace();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		onlineListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Row positions are one ahead of list indices, so tapping position 1 picks the first
		// paper, index 0.
		getExampleId(onlineTestBeans.get(arg2 - 1).getPaperId(), arg2 - 1);
	}

	private void getExampleId(String paperId, int postion) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("paperId", onlineTestBeans.get(postion).getPaperId());
		// Set before the request so OnlineTestDetailActivity can send it with the answers.
		Constants.examId = onlineTestBeans.get(postion).getExamId();
		pd = ProgressDialog.show(this, "", "试卷获取中。。。", true, true);
		doAsyncJsonAction1(Constants.UrlHead + "client.action.ExamAction$getAllQuestionInfo",
				requestMap, postion);
	}

	private void doAsyncJsonAction1(String serviceId, HashMap<String, Object> map, final int postion) {

		try {
			ServerAdaptor.getInstance(this).doAction(1, serviceId, map,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							// Appended rather than assigned; the detail screen submits whatever
							// the list holds and replaces the list in its onDestroy.
							List<OnlineTestDetailBean> onlineTestDetailBean = gson.fromJson(
									returnObject.getData().toString(),
									new TypeToken<List<OnlineTestDetailBean>>() {
									}.getType());
							Constants.onlineTestDetailBeans.addAll(onlineTestDetailBean);
							Intent intent = new Intent(OnlineTestListActivity.this,
									OnlineTestDetailActivity.class);
							// The cast needs OnlineTestBean to be Serializable; otherwise it
							// throws ClassCastException.
							intent.putExtra("onlineTestBean", (Serializable) onlineTestBeans.get(postion));
							startActivity(intent);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
